package com.nuance.a.b.a.b.b;

/**
 * Stand-in for a Nuance SpeechKit exception type, under the name this project's speech code uses (not the
 * vendor's code; written for this project). The SDK itself is not served by any registry.
 */
public class f_2 extends Exception {

    public f_2() {
    }

    public f_2(String message) {
        super(message);
    }

    public f_2(String message, Throwable cause) {
        super(message, cause);
    }
}
