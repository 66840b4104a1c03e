/*
 * A coroutine scope whose context is the main dispatcher joined with its own job. It is registered
 * in Koin as one shared instance.
 */
package app.di2;

import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.CompletableJob;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

/* Coroutine scope owning its own job, shared as a single instance. */
public final class CoroutineScopeHolder implements CoroutineScope {
    public final CompletableJob job;
    public final CoroutineScope scope;

    public CoroutineScopeHolder() {
        // Job(null) creates a root job with no parent, so only this holder's job controls the
        // lifetime of coroutines in this scope.
        this.job = JobKt.Job(null);
        this.scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getMain().plus(this.job));
    }

    @Override // CoroutineScope
    public CoroutineContext getCoroutineContext() {
        // Delegates to the inner scope, so anything launched on this object uses the main
        // dispatcher and the owned job.
        return this.scope.getCoroutineContext();
    }
}
