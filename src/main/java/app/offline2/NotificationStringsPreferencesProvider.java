package app.offline2;

import app.notifications.NotificationStringsPreferences;
import qu.z_2;

/**
 * Resolves NotificationStringsPreferences from the given Koin scope, passing the qualifier and
 * parameters through; OfflinePlugin sets both to null.
 */
public final class NotificationStringsPreferencesProvider extends qu.l_2 implements pu.a_2 {
    public final hw.a_2 scope;
    public final fw.a_2 qualifier;
    public final pu.a_2 parameters;

    public NotificationStringsPreferencesProvider(hw.a_2 scope, fw.a_2 qualifier, pu.a_2 parameters) {
        super(0);
        this.scope = scope;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }

    @Override
    public final Object e() {
        return this.scope.d(z_2.b(NotificationStringsPreferences.class), this.qualifier, this.parameters);
    }
}
