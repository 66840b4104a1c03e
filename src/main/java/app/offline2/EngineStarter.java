package app.offline2;

import android.util.Log;

import app.offline.DebugInfo;
import app.offline.VirtuosoConfig;
import com.briridor.virtuososdk.client.IPushRegistrationObserver;
import com.briridor.virtuososdk.client.Virtuoso;

import java.net.URL;
import java.util.concurrent.Semaphore;

/**
 * Runs engine startup one caller at a time through a one-permit semaphore and reports the outcome
 * through onSuccess.
 */
public final class EngineStarter implements Startable, yv.c_2 {

    public final Semaphore startLock;
    public final cu.f_2 scheduler;
    public final cu.f_2 virtuosoProvider;


    @Override
    public void start(VirtuosoConfig config, pu.p_2<? super Boolean, ? super Virtuoso, cu.q_2> onSuccess) {

        qu.k_2.f(config, "config");
        qu.k_2.f(onSuccess, "onSuccess");

        Virtuoso virtuoso = getVirtuosoProvider().requireVirtuoso();

        new StringBuilder().append("EngineStarter.doStartUp with params: ")
                .append(config).append(" isVirtuosoAuthenticated: ")
                .append(OfflineUtils.isVirtuosoAuthenticated2(virtuoso))
                .append(' ')
                .append(DebugInfo.getInfo());

        // Already authenticated: success is reported at once, without taking the lock.
        if (OfflineUtils.isVirtuosoAuthenticated2(virtuoso)) {
            onSuccess.p(Boolean.TRUE, virtuoso);
        } else {
            this.lockStarter();
            // Checked again while holding the lock: a concurrent start may have finished meanwhile.
            if (OfflineUtils.isVirtuosoAuthenticated2(virtuoso)) {
                onSuccess.p(Boolean.TRUE, virtuoso);
                // Here the callback runs while the lock is still held, so starting again from
                // inside it would block.
                this.unlockStarter();
            } else {
                new StringBuilder().append("EngineStarter.doStartup() with params: ")
                        .append(config)
                        .append(' ').append(DebugInfo.getInfo());

                Object result;
                try {
                    // If the backplane URL does not parse, the lock is released and onSuccess gets
                    // FALSE.
                    result = cu.k_2.b(new URL(config.getBackplaneUrl()));
                } catch (Throwable e) {
                    result = cu.k_2.b(cu.l_2.a(e));
                }

                if (cu.k_2.d(result) != null) {
                    this.unlockStarter();
                    onSuccess.p(Boolean.FALSE, virtuoso);
                }

                // On success the lock is released by RegisterCallback once registration completes.
                if (cu.k_2.h(result)) {
                    URL url = (URL) result;
                    this.registerWithVirtuoso(virtuoso, onSuccess, config);

                }
            }

        }
    }

    public final void registerWithVirtuoso(Virtuoso virtuoso, pu.p_2<? super Boolean, ? super Virtuoso, cu.q_2> onSuccess, VirtuosoConfig config) {

        virtuoso.o();
        // RegisterCallback keeps this starter so that it can release the lock and refresh the
        // scheduler once registration reports back.
        RegisterCallback registerCallback = new RegisterCallback(virtuoso, this, onSuccess);
        virtuoso.b(new RegisterCallbackObserver(virtuoso, registerCallback));

        IPushRegistrationObserver pushObserver = new PushObserver();
        virtuoso.q(config.getUserId(), null, config.getAppKey(), config.getAppSignature(), pushObserver);
    }

    public final TitleCardView getScheduler() {
        return (TitleCardView) this.scheduler.getValue();
    }

    public final VirtuosoHolder getVirtuosoProvider() {
        return (VirtuosoHolder) this.virtuosoProvider.getValue();
    }

    public final void lockStarter() {
        new StringBuilder().append("EngineStarter.lockSemaphore called availablePermits: ")
                .append(this.startLock.availablePermits())
                .append(' ')
                .append(DebugInfo.getInfo());

        Object result;
        try {
            this.startLock.acquire();
            result = cu.k_2.b(Log.d("OfflineEngine", "EngineStarter.locked availablePermits: "
                    + this.startLock.availablePermits() + " " + DebugInfo.getInfo()));
        } catch (Throwable e) {
            result = cu.k_2.b(cu.l_2.a(e));
        }

        cu.k_2.d(result);
    }

    @Override
    public yv.a_2 getKoin() {
        return yv.c_2.a_2.a(this);
    }

    /**
     * Each call must pair with exactly one lockStarter. Semaphore.release adds a permit even when
     * none was taken, which would let two starts run at once.
     */
    public final void unlockStarter() {
        new StringBuilder().append("EngineStarter.unlockSemaphore called availablePermits: ")
                .append(this.startLock.availablePermits())
                .append(' ')
                .append(DebugInfo.getInfo());

        Object result;
        try {
            this.startLock.release();
            result = cu.k_2.b(cu.q_2.a);
        } catch (Throwable e) {
            result = cu.k_2.b(cu.l_2.a(e));
        }

        cu.k_2.d(result);
    }

    /**
     * Static accessors used by RegisterCallback.
     */
    public static final TitleCardView getSchedulerOf(EngineStarter starter) {
        return starter.getScheduler();
    }

    public static final void unlockStarterOf(EngineStarter starter) {
        starter.unlockStarter();
    }

    public final class PushObserver implements IPushRegistrationObserver {

            @Override
            public void a(int service, int result) {
                // Only builds a message; the push result has no other effect here.
                new StringBuilder().append("EngineStarter. FCM result: pushService: ").append(service).append(" errorCode: ").append(result);
            }
        }

    public EngineStarter() {
        super();
        hw.a_2 scope = this.getKoin().b();
        this.scheduler = cu.g_2.b(new TitleCardLazyInitializer(scope, null, null));
        scope = this.getKoin().b();
        this.virtuosoProvider = cu.g_2.b(new VirtuosoLazyInitializer(scope, null, null));
        // A single permit lets only one start reach registration at a time. Fairness serves
        // waiting threads in arrival order.
        this.startLock = new Semaphore(1, true);
    }
}
