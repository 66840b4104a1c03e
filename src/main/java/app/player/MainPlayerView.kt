package app.player

import android.content.Context
import androidx.media3.ui.PlayerView

/** The view of the main player ("AndroidPlayer"). */
class MainPlayerView(context: Context) : PlayerView(context)
