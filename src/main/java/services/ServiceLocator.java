package services;

import encoding.TokenEncoder;

/**
 * Process-wide services of the SDK that have no owner to be injected through.
 */
public final class ServiceLocator {

    private static volatile TokenEncoder tokenEncoder = TokenEncoder.PERCENT;

    private ServiceLocator() {
    }

    /** The encoder for URL text written into generated manifests; percent-encoding by default. */
    public static TokenEncoder getTokenEncoder() {
        return tokenEncoder;
    }

    public static void setTokenEncoder(TokenEncoder encoder) {
        tokenEncoder = encoder != null ? encoder : TokenEncoder.PERCENT;
    }
}
