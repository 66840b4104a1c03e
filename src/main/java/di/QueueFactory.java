/*
 * Supplies the ClientConfigurer single as an EmptyHttpClientConfigurer; it reads no scope entries
 * or parameters, so it has no dependency on other definitions, and the Single kind makes it one
 * shared instance.
 */
package di;

import app.viper.core.ClientConfigurer;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import plugin.EmptyHttpClientConfigurer;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class QueueFactory extends Lambda<ClientConfigurer> implements Function2<Scope, DefinitionParameters, ClientConfigurer> {

    public static final QueueFactory instance = new QueueFactory();

    public QueueFactory() {
        super(2);
    }

    @Override
    public final ClientConfigurer invoke(Scope scope, DefinitionParameters parameters) {
        Intrinsics.checkNotNullParameter(scope, "$this$single");
        Intrinsics.checkNotNullParameter(parameters, "it");

        return new EmptyHttpClientConfigurer();
    }


}
