// Stand-in for the Open Measurement (OM) SDK class named here by its short name (not the vendor's
// code; written for this project). The OM SDK is not served; this records what it is told.
// Stands for AdEvents: a(session) = createAdEvents, c(properties) = loaded, impressionOccurred().
package vi;

public final class a_2 {
    public final b_2 session;

    private a_2(b_2 session) { this.session = session; }

    public static a_2 a(b_2 session) { return new a_2(session); }

    public void c(wi.e_2 properties) { session.record("loaded:" + properties.position + ",autoPlay=" + properties.autoPlay); }

    public void impressionOccurred() { session.record("impression"); }
}
