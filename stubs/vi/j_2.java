// Stand-in for the Open Measurement (OM) SDK class named here by its short name (not the vendor's
// code; written for this project). The OM SDK is not served; this records what it is told.
// Stands for Partner: a(name, version) = createPartner.
package vi;

public final class j_2 {
    public final String name;
    public final String version;

    private j_2(String name, String version) { this.name = name; this.version = version; }

    public static j_2 a(String name, String version) {
        if (name == null || name.isEmpty() || version == null || version.isEmpty()) {
            throw new IllegalArgumentException("Partner name and version are required");
        }
        return new j_2(name, version);
    }
}
