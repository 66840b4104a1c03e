package app.player

import android.util.Log

/** Logs this text at info level under the player's tag. */
internal fun String.i() {
    Log.i("HorizonPlayer", this)
}
