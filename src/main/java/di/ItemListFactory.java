/*
 * Builds the single list of MethodChannelPlugin objects that ListModuleDefinition registers under
 * the raw List type. Eight plugins are created here on the spot, three of them with the Android
 * context; the last two come from the scope so they are shared singles.
 */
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
import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import java.util.List;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class ItemListFactory extends Lambda<List<? extends MethodChannelPlugin>> implements Function2<Scope, DefinitionParameters, List<? extends MethodChannelPlugin>> {

    public static final ItemListFactory instance = new ItemListFactory();

    public ItemListFactory() {
        super(2);
    }

    /**
     * DeepLinkPlugin and MultiWindowModePlugin are looked up so the list holds the very instances
     * other gets receive; they are declared after the list in the same module, which works because
     * lookups happen when the list is first requested, not when it is declared.
     */
    @Override
    public final List<MethodChannelPlugin> invoke(Scope scope, DefinitionParameters parameters) {
        Intrinsics.checkNotNullParameter(scope, "$this$single");
        Intrinsics.checkNotNullParameter(parameters, "it");

        // listOf keeps this order, so consumers iterating the list see these ten plugins in this
        // sequence; since the bean is Single, the list and the plugins built here are created
        // once.
        return kotlin.collections.CollectionsKt.listOf(new MethodChannelPlugin[]{
                new DisplayResolutionPlugin(org.koin.android.ext.koin.ModuleExtKt.androidContext(scope)),
                new AccessibilityPlugin(org.koin.android.ext.koin.ModuleExtKt.androidContext(scope)),
                new DisplayMetricsPlugin(),
                new PlatformProviderPlugin(org.koin.android.ext.koin.ModuleExtKt.androidContext(scope)),
                new DrmSystemsPlugin(new DrmSystemsProvider()),
                new RootFlagsPlugin(new RootFlagsProvider()),
                new AdobeConfigurationPlugin(),
                new HevcSupportPlugin(),
                (MethodChannelPlugin) scope.get(Reflection.getOrCreateKotlinClass(DeepLinkPlugin.class), null, null),
                (MethodChannelPlugin) scope.get(Reflection.getOrCreateKotlinClass(MultiWindowModePlugin.class), null, null)
        });
    }


}
