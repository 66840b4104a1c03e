/*
 * Immutable bundle of settings for offline downloads: a VirtuosoConfig, two int storage limits and
 * a DPS flag. equals, hashCode and toString all cover the same four fields.
 */
package app.offline;

import java.util.Objects;

public final class OfflineConfig {

    public final VirtuosoConfig virtuosoConfig;
    public final int maximumStorage;
    public final int minimalHeadroom;
    public final boolean useDps;

    public OfflineConfig(VirtuosoConfig virtuosoConfig, int maximumStorage, int minimalHeadroom, boolean useDps) {
        this.virtuosoConfig = virtuosoConfig;
        this.maximumStorage = maximumStorage;
        this.minimalHeadroom = minimalHeadroom;
        this.useDps = useDps;
    }

    public final int getMaximumStorage() {
        return maximumStorage;
    }

    public final int getMinimalHeadroom() {
        return minimalHeadroom;
    }

    public final boolean getUseDps() {
        return useDps;
    }

    public final VirtuosoConfig getVirtuosoConfig() {
        return virtuosoConfig;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof is false for null, and the class is final, so only another OfflineConfig can
        // compare equal.
        if (!(o instanceof OfflineConfig)) return false;
        OfflineConfig that = (OfflineConfig) o;
        if (!Objects.equals(virtuosoConfig, that.virtuosoConfig)) return false;
        if (maximumStorage != that.maximumStorage) return false;
        if (minimalHeadroom != that.minimalHeadroom) return false;
        return useDps == that.useDps;
    }

    @Override
    public int hashCode() {
        // Calls hashCode on virtuosoConfig directly, so this needs a non-null virtuosoConfig; a
        // null one throws NullPointerException here.
        int result = virtuosoConfig.hashCode();
        result = 31 * result + maximumStorage;
        result = 31 * result + minimalHeadroom;
        // The boolean is folded in as 1 or 0. Example: a config hash of 0, maximumStorage 5,
        // minimalHeadroom 2 and useDps true give ((0 * 31 + 5) * 31 + 2) * 31 + 1 = 4868.
        result = 31 * result + (useDps ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "OfflineConfig(virtuosoConfig=" + virtuosoConfig + ", maximumStorage=" + maximumStorage
                + ", minimalHeadroom=" + minimalHeadroom + ", useDps=" + useDps + ")";
    }
}
