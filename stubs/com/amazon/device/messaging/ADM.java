/*
 * Stand-in for the Amazon Device Messaging client class (com.amazon.device.messaging.ADM), which
 * no registry serves: not the vendor's code; written for this project. Only the members that the
 * project calls. On a device without ADM the vendor library is absent, which is what the project
 * checks with Class.forName; this stand-in reports ADM as unsupported and holds no registration.
 */
package com.amazon.device.messaging;

import android.content.Context;

public class ADM {

    private final Context context;

    public ADM(Context context) {
        this.context = context;
    }

    /** Whether ADM can be used on this device: never, here. */
    public boolean isSupported() {
        return false;
    }

    /** The ADM registration id, or null when not registered. */
    public String getRegistrationId() {
        return null;
    }

    /** Starts an asynchronous registration with ADM (nothing to register with here). */
    public void startRegister() {
    }

    /** Starts an asynchronous unregistration from ADM (nothing to unregister from here). */
    public void startUnregister() {
    }
}
