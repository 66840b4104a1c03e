/*
 * Holds one parsed reply of a defaults sync. Four values must be present: a response header,
 * device information, a license key and a license signature. Alongside them come nullable limits,
 * expiry values, flags, and playback and event settings. An instance cannot change once built, and
 * both the constructor and copy reject a null for any of the four required values. Moshi reaches
 * DefaultsSyncResponseJsonAdapter through the JsonClass annotation, and that adapter calls the
 * constructor after reading a JSON object. equals, hashCode and toString each walk all 26 fields
 * in constructor order.
 */
package com.briridor.common.comms.data;

import com.briridor.common.comms.internal.ResponseDeviceInfo;
import com.briridor.common.comms.internal.ResponseHeader;

import java.util.List;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

import kotlin.jvm.internal.Intrinsics;

@JsonClass(generateAdapter = true)
public final class DefaultsSyncResponse {
     /**
      * The 26 parameters are all reference types, so an absent optional key arrives as null rather
      * than 0 or false. Readers must therefore null-check before unboxing. The adapter passes
      * arguments strictly by position in this order.
      */
     public DefaultsSyncResponse(@Json(name = "response_header") ResponseHeader header, @Json(name = "device_information") ResponseDeviceInfo deviceInfo, 
                                   @Json(name = "delete_asset") List<String> deletedAssetUuids, @Json(name = "usedMddQuota") Long usedMddQuota,
                                   @Json(name = "mca") Long maxCopiesAsset,
                                   @Json(name = "mdd")  Long maxDownloadDevices,
                                   @Json(name = "mpd") Long maxDownloads,
                                   @Json(name = "mda") Long maxDownloadsAccount,
                                   @Json(name = "mad") Long maxAssetDownload,
                                   @Json(name = "moff") Long maxOfflineTime,
                                   @Json(name = "ead") Long expireAferDownload,
                                   @Json(name = "eap") Long expireAfterPlay,
                                   @Json(name = "rpq") Boolean requestPermissionOnQueue,
                                   @Json(name = "app_launch_frequency") Integer appLaunchFrequency, 
                                   @Json(name = "license_key")String licenseKey,
                                   @Json(name = "license_signature")String licenseSignature,
                                   @Json(name = "playback_metrics_collection_opt_out")Boolean playMetricsCollectOptOut,
                                   @Json(name = "play_assure_ab_playback_percentage")Double playAssureABPlaybackPct,
                                   @Json(name = "play_assure_processing_mode")Integer playAssureProcessingMode,
                                   @Json(name = "play_assure_lookahead_maximum_segment_download_count")Integer playAssureLookaheadMaxSegmentCount,
                                   @Json(name = "play_assure_lookahead_backup_level")Integer playAssureLookaheadBackupLevel,
                                   @Json(name = "play_assure_player_backup_level") Integer playAssurePlayerBackupLevel,
                                   @Json(name = "cached") Boolean cached,
                                   @Json(name = "remote_wipe") Boolean remoteWipe,
                                   @Json(name = "event_max_defer") Integer eventMaxDefer,
                                   @Json(name = "event_max_buffer") Integer eventMaxBuffer) {
        // The four checks run before any field is assigned, so a null here throws and no partly
        // built object exists. These four fields are the only ones that hashCode dereferences
        // without a null test.
        Intrinsics.checkNotNullParameter(header, "header");
        Intrinsics.checkNotNullParameter(deviceInfo, "deviceInfo");
        Intrinsics.checkNotNullParameter(licenseKey, "licenseKey");
        Intrinsics.checkNotNullParameter(licenseSignature, "licenseSignature");
        this.header = header;
        this.deviceInfo = deviceInfo;
        // The list is stored as passed, so this object shares the caller's list object. A null
        // list is kept as null, which is distinct from an empty list.
        this.deletedAssetUuids = deletedAssetUuids;
        this.usedMddQuota = usedMddQuota;
        this.maxCopiesAsset = maxCopiesAsset;
        this.maxDownloadDevices = maxDownloadDevices;
        this.maxDownloads = maxDownloads;
        this.maxDownloadsAccount = maxDownloadsAccount;
        this.maxAssetDownload = maxAssetDownload;
        this.maxOfflineTime = maxOfflineTime;
        this.expireAferDownload = expireAferDownload;
        this.expireAfterPlay = expireAfterPlay;
        this.requestPermissionOnQueue = requestPermissionOnQueue;
        this.appLaunchFrequency = appLaunchFrequency;
        this.licenseKey = licenseKey;
        this.licenseSignature = licenseSignature;
        this.playMetricsCollectOptOut = playMetricsCollectOptOut;
        this.playAssureABPlaybackPct = playAssureABPlaybackPct;
        this.playAssureProcessingMode = playAssureProcessingMode;
        this.playAssureLookaheadMaxSegmentCount = playAssureLookaheadMaxSegmentCount;
        this.playAssureLookaheadBackupLevel = playAssureLookaheadBackupLevel;
        this.playAssurePlayerBackupLevel = playAssurePlayerBackupLevel;
        this.cached = cached;
        this.remoteWipe = remoteWipe;
        this.eventMaxDefer = eventMaxDefer;
        this.eventMaxBuffer = eventMaxBuffer;
    }

