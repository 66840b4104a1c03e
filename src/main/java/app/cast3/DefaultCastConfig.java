/*
 * Fixed SessionStatus: isConnected always returns true and getVolumeLevel always returns 0.
 */
package app.cast3;

public final class DefaultCastConfig implements SessionStatus {
    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public int getVolumeLevel() {
        return 0;
    }
}
