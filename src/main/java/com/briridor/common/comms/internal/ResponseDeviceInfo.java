/*
 * Holds one device record as an immutable value with sixteen fields, mapped to JSON keys through
 * the @Json names on its constructor parameters. The constructor rejects null for seven of the
 * string fields, while pushToken, currentAssetCheckDate, externalDeviceId and userCreated may be
 * null. copy, equals, hashCode and toString each cover all sixteen fields in constructor order, so
 * adding or removing a field means updating all of them together.
 */
package com.briridor.common.comms.internal;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

import kotlin.jvm.internal.Intrinsics;

/**
 * generateAdapter = true marks the class for Moshi's code-generated adapter rather than its
 * reflective one.
 */
@JsonClass(generateAdapter = true)
public final class ResponseDeviceInfo {
    public final String clientVersion;
    /**
     * created, lastModified and lastSyncDate are primitive and always hold a value, unlike
     * userCreated, which is boxed and may be null.
     */
    public final long created;
    /**
     * Its JSON key is "currentAssetCheckDate" exactly as written, unlike the snake_case keys of
     * the other fields.
     */
    public final String currentAssetCheckDate;
    public final String deviceId;
    public final String deviceModel;
    public final String deviceVersion;
    public final boolean downloadEnabled;
    public final String externalDeviceId;
    public final long lastModified;
    public final long lastSyncDate;
    public final String nickName;
    public final String protocolVersion;
    public final String pushToken;
    public final boolean remoteWipe;
    public final String sdkType;
    public final Long userCreated;

    /**
     * copy passes its arguments in this same positional order. Swapping two parameters of the same
     * type, such as two of the three longs, would still compile but mix up the values.
     */
    public ResponseDeviceInfo(@Json(name = "device_id") String deviceId, @Json(name = "nick_name") String nickName, @Json(name = "protocol_version") String protocolVersion,
            @Json(name = "client_version") String clientVersion, @Json(name = "sdk_type") String sdkType, @Json(name = "device_model") String deviceModel,
            @Json(name = "device_version") String deviceVersion, @Json(name = "download_enabled") boolean downloadEnabled, @Json(name = "remote_wipe") boolean remoteWipe,
            @Json(name = "last_sync_date") long lastSyncDate, @Json(name = "last_modified") long lastModified, @Json(name = "created") long created,
            @Json(name = "push_token") String pushToken, @Json(name = "currentAssetCheckDate") String currentAssetCheckDate,
            @Json(name = "external_device_id") String externalDeviceId, @Json(name = "user_created") Long userCreated) {
        // The null checks run before any field is assigned, so a null in any checked string fails
        // the whole construction and no partial object escapes.
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        Intrinsics.checkNotNullParameter(nickName, "nickName");
        Intrinsics.checkNotNullParameter(protocolVersion, "protocolVersion");
        Intrinsics.checkNotNullParameter(clientVersion, "clientVersion");
        Intrinsics.checkNotNullParameter(sdkType, "sdkType");
        Intrinsics.checkNotNullParameter(deviceModel, "deviceModel");
        Intrinsics.checkNotNullParameter(deviceVersion, "deviceVersion");
        this.deviceId = deviceId;
        this.nickName = nickName;
        this.protocolVersion = protocolVersion;
        this.clientVersion = clientVersion;
        this.sdkType = sdkType;
        this.deviceModel = deviceModel;
        this.deviceVersion = deviceVersion;
        this.downloadEnabled = downloadEnabled;
        this.remoteWipe = remoteWipe;
        this.lastSyncDate = lastSyncDate;
        this.lastModified = lastModified;
        this.created = created;
        this.pushToken = pushToken;
        this.currentAssetCheckDate = currentAssetCheckDate;
        this.externalDeviceId = externalDeviceId;
        this.userCreated = userCreated;
    }

    public final long getCreated() {
        return this.created;
    }

