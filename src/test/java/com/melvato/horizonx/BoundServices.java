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
 * Binding as Android does it. Robolectric hands a bound connection only what a test registered, and otherwise
 * calls onServiceConnected with no name and no binder; Android creates the service that the intent names and
 * hands over the binder of its onBind. This does that for the app's services and those of its libraries (one
 * instance of each service per test). Set for every test in robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class BoundServices extends ShadowContextImpl {

    private static final Map<Application, Map<ComponentName, IBinder>> binders = new WeakHashMap<>();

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

    private static void bindDeclared(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = intent.getComponent();
        if (name == null) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            if (info == null || info.serviceInfo == null) return;
            name = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
        Map<ComponentName, IBinder> bound = binders.computeIfAbsent(app, a -> new HashMap<>());
        IBinder binder = bound.get(name);
        if (binder == null && !bound.containsKey(name)) {
            Class<? extends Service> type;
            try {
                type = Class.forName(name.getClassName()).asSubclass(Service.class);
            } catch (ClassNotFoundException | ClassCastException notAService) {
                return;
            }
            Service service = Robolectric.buildService(type, intent).create().get();
            binder = service.onBind(intent);
            bound.put(name, binder);
        }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, binder);
    }
}
