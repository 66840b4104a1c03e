package app.player

import app.offline2.VirtuosoHolder
import com.briridor.virtuososdk.client.EngineObserver
import com.briridor.virtuososdk.client.IService
import com.briridor.virtuososdk.client.Virtuoso
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoContentBox
import engine.EngineStateListener
import engine.EngineStatus
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Watches the engine through an EngineObserver registered on the Virtuoso while the activity is
 * in the foreground (reload() registers it, onActivityPaused() removes it), and forwards each
 * status to the listeners on callbackDispatcher. Pause and resume act only on an authenticated
 * engine, through the SDK's download service, bound for each call.
 */
class CastPlayerImpl @JvmOverloads constructor(
    private val virtuosoProvider: VirtuosoHolder,
    private val coroutineScope: CoroutineScope,
    private val callbackDispatcher: CoroutineDispatcher = Dispatchers.Main,
    private val processingDispatcher: CoroutineDispatcher = Dispatchers.IO
) : CastPlayer {

    private val listeners = CopyOnWriteArraySet<EngineStateListener>()

    @Volatile
    private var status: EngineStatus = EngineStatus.UNKNOWN

    @Volatile
    private var observedVirtuoso: Virtuoso? = null

    @Volatile
    private var foreground = false

    private val engineObserver = object : EngineObserver() {
        override fun engineStatusChanged(status: Int) {
            updateStatus(EngineStatus.fromCode(status))
        }
    }

    override fun pauseEngine() {
        coroutineScope.launch(processingDispatcher) {
            virtuosoProvider.runIfAuthenticated { virtuoso ->
                runCatching { callWhenBound(virtuoso.getService()) { it.pauseDownloads() } }
            }
        }
    }

    override fun resumeEngine() {
        coroutineScope.launch(processingDispatcher) {
            virtuosoProvider.runIfAuthenticated { virtuoso ->
                runCatching { callWhenBound(virtuoso.getService()) { it.resumeDownloads() } }
            }
        }
    }

    /**
     * getService() gives a new, unbound client each time: the call is made once it connects, then
     * it is unbound.
     */
    private fun callWhenBound(service: IService, call: (IService) -> Unit) {
        service.setConnectionObserver(object : IService.IConnectionObserver {
            override fun connected() {
                runCatching { call(service) }
                service.unbind()
            }

            override fun disconnected() {}
        })
        service.bind()
    }

    override fun onActivityPaused() {
        synchronized(this) {
            foreground = false
            observedVirtuoso?.let { runCatching { it.removeObserver(engineObserver) } }
            observedVirtuoso = null
        }
    }

    override fun reload() {
        foreground = true
        coroutineScope.launch(processingDispatcher) {
            virtuosoProvider.runIfAuthenticated { virtuoso ->
                synchronized(this@CastPlayerImpl) {
                    if (foreground && observedVirtuoso !== virtuoso) {
                        observedVirtuoso?.let { runCatching { it.removeObserver(engineObserver) } }
                        virtuoso.addObserver(engineObserver)
                        observedVirtuoso = virtuoso
                    }
                }
                // The last status the SDK broadcast in this process (-1 until the first one).
                updateStatus(EngineStatus.fromCode(VirtuosoContentBox.engineStatus))
            }
        }
    }

    override fun engineStatus(): EngineStatus = status

    override fun addListener(listener: EngineStateListener) {
        listeners.add(listener)
        val current = status
        coroutineScope.launch(callbackDispatcher) {
            listener.onStatusChanged(current)
        }
    }

    override fun removeListener(listener: EngineStateListener) {
        listeners.remove(listener)
    }

    private fun updateStatus(newStatus: EngineStatus) {
        status = newStatus
        coroutineScope.launch(callbackDispatcher) {
            listeners.forEach { it.onStatusChanged(newStatus) }
        }
    }
}
