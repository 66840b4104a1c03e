package com.briridor.virtuososdk.client;

/**
 * Told the result of the SDK's push-messaging registration.
 */
public interface IPushRegistrationObserver {

    /**
     * @param pushService the push service that was registered with
     * @param result the result code (0 on success)
     */
    void onRegistrationResult(int pushService, int result);
}
