package app.offline2;

import app.offline.DebugInfo;
import com.briridor.virtuososdk.client.Virtuoso;

/**
 * Receives the registration outcome, releases the start lock and forwards the result.
 */
public final class RegisterCallback extends qu.l_2 implements pu.l_2 {

    public final Virtuoso virtuoso;
    public final EngineStarter starter;
    public final pu.p_2<Boolean, Virtuoso, cu.q_2> onSuccess;

    @Override
    public Object a(Object o) {
        // The argument is unboxed, so it must be a non-null Boolean.
        this.onRegistered(((Boolean) o).booleanValue());
        return cu.q_2.a;
    }

    public RegisterCallback(Virtuoso virtuoso, EngineStarter starter, pu.p_2<? super Boolean, ? super Virtuoso, cu.q_2> onSuccess) {
        super(1);
        this.virtuoso = virtuoso;
        this.starter = starter;
        this.onSuccess = (pu.p_2<Boolean, Virtuoso, cu.q_2>) onSuccess;
    }

    public final void onRegistered(boolean result) {
        new StringBuilder().append("EngineStarter.OnRegisterObserver callback result: ").append(result).append(' ')
                .append(OfflineUtils.isVirtuosoAuthenticated2(this.virtuoso)).append(' ').append(DebugInfo.getInfo());
        // The lock is released before onSuccess, so a callback that starts again does not wait on
        // this start's permit.
        EngineStarter.unlockStarterOf(this.starter);
        if (result) {
            TitleCardView scheduler = EngineStarter.getSchedulerOf(this.starter);
            // The scheduler is refreshed only on success; onSuccess runs either way.
            scheduler.refresh();
        }

        this.onSuccess.p(result, this.virtuoso);
    }
}
