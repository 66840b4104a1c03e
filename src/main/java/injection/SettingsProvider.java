package injection;

import com.briridor.virtuososdk.client.ISettings;
import com.briridor.virtuososdk.utility.CommonUtil;

import app.injection.VirtuosoComponent;
import app.injection.VirtuosoInjector;

/**
 * Gives SDK code that is not injected the SDK's download settings: the settings singleton of
 * the dependency injection component (null while there is no component).
 */
public class SettingsProvider {

    public ISettings getSettings() {
        VirtuosoInjector component = CommonUtil.getDiComponent();
        if (component instanceof VirtuosoComponent.VirtuosoComponentImpl) {
            return ((VirtuosoComponent.VirtuosoComponentImpl) component).contentSettingsProvider.get();
        }
        return null;
    }
}
