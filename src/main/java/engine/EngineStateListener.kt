package engine

/** Told by the engine state controller (app.player.CastPlayer) of each engine status change. */
interface EngineStateListener {
    fun onStatusChanged(status: EngineStatus)
}
