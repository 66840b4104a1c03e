package download;

/**
 * The terms of the SDK licence that the start-up reads. Only a verified licence
 * ({@link LicenseChecker#licensed}) grants terms; the licence check stays in force and refuses
 * without a verified licence, and then every term is 0 (nothing granted).
 */
public final class LicensingModel {

    private static final LicensingModel INSTANCE = new LicensingModel();

    /**
     * How many licence releases the licence grants when the backplane removes this device.
     * NEUTRAL PLACEHOLDER: the licence format is not part of this build, so a verified licence
     * carries no readable count either; 0 (no release) is returned in both cases.
     */
    private int deviceRemovalReleases;

    private LicensingModel() {
    }

    public static LicensingModel getInstance() {
        return INSTANCE;
    }

    /** The licence releases on device removal; 0 unless a verified licence grants some. */
    public int getDeviceRemovalReleases() {
        return LicenseChecker.licensed ? deviceRemovalReleases : 0;
    }
}