    /**
     * Each field is public final and set once in the constructor. The getters below return the
     * same references, so direct reads and getter calls always agree.
     */
    public final ResponseHeader header;
    public final ResponseDeviceInfo deviceInfo;
    public final List<String> deletedAssetUuids;
    /**
     * From here on, every field except licenseKey and licenseSignature may be null. Null means the
     * key was absent from the reply or its value was read as null.
     */
    public final Long usedMddQuota;
    public final Long maxCopiesAsset;
    public final Long maxDownloadDevices;
    public final Long maxDownloads;
    public final Long maxDownloadsAccount;
    public final Long maxAssetDownload;
    public final Long maxOfflineTime;
    public final Long expireAferDownload;
    public final Long expireAfterPlay;
    public final Boolean requestPermissionOnQueue;
    public final Integer appLaunchFrequency;
    public final String licenseKey;
    public final String licenseSignature;
    public final Boolean playMetricsCollectOptOut;
    /**
     * This is the only Double field. equals and hashCode treat it through Double.equals and
     * Double.hashCode, so NaN equals NaN while 0.0 and -0.0 count as different.
     */
    public final Double playAssureABPlaybackPct;
    public final Integer playAssureProcessingMode;
    public final Integer playAssureLookaheadMaxSegmentCount;
    public final Integer playAssureLookaheadBackupLevel;
    public final Integer playAssurePlayerBackupLevel;
    public final Boolean cached;
    public final Boolean remoteWipe;
    public final Integer eventMaxDefer;
    public final Integer eventMaxBuffer;

    /**
     * The getters return stored references unchanged. The adapter's toJson reads every field
     * through these getters, not through the public fields.
     */
    public final ResponseHeader getHeader() {
         return this.header;
    }


    public final ResponseDeviceInfo getDeviceInfo() {
         return this.deviceInfo;
    }


    /**
     * Returns the shared list or null. A caller that must tell an empty list from an absent key
     * has to test for null first.
     */
    public final List<String> getDeletedAssetUuids() {
         return this.deletedAssetUuids;
    }


    public final Long getUsedMddQuota() {
         return this.usedMddQuota;
    }


    public final Long getMaxCopiesAsset() {
         return this.maxCopiesAsset;
    }


    public final Long getMaxDownloadDevices() {
         return this.maxDownloadDevices;
    }


    public final Long getMaxDownloads() {
         return this.maxDownloads;
    }


    public final Long getMaxDownloadsAccount() {
         return this.maxDownloadsAccount;
    }


    public final Long getMaxAssetDownload() {
         return this.maxAssetDownload;
    }


    public final Long getMaxOfflineTime() {
         return this.maxOfflineTime;
    }


    public final Long getExpireAferDownload() {
         return this.expireAferDownload;
    }


    public final Long getExpireAfterPlay() {
         return this.expireAfterPlay;
    }


    public final Boolean getRequestPermissionOnQueue() {
         return this.requestPermissionOnQueue;
    }


    public final Integer getAppLaunchFrequency() {
        return this.appLaunchFrequency;
    }

    public final String getLicenseKey() {
        return this.licenseKey;
    }

    public final String getLicenseSignature() {
        return this.licenseSignature;
    }

    public final Boolean getPlayMetricsCollectOptOut() {
        return this.playMetricsCollectOptOut;
    }

    public final Double getPlayAssureABPlaybackPct() {
        return this.playAssureABPlaybackPct;
    }

    public final Integer getPlayAssureProcessingMode() {
        return this.playAssureProcessingMode;
    }

