package startup;

import android.content.Context;

import download.LicenseChecker;

/**
 * The SDK's start-up step run by CommonUtil.initializeSdk once the licence state has been reset:
 * it runs the licence check again, which sets LicenseChecker.licensed (the check stays in force:
 * without a valid licence it stays false).
 */
public final class SdkInitializer {

    private SdkInitializer() {
    }

    public static void init(Context context) {
        LicenseChecker.checkLicense();
    }
}
