package startup;

import android.app.Application;
import android.content.Context;

import com.adobe.marketing.mobile.MobileCore;

/**
 * Runs after Koin has started. Unless journey-optimizer messaging (AJO) is disabled in the build,
 * the marketing SDK gets the application and the icon for its notifications; the app id comes
 * later from Dart (AdobeConfigurationPlugin.configureWithAppId).
 */
public final class AppInitializer {

    private boolean ajoEnabled;

    public void init(Context context, boolean isAjoDisabled, int notificationIcon) {
        ajoEnabled = !isAjoDisabled;
        if (isAjoDisabled) {
            return;
        }
        Context app = context.getApplicationContext();
        if (app instanceof Application) {
            MobileCore.setApplication((Application) app);
        } else if (context instanceof Application) {
            MobileCore.setApplication((Application) context);
        }
        MobileCore.setSmallIconResourceID(notificationIcon);
    }

    public boolean isAjoEnabled() {
        return ajoEnabled;
    }
}
