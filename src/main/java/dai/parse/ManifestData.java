package dai.parse;

import java.util.ArrayList;
import java.util.List;

/**
 * A server-side (DAI) ad document: the stream it belongs to (sourceId, the content manifest URL),
 * its offsets in seconds, how long it is valid (duration such as "1h30m0s", or an absolute
 * validUntil time), an error URL and its ad breaks.
 */
public class ManifestData {
    public String breakId;
    public String sourceId;
    public double contentOffset;
    public double totalOffset;
    public String error;
    public String duration;
    public String validUntil;
    public List<ManifestBreak> breaks = new ArrayList<>();
}
