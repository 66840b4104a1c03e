/*
 * Answers a Flutter method-channel request to play a downloaded asset. It parses the call
 * arguments and checks that a Virtuoso instance exists and passes the authentication check. It
 * then looks the asset up by id and gathers its playback URL, title, logos and a license fetched
 * from the injected CastEventBus. Work runs on processingDispatcher, while each reply to
 * resultCallback is switched onto callbackDispatcher, which defaults to the main thread that
 * Flutter results expect. Each failing step calls sendError and stops, so a request gets a single
 * reply: either the error or the success map.
 */
package app.offline.callhandlers

import android.content.Context
import android.util.Base64
import app.offline.AssetMetadata
import app.offline2.OfflineUtils
import app.offline2.VirtuosoHolder
import io.flutter.plugin.common.MethodChannel
import com.briridor.virtuososdk.client.ISegmentedAsset
import com.briridor.virtuososdk.client.Virtuoso
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import license.CastEventBus
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class StartPlaybackCallHandler(
    private val virtuosoProvider: VirtuosoHolder,
    private val context: Context,
    private val resultCallback: MethodChannel.Result,
    private val coroutineScope: CoroutineScope,
    private val callbackDispatcher: CoroutineDispatcher = Dispatchers.Main,
    private val processingDispatcher: CoroutineDispatcher = Dispatchers.IO
) : KoinComponent {

    /**
     * Koin resolves this lazily on first access, which happens only after the asset and URL checks
     * pass.
     */
    private val repository: CastEventBus by inject()

    @Suppress("TooGenericExceptionCaught")
    fun onStartPlaybackCalled(dataToSend: Any?) {
        coroutineScope.launch(processingDispatcher) {
            // Any exception while parsing the arguments becomes a plain error reply instead of
            // escaping the coroutine.
            val arguments = runCatching { CallHandlerArguments(dataToSend) }.getOrElse {
                sendError()
                return@launch
            }
            dLog { "StartPlaybackCallHandler. onStartPlaybackCalled for ${arguments.id}" }

            val virtuoso: Virtuoso? = virtuosoProvider.getVirtuosoOrNull()
            if (virtuoso == null || !OfflineUtils.isVirtuosoAuthenticated2(virtuoso)) {
                sendError()
                return@launch
            }

            extractPlaybackUrlAndSendToFlutter(arguments, virtuoso)

        }
    }

    private suspend fun extractPlaybackUrlAndSendToFlutter(
        arguments: CallHandlerArguments,
        virtuoso: Virtuoso
    ) {
        // Only the first asset returned for the id is used; a null lookup result and an empty list
        // both end in an error reply.
        val asset = virtuoso
            .getAssetManager()
            .getByAssetId(arguments.id)
            ?.firstOrNull()
            ?.let { it as ISegmentedAsset }
            ?: run {
                sendError()
                return
            }

        val playbackUrl = asset.playbackUrl?.toString()
        // The same constants that name the success-map keys also serve as the ancillary lookup
        // keys.
        val providerLogo = OfflineUtils.readAncillaryText(asset, context, KEY_PROVIDER_LOGO)
        val channelLogo = OfflineUtils.readAncillaryText(asset, context, KEY_CHANNEL_LOGO)

        if (playbackUrl.isNullOrEmpty()) {
            dLog { "StartPlaybackCallHandler. extractPlaybackUrl URL: $playbackUrl for ${arguments.id}" }
            sendError()
            return
        }
        @Suppress("ImplicitNullableNothingType")
        val metadata = AssetMetadata(asset).title
        val licenseData = repository.getLicense(arguments.id)

        // A missing or zero-length license blocks playback, even when the URL is valid.
        if (licenseData == null || licenseData.isEmpty()) {
            sendError()
            return
        }

        @Suppress("TooGenericExceptionCaught")
        val licenseDataString = runCatching {
            // NO_WRAP keeps the encoded license on one line; for example, 100 bytes become one
            // 136-character string with no line breaks.
            Base64.encodeToString(licenseData, Base64.NO_WRAP)
        }.getOrElse {
            sendError()
            return
        }

        sendDataForPlayback(
            playbackUrl,
            licenseDataString,
            metadata,
            providerLogo,
            channelLogo)

    }

    private suspend fun sendDataForPlayback(
        playbackUrl: String,
        licenseData: String,
        metadata: String,
        providerLogo: String?, // null when the asset has no such logo (readAncillaryText)
        channelLogo: String?
    ) {
        dLog { "StartPlaybackCallHandler. sendDataForPlayback: $playbackUrl $metadata $providerLogo" }

        withContext(callbackDispatcher) {
            resultCallback.success(
                mapOf(
                    KEY_PLAYBACK_URL to playbackUrl,
                    KEY_LICENSE_DATA to licenseData,
                    KEY_METADATA to metadata,
                    KEY_PROVIDER_LOGO to providerLogo,
                    KEY_CHANNEL_LOGO to channelLogo
                )
            )
        }
    }


    private suspend fun sendError() {
        withContext(callbackDispatcher) {
            // Code, message and details are all empty, so the Dart side sees an error with no
            // reason attached.
            resultCallback.error("", "", "")
        }
    }

    private companion object {
        /**
         * Keys of the map passed to resultCallback.success.
         */
        const val KEY_PLAYBACK_URL = "playbackUrl"
        const val KEY_LICENSE_DATA = "licenseData"
        const val KEY_METADATA = "metadata"
        const val KEY_PROVIDER_LOGO = "providerLogo"
        const val KEY_CHANNEL_LOGO = "channelLogo"
    }
}
