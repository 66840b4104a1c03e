/*
 * Single callback that receives a custom message as a String.
 */
package app.cast3;

public interface CustomMessageListener {
    void onCustomMessage(String message);
}
