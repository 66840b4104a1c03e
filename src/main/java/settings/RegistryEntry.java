package settings;

/**
 * One key/value row of the `common_registry_settings` table. The id is 0 for an entry that has
 * not been stored yet; the database assigns it on insert.
 */
public final class RegistryEntry {
    private final int id;
    private final String registryKey;
    private final String registryValue;

    public RegistryEntry(int id, String registryKey, String registryValue) {
        this.id = id;
        this.registryKey = registryKey;
        this.registryValue = registryValue;
    }

    public RegistryEntry(String registryKey, String registryValue) {
        this(0, registryKey, registryValue);
    }

    public int getId() {
        return id;
    }

    public String getRegistryKey() {
        return registryKey;
    }

    public String getRegistryValue() {
        return registryValue;
    }

    @Override
    public String toString() {
        return "RegistryEntry(" + id + ", " + registryKey + "=" + registryValue + ")";
    }
}
