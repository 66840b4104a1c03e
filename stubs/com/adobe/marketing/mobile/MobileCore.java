// Stand-in for Adobe Experience Platform Mobile SDK's com.adobe.marketing.mobile.MobileCore (not the
// vendor's code; written for this project): only the members the project calls. It keeps what it is
// given in memory and contacts no server.
package com.adobe.marketing.mobile;

import android.app.Application;

public final class MobileCore {
    private static volatile Application application;
    private static volatile int smallIconResourceId = -1;
    private static volatile String appId;

    private MobileCore() {
    }

    public static void setApplication(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    public static void setSmallIconResourceID(int resourceId) {
        smallIconResourceId = resourceId;
    }

    public static int getSmallIconResourceID() {
        return smallIconResourceId;
    }

    public static void configureWithAppId(String id) {
        appId = id;
    }

    public static String getAppId() {
        return appId;
    }
}
