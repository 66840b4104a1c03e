// Stand-in for the Open Measurement (OM) SDK class named here by its short name (not the vendor's
// code; written for this project). The OM SDK is not served; this records what it is told.
// Stands for VerificationScriptResource: a(vendorKey, url, params) = createVerificationScriptResourceWithParameters.
package vi;

import java.net.URL;

public final class l_2 {
    public final String vendorKey;
    public final URL resourceUrl;
    public final String verificationParameters;

    private l_2(String vendorKey, URL resourceUrl, String verificationParameters) {
        this.vendorKey = vendorKey; this.resourceUrl = resourceUrl; this.verificationParameters = verificationParameters;
    }

    public static l_2 a(String vendorKey, URL resourceUrl, String verificationParameters) {
        return new l_2(vendorKey, resourceUrl, verificationParameters);
    }
}
