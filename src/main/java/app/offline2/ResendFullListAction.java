package app.offline2;

/**
 * Callback for AssetRemoveCallHandler; running it resends the full asset list through the plugin's
 * list handler.
 */
public final class ResendFullListAction extends qu.l_2 implements pu.a_2 {
    public final OfflinePlugin plugin;

    public ResendFullListAction(OfflinePlugin offlinePlugin) {
        super(0);
        this.plugin = offlinePlugin;
    }


    public final void resendList() {
        OfflinePlugin.accessListOfAssetsHandler(this.plugin).resendFullList();
    }

    @Override
    public Object e() {
        resendList();
        return cu.q_2.a;
    }
}
