/*
 * One-argument function that finishes a registration begun by EngineStarter. Given the boolean
 * outcome, it releases the starter's permit, refreshes the scheduler only on success, and then
 * forwards the outcome and engine to the caller's onSuccess.
 */
package app.offline2;

import app.offline.DebugInfo;
import com.briridor.virtuososdk.client.Virtuoso;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;

public final class RegisterCallback extends Lambda implements Function1 {

    public final Virtuoso virtuoso;
    public final EngineStarter starter;
    public final Function2<Boolean, Virtuoso, Unit> onSuccess;

    @Override
    public Object invoke(Object o) {
        // Unboxes the argument, so a null or non-Boolean argument throws here, before the permit
        // is released.
        this.onRegistered(((Boolean) o).booleanValue());
        return Unit.INSTANCE;
    }

    public RegisterCallback(Virtuoso virtuoso, EngineStarter starter, Function2<? super Boolean, ? super Virtuoso, Unit> onSuccess) {
        super(1);
        this.virtuoso = virtuoso;
        this.starter = starter;
        this.onSuccess = (Function2<Boolean, Virtuoso, Unit>) onSuccess;
    }

    public final void onRegistered(boolean result) {
        new StringBuilder().append("EngineStarter.OnRegisterObserver callback result: ").append(result).append(' ')
                .append(OfflineUtils.isVirtuosoAuthenticated2(this.virtuoso)).append(' ').append(DebugInfo.getInfo());
        // The permit is released before the refresh and the callback, so a start issued from
        // inside onSuccess does not wait on it.
        EngineStarter.unlockStarterOf(this.starter);
        if (result) {
            TitleCardView scheduler = EngineStarter.getSchedulerOf(this.starter);
            scheduler.refresh();
        }

        this.onSuccess.invoke(result, this.virtuoso);
    }
}