    public final String getClientVersion() {
        return this.clientVersion;
    }

    public final String getCurrentAssetCheckDate() {
        return this.currentAssetCheckDate;
    }

    public final String getDeviceId() {
        return this.deviceId;
    }

    public final String getDeviceModel() {
        return this.deviceModel;
    }

    public final String getDeviceVersion() {
        return this.deviceVersion;
    }

    public final boolean getDownloadEnabled() {
        return this.downloadEnabled;
    }

    public final String getExternalDeviceId() {
        return this.externalDeviceId;
    }

    public final long getLastModified() {
        return this.lastModified;
    }

    public final long getLastSyncDate() {
        return this.lastSyncDate;
    }

    public final String getNickName() {
        return this.nickName;
    }

    public final String getProtocolVersion() {
        return this.protocolVersion;
    }

    public final String getPushToken() {
        return this.pushToken;
    }

    public final boolean getRemoteWipe() {
        return this.remoteWipe;
    }

    public final String getSdkType() {
        return this.sdkType;
    }

    /**
     * Boxed, so callers must handle null, unlike the primitive timestamp getters.
     */
    public final Long getUserCreated() {
        return this.userCreated;
    }

    /**
     * Builds a fresh instance from all sixteen arguments and takes no defaults from this one, so
     * callers must pass every current value they want to keep. These checks repeat the
     * constructor's, so a null fails here first.
     */
    public final ResponseDeviceInfo copy(@Json(name = "device_id") String deviceId, @Json(name = "nick_name") String nickName, @Json(name = "protocol_version") String protocolVersion, @Json(name = "client_version") String clientVersion, @Json(name = "sdk_type") String sdkType, @Json(name = "device_model") String deviceModel, @Json(name = "device_version") String deviceVersion, @Json(name = "download_enabled") boolean downloadEnabled, @Json(name = "remote_wipe") boolean remoteWipe, @Json(name = "last_sync_date") long lastSyncDate, @Json(name = "last_modified") long lastModified, @Json(name = "created") long created, @Json(name = "push_token") String pushToken, @Json(name = "currentAssetCheckDate") String currentAssetCheckDate, @Json(name = "external_device_id") String externalDeviceId, @Json(name = "user_created") Long userCreated) {
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        Intrinsics.checkNotNullParameter(nickName, "nickName");
        Intrinsics.checkNotNullParameter(protocolVersion, "protocolVersion");
        Intrinsics.checkNotNullParameter(clientVersion, "clientVersion");
        Intrinsics.checkNotNullParameter(sdkType, "sdkType");
        Intrinsics.checkNotNullParameter(deviceModel, "deviceModel");
        Intrinsics.checkNotNullParameter(deviceVersion, "deviceVersion");
        return new ResponseDeviceInfo(deviceId, nickName, protocolVersion, clientVersion, sdkType, deviceModel, deviceVersion, downloadEnabled, remoteWipe, lastSyncDate, lastModified, created, pushToken, currentAssetCheckDate, externalDeviceId, userCreated);
    }

