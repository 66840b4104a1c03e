package com.melvato.horizonx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import java.util.HashMap;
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
 * onStartCommand. This does that for the app's services and those of its libraries (one instance of each service
 * per test, shared by binds and starts). Set for every test in robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class BoundServices extends ShadowContextImpl {

    private static final Map<Application, Map<Intent.FilterComparison, IBinder>> binders = new WeakHashMap<>();
    private static final Map<Application, Map<ComponentName, Service>> services = new WeakHashMap<>();
    private static int startId;

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        bindDeclared(intent);
        return super.bindService(intent, connection, flags);
    }

    @Implementation
    @Override
    protected boolean bindService(Intent intent, int flags, Executor executor, ServiceConnection connection) {
        bindDeclared(intent);
        return super.bindService(intent, flags, executor, connection);
    }

    @Implementation
    @Override
    protected ComponentName startService(Intent intent) {
        ComponentName started = super.startService(intent);
        startDeclared(intent);
        return started;
    }

    @Implementation
    @Override
    protected ComponentName startForegroundService(Intent intent) {
        ComponentName started = super.startForegroundService(intent);
        startDeclared(intent);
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
