/*
 * Callback handed to AssetRemoveCallHandler for removeAssetsByIds; each invoke makes the plugin's
 * shared ListOfAssetsStreamHandler send its full list, then returns Unit.
 */
package app.offline2;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class ResendFullListAction extends Lambda implements Function0 {
    public final OfflinePlugin plugin;

    public ResendFullListAction(OfflinePlugin offlinePlugin) {
        super(0);
        this.plugin = offlinePlugin;
    }


    public final void resendList() {
        OfflinePlugin.accessListOfAssetsHandler(this.plugin).sendFullList();
    }

    @Override
    public Object invoke() {
        resendList();
        return Unit.INSTANCE;
    }
}
