/*
 * An immutable holder for five optional session settings: enablement, sampling rate, restart
 * timeout, cache duration and cache update time. Any field may be null. equals, hashCode and
 * toString treat null as an ordinary value, so two instances with the same nulls compare equal and
 * hash alike.
 */
package session;

import kotlin.jvm.internal.Intrinsics;

public final class SessionConfigs {
    /**
     * The fields are declared in a different order from the constructor parameters. equals,
     * hashCode and toString all follow the constructor order.
     */
    public final Integer cacheDuration;
    public final Long cacheUpdatedTime;
    public final Boolean sessionEnabled;
    public final Integer sessionRestartTimeout;
    public final Double sessionSamplingRate;

    public SessionConfigs(Boolean sessionEnabled, Double sessionSamplingRate, Integer sessionRestartTimeout, Integer cacheDuration, Long cacheUpdatedTime) {
        this.sessionEnabled = sessionEnabled;
        this.sessionSamplingRate = sessionSamplingRate;
        this.sessionRestartTimeout = sessionRestartTimeout;
        this.cacheDuration = cacheDuration;
        this.cacheUpdatedTime = cacheUpdatedTime;
    }

    public final Integer getCacheDuration() {
        return this.cacheDuration;
    }

    public final Long getCacheUpdatedTime() {
        return this.cacheUpdatedTime;
    }

    public final Boolean getSessionEnabled() {
        return this.sessionEnabled;
    }

    public final Integer getSessionRestartTimeout() {
        return this.sessionRestartTimeout;
    }

    public final Double getSessionSamplingRate() {
        return this.sessionSamplingRate;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SessionConfigs)) {
            return false;
        }
        SessionConfigs sessionConfigs = (SessionConfigs) obj;
        // Compares all five fields null-safely in constructor order. A field that is null here
        // matches only a null field in the other instance.
        return Intrinsics.areEqual(this.sessionEnabled, sessionConfigs.sessionEnabled) && Intrinsics.areEqual(this.sessionSamplingRate, sessionConfigs.sessionSamplingRate) && Intrinsics.areEqual(this.sessionRestartTimeout, sessionConfigs.sessionRestartTimeout) && Intrinsics.areEqual(this.cacheDuration, sessionConfigs.cacheDuration) && Intrinsics.areEqual(this.cacheUpdatedTime, sessionConfigs.cacheUpdatedTime);
    }

    @Override
    public int hashCode() {
        Boolean enabled = this.sessionEnabled;
        int updatedTimeHash = 0;
        // A 31-multiplier fold in which null counts as 0. Example: sessionEnabled true (hash 1231)
        // with the rest null gives 1231*31 = 38161, then three more multiplications by 31 give
        // 1136854351, and adding 0 for the time leaves that value.
        int hashCode = (enabled == null ? 0 : enabled.hashCode()) * 31;
        Double samplingRate = this.sessionSamplingRate;
        int hashCode2 = (hashCode + (samplingRate == null ? 0 : samplingRate.hashCode())) * 31;
        Integer restartTimeout = this.sessionRestartTimeout;
        int hashCode3 = (hashCode2 + (restartTimeout == null ? 0 : restartTimeout.hashCode())) * 31;
        Integer duration = this.cacheDuration;
        int hashCode4 = (hashCode3 + (duration == null ? 0 : duration.hashCode())) * 31;
        Long updatedTime = this.cacheUpdatedTime;
        if (updatedTime != null) {
            updatedTimeHash = updatedTime.hashCode();
        }
        // There is no multiplication after the last field. With large field hashes the int
        // arithmetic can overflow and wrap, which a hashCode tolerates.
        return hashCode4 + updatedTimeHash;
    }

    @Override
    public String toString() {
        Boolean enabled = this.sessionEnabled;
        Double samplingRate = this.sessionSamplingRate;
        Integer restartTimeout = this.sessionRestartTimeout;
        Integer duration = this.cacheDuration;
        Long updatedTime = this.cacheUpdatedTime;
        // Nulls print as the word null, so toString works when some settings are missing.
        return "SessionConfigs(sessionEnabled=" + enabled + ", sessionSamplingRate=" + samplingRate + ", sessionRestartTimeout=" + restartTimeout + ", cacheDuration=" + duration + ", cacheUpdatedTime=" + updatedTime + ")";
    }
}
