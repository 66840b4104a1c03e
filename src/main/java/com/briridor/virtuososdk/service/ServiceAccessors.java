package com.briridor.virtuososdk.service;

import android.content.Context;

/**
 * Setters for the service's handler and context fields. The casts throw ClassCastException if handler
 * is not a ProxyRequestHandler.
 */
public final class ServiceAccessors {

    public static void setPublicBox(VirtuosoClientHTTPService service, Object handler) {
        service.publicBox = (ProxyRequestHandler)handler;
    }
    public static void setLocalBox(VirtuosoClientHTTPService service, Object handler) {
        service.localBox = (ProxyRequestHandler)handler;
    }
    public static void setContext(VirtuosoClientHTTPService service, Context context) {
        service.context = context;
    }
}
