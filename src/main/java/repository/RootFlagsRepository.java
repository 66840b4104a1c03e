package repository;

import java.util.Map;

/**
 * Signs that the device is rooted, as the rootFlags channel reports them.
 */
public interface RootFlagsRepository {
    /** Each check by name, true where it found a sign of root. */
    Map<String, Boolean> getRootFlags();

    /** True when any check found a sign of root. */
    boolean isRootedDevice();
}
