package vastparser;

import java.util.ArrayList;
import java.util.List;

/**
 * One parsed VAST document: its version and the ads it holds, in document order.
 */
public class VastDocument {
    public String version;
    public List<VastAd> ads = new ArrayList<>();
    /** Error URLs given at document level (VAST/Error). */
    public List<String> errors = new ArrayList<>();
}