    public final Integer getPlayAssureLookaheadMaxSegmentCount() {
        return this.playAssureLookaheadMaxSegmentCount;
    }

    public final Integer getPlayAssureLookaheadBackupLevel() {
        return this.playAssureLookaheadBackupLevel;
    }

    public final Integer getPlayAssurePlayerBackupLevel() {
        return this.playAssurePlayerBackupLevel;
    }

    public final Boolean getCached() {
        return this.cached;
    }

    public final Boolean getRemoteWipe() {
        return this.remoteWipe;
    }

    public final Integer getEventMaxDefer() {
        return this.eventMaxDefer;
    }

    public final Integer getEventMaxBuffer() {
        return this.eventMaxBuffer;
    }

    public final DefaultsSyncResponse copy(@Json(name = "response_header") ResponseHeader header, @Json(name = "device_information") ResponseDeviceInfo
                 deviceInfo, @Json(name = "delete_asset") List<String> deletedAssetUuids, @Json(name = "usedMddQuota") Long usedMddQuota,
                                               @Json(name = "mca") Long maxCopiesAsset, @Json(name = "mdd") Long maxDownloadDevices,
                                               @Json(name = "mpd") Long maxDownloads,
                                               @Json(name = "mda") Long maxDownloadsAccount, @Json(name = "mad") Long maxAssetDownload,
                                               @Json(name = "moff") Long maxOfflineTime, @Json(name = "ead") Long expireAferDownload,
                                               @Json(name = "eap") Long expireAfterPlay,
                                               @Json(name = "rpq") Boolean requestPermissionOnQueue, @Json(name = "app_launch_frequency")
                                               Integer appLaunchFrequency, @Json(name = "license_key") String licenseKey, @Json
                                               (name = "license_signature") String licenseSignature,
                                               @Json(name = "playback_metrics_collection_opt_out") Boolean playMetricsCollectOptOut,
                                               @Json(name = "play_assure_ab_playback_percentage")Double playAssureABPlaybackPct,
                                               @Json(name = "play_assure_processing_mode")Integer playAssureProcessingMode,
                                               @Json(name = "play_assure_lookahead_maximum_segment_download_count")Integer playAssureLookaheadMaxSegmentCount,
                                               @Json(name = "play_assure_lookahead_backup_level")Integer playAssureLookaheadBackupLevel,
                                               @Json(name = "play_assure_player_backup_level") Integer playAssurePlayerBackupLevel,
                                               @Json(name = "cached") Boolean cached,
                                               @Json(name = "remote_wipe") Boolean remoteWipe,
                                               @Json(name = "event_max_defer") Integer eventMaxDefer,
                                               @Json(name = "event_max_buffer") Integer eventMaxBuffer) {
        // These are the same four checks as in the constructor, so a null required argument fails
        // before construction; the constructor then checks again.
        Intrinsics.checkNotNullParameter(header, "header");
        Intrinsics.checkNotNullParameter(deviceInfo, "deviceInfo");
        Intrinsics.checkNotNullParameter(licenseKey, "licenseKey");
        Intrinsics.checkNotNullParameter(licenseSignature, "licenseSignature");
        // Arguments are passed by position, and nine Long parameters sit side by side, from
        // usedMddQuota through expireAfterPlay. Swapping two of them would still compile but would
        // put values in the wrong fields.
        return new DefaultsSyncResponse(header, deviceInfo, deletedAssetUuids, usedMddQuota, maxCopiesAsset, maxDownloadDevices, maxDownloads,
                maxDownloadsAccount, maxAssetDownload, maxOfflineTime, expireAferDownload, expireAfterPlay, requestPermissionOnQueue,
                appLaunchFrequency, licenseKey, licenseSignature, playMetricsCollectOptOut, playAssureABPlaybackPct, playAssureProcessingMode,
                playAssureLookaheadMaxSegmentCount, playAssureLookaheadBackupLevel, playAssurePlayerBackupLevel, cached, remoteWipe, eventMaxDefer,
                eventMaxBuffer);
    }


