/*
 * Creates the DeepLinkPlugin single. Because it is Single, the instance that ItemListFactory pulls
 * from the scope into the plugin list is the same one any other get for DeepLinkPlugin receives.
 */
package di;

import app.accessibility.DeepLinkPlugin;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ItemFactory extends Lambda<DeepLinkPlugin> implements Function2<Scope, DefinitionParameters, DeepLinkPlugin> {

    public static final ItemFactory instance = new ItemFactory();

    public ItemFactory() {
        super(2);
    }

    @Override
    public final DeepLinkPlugin invoke(Scope scope, DefinitionParameters parameters) {
        Intrinsics.checkNotNullParameter(scope, "$this$single");
        Intrinsics.checkNotNullParameter(parameters, "it");

        return new DeepLinkPlugin();
    }


}
