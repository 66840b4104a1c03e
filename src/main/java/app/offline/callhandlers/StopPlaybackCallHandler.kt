package app.offline.callhandlers

import license.CastEventBus
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Undoes what StartPlaybackCallHandler set up for one asset: the offline licence handed out for
 * its playback is released from CastEventBus. The call has already been answered, so malformed
 * arguments are ignored.
 */
class StopPlaybackCallHandler : KoinComponent {

    private val repository: CastEventBus by inject()

    fun onStopPlaybackCalled(arguments: Any?) {
        val parsed = runCatching { CallHandlerArguments(arguments) }.getOrNull() ?: return
        dLog { "StopPlaybackCallHandler. onStopPlaybackCalled for ${parsed.id}" }
        repository.releaseLicense(parsed.id)
    }
}