    @Override
    public String toString() {
        // Prints every field as name=value in constructor order. String concatenation renders a
        // null field as "null" and the list through its own toString.
        return "DefaultsSyncResponse(header=" + this.header + ", deviceInfo=" + this.deviceInfo
                    + ", deletedAssetUuids=" + this.deletedAssetUuids + ", usedMddQuota=" + this.usedMddQuota
                    + ", maxCopiesAsset=" + this.maxCopiesAsset + ", maxDownloadDevices=" + this.maxDownloadDevices
                    + ", maxDownloads=" + this.maxDownloads + ", maxDownloadsAccount=" + this.maxDownloadsAccount
                    + ", maxAssetDownload=" + this.maxAssetDownload + ", maxOfflineTime=" + this.maxOfflineTime
                    + ", expireAferDownload=" + this.expireAferDownload + ", expireAfterPlay=" + this.expireAfterPlay
                    + ", requestPermissionOnQueue=" + this.requestPermissionOnQueue + ", appLaunchFrequency=" + this
                    .appLaunchFrequency
                        + ", licenseKey=" + this.licenseKey
                    + ", licenseSignature=" + this.licenseSignature + ", playMetricsCollectOptOut=" + this.playMetricsCollectOptOut
                    + ", playAssureABPlaybackPct=" + this.playAssureABPlaybackPct + ", playAssureProcessingMode=" + this.
            playAssureProcessingMode
                    + ", playAssureLookaheadMaxSegmentCount=" + this.playAssureLookaheadMaxSegmentCount + ", playAssureLookaheadBackupLevel="
                    + this
                    .playAssureLookaheadBackupLevel + ", playAssurePlayerBackupLevel=" + this.playAssurePlayerBackupLevel + ", cached=" + this
                          .cached
                    + ", remoteWipe=" + this.remoteWipe + ", eventMaxDefer=" + this.eventMaxDefer + ", eventMaxBuffer=" + this.eventMaxBuffer + ")"
                          ;
    }


