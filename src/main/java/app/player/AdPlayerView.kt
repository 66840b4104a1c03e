package app.player

import android.content.Context
import androidx.media3.ui.PlayerView

/** The view of the ad player ("AndroidAdPlayer"), laid over the main one. */
class AdPlayerView(context: Context) : PlayerView(context)
