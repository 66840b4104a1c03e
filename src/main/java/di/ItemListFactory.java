package di;

import app.accessibility.AccessibilityPlugin;
import app.accessibility.AdobeConfigurationPlugin;
import app.accessibility.DeepLinkPlugin;
import app.accessibility.DisplayMetricsPlugin;
import app.accessibility.DisplayResolutionPlugin;
import app.accessibility.DrmSystemsPlugin;
import app.accessibility.HevcSupportPlugin;
import app.accessibility.MethodChannelPlugin;
import app.accessibility.MultiWindowModePlugin;
import app.accessibility.PlatformProviderPlugin;
import app.accessibility.RootFlagsPlugin;
import device.DrmSystemsProvider;
import device.RootFlagsProvider;
import ew.DefinitionParameters;
import hw.Scope;
import java.util.List;
import pu.Function2;
import qu.Intrinsics;
import qu.Lambda;
import qu.Reflection;

/**
 * Builds the fixed list of ten method channel plugins. It runs as a single, so the list is shared.
 */
public final class ItemListFactory extends Lambda<List<? extends MethodChannelPlugin>> implements Function2<Scope, DefinitionParameters, List<? extends MethodChannelPlugin>> {

    public static final ItemListFactory instance = new ItemListFactory();

    public ItemListFactory() {
        super(2);
    }

    @Override
    public final List<MethodChannelPlugin> invoke(Scope $this$single, DefinitionParameters it) {
        Intrinsics.f($this$single, "$this$single");
        Intrinsics.f(it, "it");

        // The first eight plugins are created here. The last two are resolved from the scope as
        // the shared singles, and the casts require both to be MethodChannelPlugin subtypes.
        return du.o_2.l(new MethodChannelPlugin[]{
                new DisplayResolutionPlugin(xv.b_2.a($this$single)),
                new AccessibilityPlugin(xv.b_2.a($this$single)),
                new DisplayMetricsPlugin(),
                new PlatformProviderPlugin(xv.b_2.a($this$single)),
                new DrmSystemsPlugin(new DrmSystemsProvider()),
                new RootFlagsPlugin(new RootFlagsProvider()),
                new AdobeConfigurationPlugin(),
                new HevcSupportPlugin(),
                (MethodChannelPlugin) $this$single.d(Reflection.b(DeepLinkPlugin.class), null, null),
                (MethodChannelPlugin) $this$single.d(Reflection.b(MultiWindowModePlugin.class), null, null)
        });
    }


}
