// Stand-in for the Open Measurement (OM) SDK class named here by its short name (not the vendor's
// code; written for this project). The OM SDK is not served; this records what it is told.
// Stands for AdSessionContext: a(partner, omidJs, resources, contentUrl, customReference) = createNativeAdSessionContext.
package vi;

import java.util.ArrayList;
import java.util.List;

public final class d_2 {
    public final j_2 partner;
    public final String omidJsScriptContent;
    public final List<l_2> verificationScriptResources;
    public final String contentUrl;
    public final String customReferenceData;

    private d_2(j_2 partner, String omidJs, List<l_2> resources, String contentUrl, String customReferenceData) {
        this.partner = partner; this.omidJsScriptContent = omidJs;
        this.verificationScriptResources = new ArrayList<>(resources);
        this.contentUrl = contentUrl; this.customReferenceData = customReferenceData;
    }

    public static d_2 a(j_2 partner, String omidJs, List<l_2> resources, String contentUrl, String customReferenceData) {
        return new d_2(partner, omidJs, resources, contentUrl, customReferenceData);
    }
}
