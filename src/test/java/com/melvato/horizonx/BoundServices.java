package com.melvato.horizonx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Services as Android runs them. Robolectric hands a bound connection only what a test registered, and otherwise
 * calls onServiceConnected with no name and no binder, and it only records a started service; Android creates the
 * service that the intent names, hands a bound connection the binder of its onBind, and gives a start to its
 * onStartCommand, each on the main thread after the caller has returned, and hands onServiceConnected to the main
 * thread after that. This does that for the app's services and those of its libraries (one instance of each service
 * per test, shared by binds and starts). Set for every test in robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class BoundServices extends ShadowContextImpl {

    private static final Map<Application, Map<Intent.FilterComparison, IBinder>> binders = new WeakHashMap<>();
    private static final Map<Application, Map<ComponentName, Service>> services = new WeakHashMap<>();
    private static int startId;
    /** The service work that receivers asked for, in order (used on the main thread only). */
    private static final List<Runnable> serviceWork = new ArrayList<>();

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        if (!isService(intent)) return super.bindService(intent, connection, flags);
        bindOnMain(intent, connection, () -> super.bindService(intent, connection, flags));
        return true;
    }

    @Implementation
    @Override
    protected boolean bindService(Intent intent, int flags, Executor executor, ServiceConnection connection) {
        if (!isService(intent)) return super.bindService(intent, flags, executor, connection);
        bindOnMain(intent, connection, () -> super.bindService(intent, flags, executor, connection));
        return true;
    }

    /**
     * On the main thread: the service's onBind, then Robolectric's connection (connect); a connection bound already is
     * not connected again (Android keeps one record of it).
     */
    private static void bindOnMain(Intent intent, ServiceConnection connection, Runnable connect) {
        onMain(() -> {
            bindDeclared(intent);
            if (!shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().contains(connection)) connect.run();
        });
    }

    @Implementation
    @Override
    protected ComponentName startService(Intent intent) {
        ComponentName started = super.startService(intent);
        onMain(() -> startDeclared(intent));
        return started;
    }

    @Implementation
    @Override
    protected ComponentName startForegroundService(Intent intent) {
        ComponentName started = super.startForegroundService(intent);
        onMain(() -> startDeclared(intent));
        return started;
    }

    private static ComponentName nameOf(Application app, Intent intent) {
        ComponentName name = intent.getComponent();
        if (name == null) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            if (info == null || info.serviceInfo == null) return null;
            name = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
        return name;
    }

    /**
     * Runs a service's work on the main thread once the caller has returned. Asked for by a broadcast receiver, it goes
     * ahead of the broadcasts queued already: Android's activity manager holds a broadcast for the app's manifest
     * receivers until the one in hand is handled, and Robolectric queues them at once.
     */
    private static void onMain(Runnable work) {
        Handler main = new Handler(Looper.getMainLooper());
        if (!Looper.getMainLooper().isCurrentThread() || !StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
                .walk(frames -> frames.anyMatch(f -> f.getMethodName().equals("onReceive")
                        && BroadcastReceiver.class.isAssignableFrom(f.getDeclaringClass())))) {
            main.post(work);
            return;
        }
        serviceWork.add(work);
        if (serviceWork.size() == 1) main.postAtFrontOfQueue(() -> {
            while (!serviceWork.isEmpty()) serviceWork.remove(0).run();
        });
    }

    /** Whether the intent names a service class that this host can run. */
    private static boolean isService(Intent intent) {
        ComponentName name = nameOf(RuntimeEnvironment.getApplication(), intent);
        try {
            return name != null && Service.class.isAssignableFrom(Class.forName(name.getClassName()));
        } catch (ClassNotFoundException notAService) {
            return false;
        }
    }

    /** The running instance of the service, created (onCreate) on first use; null if the name is no service. */
    private static Service serviceFor(Application app, ComponentName name, Intent intent) {
        Map<ComponentName, Service> running = services.computeIfAbsent(app, a -> new HashMap<>());
        Service service = running.get(name);
        if (service == null) {
            Class<? extends Service> type;
            try {
                type = Class.forName(name.getClassName()).asSubclass(Service.class);
            } catch (ClassNotFoundException | ClassCastException notAService) {
                return null;
            }
            service = Robolectric.buildService(type, intent).create().get();
            running.put(name, service);
        }
        return service;
    }

    private static void startDeclared(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = nameOf(app, intent);
        Service service = name == null ? null : serviceFor(app, name, intent);
        if (service != null) service.onStartCommand(intent, 0, ++startId);
    }

    private static void bindDeclared(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = nameOf(app, intent);
        if (name == null) return;
        // as Android does, onBind is asked once for each distinct intent (action, data, type, component, categories)
        Map<Intent.FilterComparison, IBinder> bound = binders.computeIfAbsent(app, a -> new HashMap<>());
        Intent.FilterComparison key = new Intent.FilterComparison(intent);
        IBinder binder = bound.get(key);
        if (binder == null && !bound.containsKey(key)) {
            Service service = serviceFor(app, name, intent);
            if (service == null) return;
            binder = service.onBind(intent);
            bound.put(key, binder);
        }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, binder);
    }
}
