package app.player

import app.offline2.Reloadable
import engine.EngineStateListener
import engine.EngineStatus

/**
 * Controller of the offline download engine's state: pauses and resumes the downloads, tracks the
 * engine status and tells the registered listeners of each change. Bound in Koin to CastPlayerImpl.
 * reload() re-attaches it to the engine after the activity resumes.
 */
interface CastPlayer : Reloadable {
    fun pauseEngine()

    fun resumeEngine()

    fun onActivityPaused()

    fun engineStatus(): EngineStatus

    fun addListener(listener: EngineStateListener)

    fun removeListener(listener: EngineStateListener)
}
