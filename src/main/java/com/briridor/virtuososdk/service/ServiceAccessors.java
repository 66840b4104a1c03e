package com.briridor.virtuososdk.service;

import android.content.Context;

/**
 * Setters for the service's handler and context fields. The casts throw ClassCastException if obj
 * is not a ProxyRequestHandler.
 */
public final class ServiceAccessors {

    public static void setPublicBox(VirtuosoClientHTTPService service, Object obj) {
        service.publicBox = (ProxyRequestHandler)obj;
    }
    public static void setLocalBox(VirtuosoClientHTTPService service, Object obj) {
        service.localBox = (ProxyRequestHandler)obj;
    }
    public static void setContext(VirtuosoClientHTTPService service, Context context) {
        service.context = context;
    }
}
