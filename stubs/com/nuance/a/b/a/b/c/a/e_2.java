package com.nuance.a.b.a.b.c.a;

/**
 * Stand-in for a Nuance SpeechKit exception type, under the name this project's speech code uses (not the
 * vendor's code; written for this project). The SDK itself is not served by any registry.
 */
public class e_2 extends Exception {

    public e_2() {
    }

    public e_2(String message) {
        super(message);
    }

    public e_2(String message, Throwable cause) {
        super(message, cause);
    }
}
