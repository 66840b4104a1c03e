package app.di2;

import bv.w1_2;
import bv.z0_2;
import bv.z_2;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

/* Coroutine scope owning its own job, shared as a single instance. */
public final class CoroutineScopeHolder implements CoroutineScope {
    public final z_2 job;
    public final CoroutineScope scope;

    public CoroutineScopeHolder() {
        this.job = w1_2.b(null, 1, null);
        this.scope = CoroutineScopeKt.CoroutineScope(z0_2.c().p0(this.job));
    }

    /**
     * Delegates to the inner scope, so this holder and its public scope field expose one context,
     * set once in the constructor.
     */
    @Override // CoroutineScope
    public CoroutineContext getCoroutineContext() {
        return this.scope.getCoroutineContext();
    }
}
