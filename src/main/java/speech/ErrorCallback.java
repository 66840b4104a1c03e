/*
 * Single-method callback receiving an integer error code; implementations may throw the SDK's
 * CallbackException.
 */
package speech;

public interface ErrorCallback {
    void onError(int code) throws com.nuance.sdk.core.internal.base.callback.error.CallbackException;
}