    @Override
    public int hashCode() {
        // Folds all 26 fields in constructor order, multiplying by 31 at each step. header,
        // deviceInfo, licenseKey and licenseSignature are called directly because the constructor
        // guarantees they are non-null. Each nullable field adds 0 when null. int overflow simply
        // wraps.
        int result = this.header.hashCode();
        result = result * 31 + this.deviceInfo.hashCode();
        // Worked example: if header hashes to 1 and deviceInfo to 2, the result is 1*31+2 = 33
        // before this line. A null list then gives 33*31+0 = 1023.
        result = result * 31 + (this.deletedAssetUuids == null ? 0 : this.deletedAssetUuids.hashCode());
        result = result * 31 + (this.usedMddQuota == null ? 0 : this.usedMddQuota.hashCode());
        result = result * 31 + (this.maxCopiesAsset == null ? 0 : this.maxCopiesAsset.hashCode());
        result = result * 31 + (this.maxDownloadDevices == null ? 0 : this.maxDownloadDevices.hashCode());
        result = result * 31 + (this.maxDownloads == null ? 0 : this.maxDownloads.hashCode());
        result = result * 31 + (this.maxDownloadsAccount == null ? 0 : this.maxDownloadsAccount.hashCode());
        result = result * 31 + (this.maxAssetDownload == null ? 0 : this.maxAssetDownload.hashCode());
        result = result * 31 + (this.maxOfflineTime == null ? 0 : this.maxOfflineTime.hashCode());
        result = result * 31 + (this.expireAferDownload == null ? 0 : this.expireAferDownload.hashCode());
        result = result * 31 + (this.expireAfterPlay == null ? 0 : this.expireAfterPlay.hashCode());
        result = result * 31 + (this.requestPermissionOnQueue == null ? 0 : this.requestPermissionOnQueue.hashCode());
        result = result * 31 + (this.appLaunchFrequency == null ? 0 : this.appLaunchFrequency.hashCode());
        // No null test is needed here, since the constructor rejected a null licenseKey.
        // String.hashCode depends only on the characters.
        result = result * 31 + this.licenseKey.hashCode();
        result = result * 31 + this.licenseSignature.hashCode();
        result = result * 31 + (this.playMetricsCollectOptOut == null ? 0 : this.playMetricsCollectOptOut.hashCode());
        // Double.hashCode is derived from the value's bits, matching the Double.equals used in
        // equals, so equal values give equal hashes.
        result = result * 31 + (this.playAssureABPlaybackPct == null ? 0 : this.playAssureABPlaybackPct.hashCode());
        result = result * 31 + (this.playAssureProcessingMode == null ? 0 : this.playAssureProcessingMode.hashCode());
        result = result * 31 + (this.playAssureLookaheadMaxSegmentCount == null ? 0 : this.playAssureLookaheadMaxSegmentCount.hashCode());
        result = result * 31 + (this.playAssureLookaheadBackupLevel == null ? 0 : this.playAssureLookaheadBackupLevel.hashCode());
        result = result * 31 + (this.playAssurePlayerBackupLevel == null ? 0 : this.playAssurePlayerBackupLevel.hashCode());
        result = result * 31 + (this.cached == null ? 0 : this.cached.hashCode());
        result = result * 31 + (this.remoteWipe == null ? 0 : this.remoteWipe.hashCode());
        result = result * 31 + (this.eventMaxDefer == null ? 0 : this.eventMaxDefer.hashCode());
        result = result * 31 + (this.eventMaxBuffer == null ? 0 : this.eventMaxBuffer.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // The same-reference shortcut comes first. Then instanceof rejects null and every other
        // type; since the class is final, only another DefaultsSyncResponse gets past this test.
        if (this == o) return true;
        if (!(o instanceof DefaultsSyncResponse)) return false;
        DefaultsSyncResponse response = (DefaultsSyncResponse) o;
        // Intrinsics.areEqual counts two nulls as equal and otherwise calls equals on the first
        // argument. The method returns false at the first field that differs, checked in
        // constructor order.
        if (!Intrinsics.areEqual(this.header, response.header)) return false;
        if (!Intrinsics.areEqual(this.deviceInfo, response.deviceInfo)) return false;
        // List.equals is order-sensitive, so ["a","b"] and ["b","a"] differ. A null list also
        // differs from an empty one.
        if (!Intrinsics.areEqual(this.deletedAssetUuids, response.deletedAssetUuids)) return false;
        if (!Intrinsics.areEqual(this.usedMddQuota, response.usedMddQuota)) return false;
        if (!Intrinsics.areEqual(this.maxCopiesAsset, response.maxCopiesAsset)) return false;
        if (!Intrinsics.areEqual(this.maxDownloadDevices, response.maxDownloadDevices)) return false;
        if (!Intrinsics.areEqual(this.maxDownloads, response.maxDownloads)) return false;
        if (!Intrinsics.areEqual(this.maxDownloadsAccount, response.maxDownloadsAccount)) return false;
        if (!Intrinsics.areEqual(this.maxAssetDownload, response.maxAssetDownload)) return false;
        if (!Intrinsics.areEqual(this.maxOfflineTime, response.maxOfflineTime)) return false;
        if (!Intrinsics.areEqual(this.expireAferDownload, response.expireAferDownload)) return false;
        if (!Intrinsics.areEqual(this.expireAfterPlay, response.expireAfterPlay)) return false;
        if (!Intrinsics.areEqual(this.requestPermissionOnQueue, response.requestPermissionOnQueue)) return false;
        if (!Intrinsics.areEqual(this.appLaunchFrequency, response.appLaunchFrequency)) return false;
        if (!Intrinsics.areEqual(this.licenseKey, response.licenseKey)) return false;
        if (!Intrinsics.areEqual(this.licenseSignature, response.licenseSignature)) return false;
        if (!Intrinsics.areEqual(this.playMetricsCollectOptOut, response.playMetricsCollectOptOut)) return false;
        if (!Intrinsics.areEqual(this.playAssureABPlaybackPct, response.playAssureABPlaybackPct)) return false;
        if (!Intrinsics.areEqual(this.playAssureProcessingMode, response.playAssureProcessingMode)) return false;
        if (!Intrinsics.areEqual(this.playAssureLookaheadMaxSegmentCount, response.playAssureLookaheadMaxSegmentCount)) return false;
        if (!Intrinsics.areEqual(this.playAssureLookaheadBackupLevel, response.playAssureLookaheadBackupLevel)) return false;
        if (!Intrinsics.areEqual(this.playAssurePlayerBackupLevel, response.playAssurePlayerBackupLevel)) return false;
        if (!Intrinsics.areEqual(this.cached, response.cached)) return false;
        if (!Intrinsics.areEqual(this.remoteWipe, response.remoteWipe)) return false;
        if (!Intrinsics.areEqual(this.eventMaxDefer, response.eventMaxDefer)) return false;
        if (!Intrinsics.areEqual(this.eventMaxBuffer, response.eventMaxBuffer)) return false;
        // Reached only when all 26 pairs match. hashCode draws on exactly these fields, so equal
        // objects hash alike.
        return true;
    }
}
