package di;

import app.accessibility.DeepLinkPlugin;
import ew.DefinitionParameters;
import hw.Scope;
import pu.Function2;
import qu.Intrinsics;
import qu.Lambda;

/**
 * Creates the DeepLinkPlugin single that ItemListFactory also puts into its plugin list.
 */
public final class ItemFactory extends Lambda<DeepLinkPlugin> implements Function2<Scope, DefinitionParameters, DeepLinkPlugin> {

    public static final ItemFactory instance = new ItemFactory();

    public ItemFactory() {
        super(2);
    }

    @Override
    public final DeepLinkPlugin invoke(Scope $this$single, DefinitionParameters it) {
        Intrinsics.f($this$single, "$this$single");
        Intrinsics.f(it, "it");

        return new DeepLinkPlugin();
    }


}
