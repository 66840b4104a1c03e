package dai.parse;

import java.util.ArrayList;
import java.util.List;

/** One ad break of a server-side (DAI) ad document. Times in seconds. */
public class ManifestBreak {
    public String breakId;
    public float startTime;
    public float duration;
    public List<ManifestAd> ads = new ArrayList<>();
}
