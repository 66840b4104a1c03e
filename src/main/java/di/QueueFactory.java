package di;

import app.viper.core.ClientConfigurer;
import ew.DefinitionParameters;
import hw.Scope;
import plugin.EmptyHttpClientConfigurer;
import pu.Function2;
import qu.Intrinsics;
import qu.Lambda;

/**
 * Supplies the ClientConfigurer single as an EmptyHttpClientConfigurer. It reads nothing from the
 * scope or the parameters.
 */
public final class QueueFactory extends Lambda<ClientConfigurer> implements Function2<Scope, DefinitionParameters, ClientConfigurer> {

    public static final QueueFactory instance = new QueueFactory();

    public QueueFactory() {
        super(2);
    }

    @Override
    public final ClientConfigurer invoke(Scope $this$single, DefinitionParameters it) {
        Intrinsics.f($this$single, "$this$single");
        Intrinsics.f(it, "it");

        return new EmptyHttpClientConfigurer();
    }


}
