package di;

import app.accessibility.MultiWindowModePlugin;
import ew.DefinitionParameters;
import hw.Scope;
import pu.Function2;
import qu.Intrinsics;
import qu.Lambda;

/**
 * Creates the MultiWindowModePlugin single that ItemListFactory also puts into its plugin list.
 */
public final class ItemStoreFactory extends Lambda<MultiWindowModePlugin> implements Function2<Scope, DefinitionParameters, MultiWindowModePlugin> {

    public static final ItemStoreFactory instance = new ItemStoreFactory();

    public ItemStoreFactory() {
        super(2);
    }

    @Override
    public final MultiWindowModePlugin invoke(Scope $this$single, DefinitionParameters it) {
        Intrinsics.f($this$single, "$this$single");
        Intrinsics.f(it, "it");

        return new MultiWindowModePlugin();
    }


}
