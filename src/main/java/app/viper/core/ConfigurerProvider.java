/*
 * Supplier that looks up a ClientConfigurer in a Koin scope; InternetChecker wraps it in a lazy
 * holder, so there the lookup runs only on first use.
 */
package app.viper.core;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class ConfigurerProvider extends Lambda implements kotlin.jvm.functions.Function0 {

    public final org.koin.core.scope.Scope scope;
    public final org.koin.core.qualifier.Qualifier qualifier;
    public final kotlin.jvm.functions.Function0 defaultValue;

    public ConfigurerProvider(org.koin.core.scope.Scope qscope, org.koin.core.qualifier.Qualifier qualifier, kotlin.jvm.functions.Function0 supplier) {
        super(0);
        this.scope = qscope;
        this.qualifier = qualifier;
        this.defaultValue = supplier;
    }

    /**
     * Asks the stored scope for a ClientConfigurer under the stored qualifier, passing the stored
     * function as the third argument.
     */
    @Override
    public final Object invoke() {
        org.koin.core.scope.Scope scope = this.scope;
        org.koin.core.qualifier.Qualifier qualifier = this.qualifier;
        // Resolution happens each time invoke() is called.
        return scope.get(Reflection.getOrCreateKotlinClass(ClientConfigurer.class), qualifier, this.defaultValue);
    }
}
