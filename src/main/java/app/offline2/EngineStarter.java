/*
 * Starts and authenticates the Virtuoso engine, one attempt at a time. start reports true through
 * onSuccess at once if the engine is already authenticated. Otherwise it takes a fair
 * single-permit semaphore, checks again, and parses the backplane URL. If the URL parses, it stops
 * the engine and registers for push, keeping the permit until RegisterCallback releases it and
 * reports the outcome. A malformed URL releases the permit and reports false. The scheduler and
 * Virtuoso holder are resolved from the Koin root scope on first use.
 */
package app.offline2;

import android.util.Log;

import app.offline.DebugInfo;
import app.offline.VirtuosoConfig;
import com.briridor.virtuososdk.client.IPushRegistrationObserver;
import com.briridor.virtuososdk.client.Virtuoso;

import java.net.URL;
import java.util.concurrent.Semaphore;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function2;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import org.koin.core.scope.Scope;
import org.koin.core.KoinComponent;
import org.koin.core.Koin;

public final class EngineStarter implements Startable, KoinComponent {

    /**
     * One permit with fair ordering: concurrent start calls wait in arrival order, and only one
     * registration runs at a time.
     */
    public final Semaphore startLock;
    public final Lazy scheduler;
    public final Lazy virtuosoProvider;


    @Override
    public void start(VirtuosoConfig config, Function2<? super Boolean, ? super Virtuoso, Unit> onSuccess) {

        Intrinsics.checkNotNullParameter(config, "config");
        Intrinsics.checkNotNullParameter(onSuccess, "onSuccess");

        Virtuoso virtuoso = getVirtuosoProvider().requireVirtuoso();

        new StringBuilder().append("EngineStarter.doStartUp with params: ")
                .append(config).append(" isVirtuosoAuthenticated: ")
                .append(OfflineUtils.isVirtuosoAuthenticated2(virtuoso))
                .append(' ')
                .append(DebugInfo.getInfo());

        if (OfflineUtils.isVirtuosoAuthenticated2(virtuoso)) {
            onSuccess.invoke(Boolean.TRUE, virtuoso);
        } else {
            this.lockStarter();
            // Checked again while holding the lock: a concurrent start may have finished meanwhile.
            if (OfflineUtils.isVirtuosoAuthenticated2(virtuoso)) {
                onSuccess.invoke(Boolean.TRUE, virtuoso);
                this.unlockStarter();
            } else {
                new StringBuilder().append("EngineStarter.doStartup() with params: ")
                        .append(config)
                        .append(' ').append(DebugInfo.getInfo());

                // Holds either the parsed URL or the Throwable caught while parsing; the branches
                // below only test which of the two it is. A string without a protocol, such as
                // host/path, makes the URL constructor throw, so the caller receives false.
                Object result;
                try {
                    result = new URL(config.getBackplaneUrl());
                } catch (Throwable e) {
                    result = e;
                }

                if (result instanceof Throwable) {
                    // The permit is released before the callback runs, so a callback that calls
                    // start again does not wait on this attempt's permit.
                    this.unlockStarter();
                    onSuccess.invoke(Boolean.FALSE, virtuoso);
                }

                // On success the lock is released by RegisterCallback once registration completes.
                if (!(result instanceof Throwable)) {
                    URL url = (URL) result;
                    this.registerWithVirtuoso(virtuoso, onSuccess, config);

                }
            }

        }
    }

    /**
     * Stops the engine, then adds a RegisterObserver wired to a RegisterCallback that will release
     * the permit and report the outcome. Only after that does it register for push with the user
     * id, app key and signature, so the observer is attached before registration begins. The push
     * observer only builds a message from the result.
     */
    public final void registerWithVirtuoso(Virtuoso virtuoso, Function2<? super Boolean, ? super Virtuoso, Unit> onSuccess, VirtuosoConfig config) {

        virtuoso.stop();
        RegisterCallback registerCallback = new RegisterCallback(virtuoso, this, onSuccess);
        virtuoso.addObserver(new RegisterObserver(virtuoso, registerCallback));

        IPushRegistrationObserver pushObserver = new PushObserver();
        virtuoso.registerForPush(config.getUserId(), null, config.getAppKey(), config.getAppSignature(), pushObserver);
    }

    public final TitleCardView getScheduler() {
        return (TitleCardView) this.scheduler.getValue();
    }

    public final VirtuosoHolder getVirtuosoProvider() {
        return (VirtuosoHolder) this.virtuosoProvider.getValue();
    }

    /**
     * Blocks until the single permit is free, then logs the remaining permit count through
     * android.util.Log under the tag OfflineEngine.
     */
    public final void lockStarter() {
        new StringBuilder().append("EngineStarter.lockSemaphore called availablePermits: ")
                .append(this.startLock.availablePermits())
                .append(' ')
                .append(DebugInfo.getInfo());

        Object result;
        try {
            this.startLock.acquire();
            result = (Log.d("OfflineEngine", "EngineStarter.locked availablePermits: "
                    + this.startLock.availablePermits() + " " + DebugInfo.getInfo()));
        } catch (Throwable e) {
            result = e;
        }

    }

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }

    /**
     * Semaphore.release does not check which thread holds the permit, so each release must pair
     * with exactly one acquire. An extra release raises the count to 2 and lets two starts run
     * together.
     */
    public final void unlockStarter() {
        new StringBuilder().append("EngineStarter.unlockSemaphore called availablePermits: ")
                .append(this.startLock.availablePermits())
                .append(' ')
                .append(DebugInfo.getInfo());

        Object result;
        try {
            this.startLock.release();
            result = Unit.INSTANCE;
        } catch (Throwable e) {
            result = e;
        }

    }

    /**
     * Static accessors that RegisterCallback uses to reach this starter's scheduler and to release
     * its permit.
     */
    public static final TitleCardView getSchedulerOf(EngineStarter starter) {
        return starter.getScheduler();
    }

    public static final void unlockStarterOf(EngineStarter starter) {
        starter.unlockStarter();
    }

    public final class PushObserver implements IPushRegistrationObserver {

            @Override
            public void onRegistrationResult(int service, int result) {
                new StringBuilder().append("EngineStarter. FCM result: pushService: ").append(service).append(" errorCode: ").append(result);
            }
        }

    /**
     * Both Lazy fields are built with the root scope, no qualifier and no defaultValue; nothing is
     * resolved until getValue is first called. The semaphore starts with one permit and fair
     * ordering.
     */
    public EngineStarter() {
        super();
        Scope scope = this.getKoin().getRootScope();
        this.scheduler = LazyKt.lazy(new TitleCardLazyInitializer(scope, null, null));
        scope = this.getKoin().getRootScope();
        this.virtuosoProvider = LazyKt.lazy(new VirtuosoLazyInitializer(scope, null, null));
        this.startLock = new Semaphore(1, true);
    }
}
