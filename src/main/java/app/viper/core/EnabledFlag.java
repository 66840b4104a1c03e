/*
 * On/off switch that starts off, since a boolean field defaults to false.
 */
package app.viper.core;

public final class EnabledFlag {
    public boolean enabled;

    public final boolean getEnabled() {
        return enabled;
    }

    public final void enable() {
        enabled = true;
    }

    public final void disable() {
        enabled = false;
    }
}
