package app.restore

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner

class SavedStateRestarter(
    private val owner: SavedStateRegistryOwner
) {

    // The registry's attach and restore steps are reached through its controller.
    private val controller = SavedStateRegistryController.create(owner)

    val savedStateRegistry: SavedStateRegistry = controller.savedStateRegistry

    /**
     * Attaches the registry to the owner's lifecycle and registers a [Recreator].
     * Only allowed while the owner is still in the [Lifecycle.State.INITIALIZED] state.
     */
    fun attach() {
        val lifecycle = owner.lifecycle
        // Recreator and the registry must observe the owner's lifecycle from its first event, so
        // attaching is refused once the owner has left INITIALIZED.
        if (lifecycle.currentState != Lifecycle.State.INITIALIZED) {
            throw IllegalStateException(
                "Restarter must be created only during owner's initialization stage"
            )
        }
        // Registers the Recreator on the owner's lifecycle and attaches the registry to it.
        controller.performAttach()
        // Marks attachment done so performRestore attaches at most once.
        restarted = true
    }

    var restarted = false

    /**
     * Explicitly call this method to perform state restoration.
     *
     * @param savedState state bundle
     */
    fun performRestore(savedState: Bundle?) {
        // Attaching here also requires INITIALIZED, so without an earlier attach() a restore fails
        // once the owner has moved on.
        if (!restarted) {
            attach()
        }
        val lifecycle = owner.lifecycle
        // CREATED is still accepted, but STARTED or later is rejected.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            throw IllegalStateException("performRestore cannot be called when owner is " + lifecycle.currentState)
        }
        controller.performRestore(savedState)
    }

    /**
     * Explicitly call this method to perform state save.
     *
     * @param outBundle state bundle
     */
    fun performSave(outBundle: Bundle) {
        savedStateRegistry.performSave(outBundle)
    }

    companion object {
        /**
         * Instance factory method.
         *
         * @param owner the owner of the registry
         * @return instance
         */
        @JvmStatic
        fun create(owner: SavedStateRegistryOwner): SavedStateRestarter {
            return SavedStateRestarter(owner)
        }
    }
}