    @Override
    public boolean equals(Object other) {
        // Returns early when both references are the same object; the instanceof test below also
        // returns false for null.
        if (this == other) {
            return true;
        }
        if (!(other instanceof ResponseDeviceInfo)) {
            return false;
        }
        ResponseDeviceInfo responseDeviceInfo = (ResponseDeviceInfo) other;
        // Compares all sixteen fields. Intrinsics.areEqual treats two nulls as equal and calls
        // equals otherwise, so the nullable fields need no separate check.
        if (!Intrinsics.areEqual(this.deviceId, responseDeviceInfo.deviceId) || !Intrinsics.areEqual(this.nickName, responseDeviceInfo.nickName) || !Intrinsics.areEqual(this.protocolVersion, responseDeviceInfo.protocolVersion) || !Intrinsics.areEqual(this.clientVersion, responseDeviceInfo.clientVersion) || !Intrinsics.areEqual(this.sdkType, responseDeviceInfo.sdkType) || !Intrinsics.areEqual(this.deviceModel, responseDeviceInfo.deviceModel) || !Intrinsics.areEqual(this.deviceVersion, responseDeviceInfo.deviceVersion) || this.downloadEnabled != responseDeviceInfo.downloadEnabled || this.remoteWipe != responseDeviceInfo.remoteWipe || this.lastSyncDate != responseDeviceInfo.lastSyncDate || this.lastModified != responseDeviceInfo.lastModified || this.created != responseDeviceInfo.created || !Intrinsics.areEqual(this.pushToken, responseDeviceInfo.pushToken) || !Intrinsics.areEqual(this.currentAssetCheckDate, responseDeviceInfo.currentAssetCheckDate) || !Intrinsics.areEqual(this.externalDeviceId, responseDeviceInfo.externalDeviceId) || !Intrinsics.areEqual(this.userCreated, responseDeviceInfo.userCreated)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Builds the usual multiply-by-31 chain over the fields in constructor order. The seven
        // checked strings are hashed directly because they cannot be null.
        int hashCode = ((((((((((this.deviceId.hashCode() * 31) + this.nickName.hashCode()) * 31) + this.protocolVersion.hashCode()) * 31) + this.clientVersion.hashCode()) * 31) + this.sdkType.hashCode()) * 31) + this.deviceModel.hashCode()) * 31;
        int deviceVersionHash = this.deviceVersion.hashCode();
        // A true flag contributes 1 and false contributes 0 before the next multiplication.
        int downloadEnabledHash = this.downloadEnabled ? 1 : 0;
        int withDownloadEnabled = (((hashCode + deviceVersionHash) * 31) + downloadEnabledHash) * 31;
        int remoteWipeHash = this.remoteWipe ? 1 : 0;
        // Long.hashCode XORs the high and low 32 bits. For lastSyncDate = 5 it gives 5, and for
        // 4294967296 (only bit 32 set) it gives 1.
        int withDates = (((((((withDownloadEnabled + remoteWipeHash) * 31) + Long.hashCode(this.lastSyncDate)) * 31) + Long.hashCode(this.lastModified)) * 31) + Long.hashCode(this.created)) * 31;
        String pushToken = this.pushToken;
        // A null field adds 0, so the hash agrees with equals treating two nulls as equal.
        int withPushToken = (withDates + (pushToken == null ? 0 : pushToken.hashCode())) * 31;
        String currentAssetCheckDate = this.currentAssetCheckDate;
        int withCheckDate = (withPushToken + (currentAssetCheckDate == null ? 0 : currentAssetCheckDate.hashCode())) * 31;
        String externalDeviceId = this.externalDeviceId;
        int withExternalId = (withCheckDate + (externalDeviceId == null ? 0 : externalDeviceId.hashCode())) * 31;
        Long userCreated = this.userCreated;
        // Overflow during the chain wraps around silently and does not affect consistency with
        // equals.
        return withExternalId + (userCreated != null ? userCreated.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Prints every field in constructor order; null fields appear as the text null.
        return "ResponseDeviceInfo(deviceId=" + this.deviceId + ", nickName=" + this.nickName + ", protocolVersion=" + this.protocolVersion + ", clientVersion=" + this.clientVersion + ", sdkType=" + this.sdkType + ", deviceModel=" + this.deviceModel + ", deviceVersion=" + this.deviceVersion + ", downloadEnabled=" + this.downloadEnabled + ", remoteWipe=" + this.remoteWipe + ", lastSyncDate=" + this.lastSyncDate + ", lastModified=" + this.lastModified + ", created=" + this.created + ", pushToken=" + this.pushToken + ", currentAssetCheckDate=" + this.currentAssetCheckDate + ", externalDeviceId=" + this.externalDeviceId + ", userCreated=" + this.userCreated + ')';
    }
}
