/*
 * Reports whether a session is connected and its volume as an int.
 */
package app.cast3;

public interface SessionStatus {
    boolean isConnected();

    int getVolumeLevel();
}
