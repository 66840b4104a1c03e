package app.pelvara.download;

/**
 * Limits of the fast-play (PelvaRa) and ad media downloads: how many failed attempts a media
 * file gets before it is no longer retried, how many times a fast-play file is counted as
 * downloaded before it stops being kept pending, and the retry count from which an asset's
 * errors are recorded as "max errors".
 */
public final class PelvaRaLimits {

    private PelvaRaLimits() {
    }

    /**
     * Failed attempts after which an ad media file stops being retried (AdMediaFetcher: "with a
     * limit of 3, the third failure reaches the limit").
     */
    public static final Integer MAX_ERRORS = 3;

    /**
     * Completed downloads of a fast-play file after which it is no longer kept pending.
     * Placeholder value: the product's own limit is not known here.
     */
    public static final int MAX_PELVARA_DOWNLOADS = 3;

    /**
     * Error count from which an asset's download error is recorded through the max-error URI.
     * Placeholder value, the same as MAX_ERRORS: the product's own threshold is not known here.
     */
    public static final int maxRetryThreshold = 3;
}
