/*
 * Adapts ISettings to NetworkInfo2 by forwarding getHeaders unchanged and reporting the settings
 * version as the count.
 */
package com.briridor.virtuososdk.internal.impl;

import com.briridor.virtuososdk.client.ISettings;

import device.NetworkInfo2;

import java.util.Map;

public class SettingsAdapter implements NetworkInfo2 {
    @Override
    public int getCount() {
        // The count is the settings version, not a number of headers.
        return settings.getVersion();
    }

    public SettingsAdapter(ISettings settings) {
        this.settings = settings;
    }

    @Override
    public Map<String, String> getHeaders() {
        return this.settings.getHeaders();
    }

    public final ISettings settings;
}
