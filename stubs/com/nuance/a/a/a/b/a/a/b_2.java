package com.nuance.a.a.a.b.a.a;

/**
 * Stand-in for a Nuance SpeechKit exception type, under the name this project's speech code uses (not the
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
