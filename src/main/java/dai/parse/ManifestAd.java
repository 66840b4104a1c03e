package dai.parse;

/** One ad of a break of a server-side (DAI) ad document. Times in seconds. */
public class ManifestAd {
    public String adId;
    public int sequence;
    public String adSystem;
    public String title;
    public String description;
    /** Start of the ad in the stream, 0 when the document gives none (it then follows the previous ad). */
    public float startTime;
    public float duration;
}
