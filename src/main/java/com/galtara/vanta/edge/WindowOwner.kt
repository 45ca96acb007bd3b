/*
 * Acts as the lifecycle, saved-state and ViewModel owner for a view tree that lives outside any
 * Activity. Construction attaches the saved-state registry, restores it with no bundle and moves
 * the lifecycle to CREATED. attachTo publishes this object as the tree's owners so Compose and
 * lifecycle-aware code can look them up. The expected order is construct, attachTo, resume, then
 * destroy, which walks the state back down and clears the ViewModels.
 */
package com.galtara.vanta.edge

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Lifecycle.Event.ON_CREATE
import androidx.lifecycle.Lifecycle.Event.ON_DESTROY
import androidx.lifecycle.Lifecycle.Event.ON_PAUSE
import androidx.lifecycle.Lifecycle.Event.ON_RESUME
import androidx.lifecycle.Lifecycle.Event.ON_START
import androidx.lifecycle.Lifecycle.Event.ON_STOP
import androidx.lifecycle.Lifecycle.State.DESTROYED
import androidx.lifecycle.Lifecycle.State.RESUMED
import androidx.lifecycle.Lifecycle.State.STARTED
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeViewModelStoreOwner
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner

/**
 * Self-contained lifecycle, saved-state and ViewModel owner for a view tree that has
 * no owner of its own, such as a view added directly to a window.
 */
class WindowOwner : LifecycleOwner, SavedStateRegistryOwner, ViewModelStoreOwner {
    private val registry = LifecycleRegistry(this)
    private val saved = SavedStateRegistryController.create(this)
    private val store = ViewModelStore()

    init {
        // performAttach must come before performRestore, and both must run while the lifecycle is
        // still INITIALIZED, that is, before ON_CREATE below. The restore gets null because there
        // is no earlier state.
        saved.performAttach()
        saved.performRestore(null)
        registry.handleLifecycleEvent(ON_CREATE)
    }

    override val lifecycle: Lifecycle get() = registry
    override val savedStateRegistry: SavedStateRegistry get() = saved.savedStateRegistry
    override val viewModelStore: ViewModelStore get() = store

    /** Attach to a view tree. */
    fun attachTo(view: View) {
        view.setViewTreeLifecycleOwner(this)
        view.setViewTreeSavedStateRegistryOwner(this)
        view.setViewTreeViewModelStoreOwner(this)
    }

    /** Moves the owner to RESUMED. */
    fun resume() {
        // The events are sent in order so the state steps from CREATED to STARTED to RESUMED.
        registry.handleLifecycleEvent(ON_START)
        registry.handleLifecycleEvent(ON_RESUME)
    }

    /**
     * Tear down this owner whatever state it is in: pause/stop it only if those steps are valid
     * from the current state, then destroy and clear the ViewModelStore. Idempotent and safe to
     * call whether or not the owner was ever resumed.
     */
    fun destroy() {
        // A repeated call stops here, so no further events reach a registry that is already
        // DESTROYED.
        if (registry.currentState == DESTROYED) return
        // Example: an owner that was created but never resumed is CREATED, so both checks fail and
        // only ON_DESTROY is sent. A resumed owner gets ON_PAUSE, then ON_STOP, then ON_DESTROY.
        if (registry.currentState.isAtLeast(RESUMED)) registry.handleLifecycleEvent(ON_PAUSE)
        if (registry.currentState.isAtLeast(STARTED)) registry.handleLifecycleEvent(ON_STOP)
        registry.handleLifecycleEvent(ON_DESTROY)
        // Clearing after ON_DESTROY calls onCleared on every ViewModel held in the store.
        store.clear()
    }
}
