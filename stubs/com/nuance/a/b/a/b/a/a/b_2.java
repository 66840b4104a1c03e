package com.nuance.a.b.a.b.a.a;

/**
 * Stand-in for a Nuance SpeechKit exception type (the one app.prefs.ConfigBuilder declares), under the name this project's speech code uses (not the
 * vendor's code; written for this project). The SDK itself is not served by any registry.
 */
public class b_2 extends Exception {

    public b_2() {
    }

    public b_2(String message) {
        super(message);
    }

    public b_2(String message, Throwable cause) {
        super(message, cause);
    }
}
