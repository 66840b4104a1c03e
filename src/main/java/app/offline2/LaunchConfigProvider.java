/*
 * Looks up LaunchConfig in the given Koin scope when invoked; OfflinePlugin runs it lazily, on the
 * first getter call of the matching field.
 */
package app.offline2;

import app.viper.core.LaunchConfig;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import org.koin.core.scope.Scope;
import org.koin.core.qualifier.Qualifier;
import kotlin.jvm.internal.Reflection;

public final class LaunchConfigProvider extends Lambda implements Function0 {
    public final Scope scope;
    public final Qualifier qualifier;
    public final Function0 parameters;

    public LaunchConfigProvider(Scope scope, Qualifier qualifier, Function0 parameters) {
        super(0);
        this.scope = scope;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }

    /**
     * With null qualifier and parameters Koin returns the default LaunchConfig binding or throws
     * if none exists.
     */
    @Override
    public final Object invoke() {
        return this.scope.get(Reflection.getOrCreateKotlinClass(LaunchConfig.class), this.qualifier, this.parameters);
    }
}
