/*
 * Creates the MultiWindowModePlugin single; ItemListFactory fetches it from the scope instead of
 * constructing one, so the list entry and any direct get for MultiWindowModePlugin refer to the
 * one instance built here.
 */
package di;

import app.accessibility.MultiWindowModePlugin;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ItemStoreFactory extends Lambda<MultiWindowModePlugin> implements Function2<Scope, DefinitionParameters, MultiWindowModePlugin> {

    public static final ItemStoreFactory instance = new ItemStoreFactory();

    public ItemStoreFactory() {
        super(2);
    }

    @Override
    public final MultiWindowModePlugin invoke(Scope scope, DefinitionParameters parameters) {
        Intrinsics.checkNotNullParameter(scope, "$this$single");
        Intrinsics.checkNotNullParameter(parameters, "it");

        return new MultiWindowModePlugin();
    }


}
