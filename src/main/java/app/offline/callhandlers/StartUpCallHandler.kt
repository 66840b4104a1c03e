/*
 * Starts the offline engine from a Flutter method-channel call and answers that call with a single
 * Boolean. Arguments are parsed into a StartUpConfig on the processing dispatcher, then saved to
 * preferences. The first-start flag is read next, and then the injected engine is started. When
 * the engine reports back, processStartUpResult applies default settings first and then the saved
 * config, and only after that does notifyResult reply. Every reply goes through notifyResult on
 * the callback dispatcher, and a false reply also pushes an engine-start error to
 * errorStreamHandler.
 */
package app.offline.callhandlers

import app.offline.OfflineConfig
import app.offline.VirtuosoConfig
import app.offline.debugInfo
import app.offline2.SettingsApplier
import app.offline2.SettingsDefaults
import app.offline2.Startable
import app.preferences.OfflinePreferences
import com.briridor.virtuososdk.client.Virtuoso
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class StartUpCallHandler internal constructor(
    private val offlinePreferences: OfflinePreferences,
    private val errorStreamHandler: ErrorStreamHandler,
    private val resultCallback: MethodChannel.Result,
    private val coroutineScope: CoroutineScope,
    private val callbackDispatcher: CoroutineDispatcher = Dispatchers.Main,
    private val processingDispatcher: CoroutineDispatcher = Dispatchers.IO
) : KoinComponent {

    /**
     * Resolved through Koin on first access, so no engine lookup happens until onStartUpCalled
     * reaches the start step.
     */
    private val engine : Startable by  inject<Startable>()

    fun onStartUpCalled(arguments: Any?) {
        coroutineScope.launch(processingDispatcher) {
            // If reading any argument throws, the call is answered false and the start error is
            // raised; nothing is saved and the engine is not started.
            runCatching { StartUpConfig(arguments) }
                .onFailure { e ->
                    notifyResult(resultCallback, false)
                }
                .onSuccess { startUpArguments ->
                    "onStartUpCalled: ${debugInfo()}".logIfDebug()

                    val config = startUpArguments.createConfig()
                    // The config is persisted before the engine starts, so it is stored even if
                    // the start later fails.
                    offlinePreferences.saveConfig(config)

                    // the first start flag is read before the engine is started
                    val onFirstStart = offlinePreferences.isFirstStart()

                    // The engine's completion is handed to processStartUpResult together with the
                    // first-start value captured above.
                    engine.start(config.virtuosoConfig) { success ,virtuoso: Virtuoso ->
                        processStartUpResult(config, onFirstStart, resultCallback, success, virtuoso)
                    }
                }
        }
    }

    private fun processStartUpResult(
        config: OfflineConfig,
        firstStart: Boolean,
        callback: MethodChannel.Result,
        success: Boolean,
        virtuoso: Virtuoso
    ) {
        // Settings are applied before the Flutter result is sent, so the caller hears back only
        // after defaults and the config are both in place.
        coroutineScope.launch(processingDispatcher) {
            SettingsDefaults(virtuoso).applyDefaults()
            SettingsApplier(virtuoso).applyConfig(config, firstStart)
            notifyResult(callback, success)
        }
    }

    /**
     * Each path of onStartUpCalled calls this once, so the MethodChannel.Result is answered a
     * single time.
     */
    private suspend fun notifyResult(callback: MethodChannel.Result, success: Boolean) {
        withContext(callbackDispatcher) {
            callback.success(success)
            if (!success) {
                // The error is pushed after the Boolean reply, on the same dispatcher.
                errorStreamHandler.onError(EngineError.EngineStartFailError)
            }
        }
    }

    /**
     * Missing optional keys fall back to defaults: maximumStorage becomes -1, minimalHeadroom
     * becomes 512, and useDps becomes true.
     */
    inner class StartUpConfig constructor(arguments:Any?): TypedMap(arguments) {

        val backplaneUrl = getString("backplaneUrl")
        val appSignature = getString("appSignature")
        val appKey = getString("appKey")
        val userId = getString("userId")
        val maximumStorage = getIntOrDefault("maximumStorage", -1)
        val minimalHeadroom = getIntOrDefault("minimalHeadroom", 512)
        val useDps = getBoolean("useDps", true)

        /**
         * The four credential strings become a VirtuosoConfig, which is bundled with the storage
         * and DPS settings.
         */
        fun createConfig() = OfflineConfig(createCredentials(), maximumStorage, minimalHeadroom, useDps)

        private fun createCredentials() = VirtuosoConfig(backplaneUrl, appSignature, appKey, userId)

    }

}
