// Stand-in for the Open Measurement (OM) SDK class named here by its short name (not the vendor's
// code; written for this project). The OM SDK is not served; this records what it is told.
// Stands for AdSessionConfiguration: a(creativeType, impressionType, impressionOwner, mediaEventsOwner, isolate) = createAdSessionConfiguration.
package vi;

public final class c_2 {
    public final f_2 creativeType;
    public final h_2 impressionType;
    public final i_2 impressionOwner;
    public final i_2 mediaEventsOwner;
    public final boolean isolateVerificationScripts;

    private c_2(f_2 creativeType, h_2 impressionType, i_2 impressionOwner, i_2 mediaEventsOwner, boolean isolate) {
        this.creativeType = creativeType; this.impressionType = impressionType;
        this.impressionOwner = impressionOwner; this.mediaEventsOwner = mediaEventsOwner;
        this.isolateVerificationScripts = isolate;
    }

    public static c_2 a(f_2 creativeType, h_2 impressionType, i_2 impressionOwner, i_2 mediaEventsOwner, boolean isolate) {
        return new c_2(creativeType, impressionType, impressionOwner, mediaEventsOwner, isolate);
    }
}
