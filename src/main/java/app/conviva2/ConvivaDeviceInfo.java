/*
 * Holds one snapshot of device, stream and app attributes in fourteen fields that are set once in
 * the constructor. The constructor and copy reject null for every String field except boxType.
 * copy builds a fresh instance from its arguments, and copy$default uses a bit mask to choose,
 * field by field, between the current value and the argument. equals, hashCode and toString walk
 * all fourteen values in the constructor's parameter order, not the alphabetical order of the
 * field declarations, so two instances built from the same values compare and hash alike.
 */
package app.conviva2;

import kotlin.jvm.internal.Intrinsics;
/**
 * Immutable value object. boxType is the only field not passed to Intrinsics.checkNotNullParameter here or in copy, and the
 * only one that hashCode guards against null.
 */
public final class ConvivaDeviceInfo {
    public final String affiliate;
    public final String appVersion;
    public final String assetName;
    public final String boxType;
    public final String customerType;
    public final String cvp;
    public final String deviceDRMSecurityLevel;
    public final String environment;
    public final boolean isSkoOptedIn;
    public final String networkType;
    public final String playbackDRMSecurityLevel;
    public final String streamType;
    public final String streamUrl;
    public final String viewerId;

    /**
     * All twelve checks run before any field is assigned, so a null in any checked parameter
     * throws before the object exists, and the error names the parameter by the string passed with
     * it. boxType may be null, and the boolean isSkoOptedIn needs no check.
     */
    public ConvivaDeviceInfo(String viewerId, String streamUrl, String streamType, String appVersion, String networkType, String affiliate, String boxType, String assetName, String customerType, boolean isSkoOptedIn, String deviceDRMSecurityLevel, String playbackDRMSecurityLevel, String cvp, String environment) {
        Intrinsics.checkNotNullParameter(viewerId, "viewerId");
        Intrinsics.checkNotNullParameter(streamUrl, "streamUrl");
        Intrinsics.checkNotNullParameter(streamType, "streamType");
        Intrinsics.checkNotNullParameter(appVersion, "appVersion");
        Intrinsics.checkNotNullParameter(networkType, "networkType");
        Intrinsics.checkNotNullParameter(affiliate, "affiliate");
        Intrinsics.checkNotNullParameter(assetName, "assetName");
        Intrinsics.checkNotNullParameter(customerType, "customerType");
        Intrinsics.checkNotNullParameter(deviceDRMSecurityLevel, "deviceDRMSecurityLevel");
        Intrinsics.checkNotNullParameter(playbackDRMSecurityLevel, "playbackDRMSecurityLevel");
        Intrinsics.checkNotNullParameter(cvp, "cvp");
        Intrinsics.checkNotNullParameter(environment, "environment");
        this.viewerId = viewerId;
        this.streamUrl = streamUrl;
        this.streamType = streamType;
        this.appVersion = appVersion;
        this.networkType = networkType;
        this.affiliate = affiliate;
        this.boxType = boxType;
        this.assetName = assetName;
        this.customerType = customerType;
        this.isSkoOptedIn = isSkoOptedIn;
        this.deviceDRMSecurityLevel = deviceDRMSecurityLevel;
        this.playbackDRMSecurityLevel = playbackDRMSecurityLevel;
        this.cvp = cvp;
        this.environment = environment;
    }

    /**
     * Repeats the constructor's null checks before delegating to it, so the same null rule holds
     * whether a caller builds an instance or copies one. It always returns a new instance and
     * leaves this one unchanged.
     */
    public final ConvivaDeviceInfo copy(String viewerId, String streamUrl, String streamType, String appVersion, String networkType, String affiliate, String boxType, String assetName, String customerType, boolean isSkoOptedIn, String deviceDRMSecurityLevel, String playbackDRMSecurityLevel, String cvp, String environment) {
        Intrinsics.checkNotNullParameter(viewerId, "viewerId");
        Intrinsics.checkNotNullParameter(streamUrl, "streamUrl");
        Intrinsics.checkNotNullParameter(streamType, "streamType");
        Intrinsics.checkNotNullParameter(appVersion, "appVersion");
        Intrinsics.checkNotNullParameter(networkType, "networkType");
        Intrinsics.checkNotNullParameter(affiliate, "affiliate");
        Intrinsics.checkNotNullParameter(assetName, "assetName");
        Intrinsics.checkNotNullParameter(customerType, "customerType");
        Intrinsics.checkNotNullParameter(deviceDRMSecurityLevel, "deviceDRMSecurityLevel");
        Intrinsics.checkNotNullParameter(playbackDRMSecurityLevel, "playbackDRMSecurityLevel");
        Intrinsics.checkNotNullParameter(cvp, "cvp");
        Intrinsics.checkNotNullParameter(environment, "environment");
        return new ConvivaDeviceInfo(viewerId, streamUrl, streamType, appVersion, networkType, affiliate, boxType, assetName, customerType, isSkoOptedIn, deviceDRMSecurityLevel, playbackDRMSecurityLevel, cvp, environment);
    }

    // Each set bit in the mask keeps the current value of the matching field.
    public static ConvivaDeviceInfo copy$default(ConvivaDeviceInfo convivaDeviceInfo, String viewerId, String streamUrl, String streamType, String appVersion, String networkType, String affiliate, String boxType, String assetName, String customerType, boolean isSkoOptedIn, String deviceDRMSecurityLevel, String playbackDRMSecurityLevel, String cvp, String environment, int mask, Object marker) {
        // Example: mask 3 (bits 1 and 2) keeps viewerId and streamUrl from convivaDeviceInfo and
        // takes the other twelve values from the arguments. Mask 16383, with all fourteen bits
        // set, yields a copy equal to the original. marker is never read. The chosen values still
        // pass through copy, so a null in a checked argument throws unless that field's bit is
        // set.
        return convivaDeviceInfo.copy((mask & 1) != 0 ? convivaDeviceInfo.viewerId : viewerId, (mask & 2) != 0 ? convivaDeviceInfo.streamUrl : streamUrl, (mask & 4) != 0 ? convivaDeviceInfo.streamType : streamType, (mask & 8) != 0 ? convivaDeviceInfo.appVersion : appVersion, (mask & 16) != 0 ? convivaDeviceInfo.networkType : networkType, (mask & 32) != 0 ? convivaDeviceInfo.affiliate : affiliate, (mask & 64) != 0 ? convivaDeviceInfo.boxType : boxType, (mask & 128) != 0 ? convivaDeviceInfo.assetName : assetName, (mask & 256) != 0 ? convivaDeviceInfo.customerType : customerType, (mask & 512) != 0 ? convivaDeviceInfo.isSkoOptedIn : isSkoOptedIn, (mask & 1024) != 0 ? convivaDeviceInfo.deviceDRMSecurityLevel : deviceDRMSecurityLevel, (mask & 2048) != 0 ? convivaDeviceInfo.playbackDRMSecurityLevel : playbackDRMSecurityLevel, (mask & 4096) != 0 ? convivaDeviceInfo.cvp : cvp, (mask & 8192) != 0 ? convivaDeviceInfo.environment : environment);
    }

    public final String getViewerId() {
        return this.viewerId;
    }

    public final String getStreamUrl() {
        return this.streamUrl;
    }

    public final String getStreamType() {
        return this.streamType;
    }

    public final String getAppVersion() {
        return this.appVersion;
    }

    public final String getNetworkType() {
        return this.networkType;
    }

    public final String getAffiliate() {
        return this.affiliate;
    }

    public final String getBoxType() {
        return this.boxType;
    }

    public final String getAssetName() {
        return this.assetName;
    }

    public final String getCustomerType() {
        return this.customerType;
    }

    public final boolean isSkoOptedIn() {
        return this.isSkoOptedIn;
    }

    public final String getDeviceDRMSecurityLevel() {
        return this.deviceDRMSecurityLevel;
    }

    public final String getPlaybackDRMSecurityLevel() {
        return this.playbackDRMSecurityLevel;
    }

    public final String getCvp() {
        return this.cvp;
    }

    public final String getEnvironment() {
        return this.environment;
    }

    /**
     * Lists the values in constructor parameter order. A null boxType is printed as the text null
     * by string concatenation.
     */
    public String toString() {
        String viewerId = this.viewerId;
        String streamUrl = this.streamUrl;
        String streamType = this.streamType;
        String appVersion = this.appVersion;
        String networkType = this.networkType;
        String affiliate = this.affiliate;
        return "ConvivaDeviceInfo(viewerId=" + viewerId + ", streamUrl=" + streamUrl + ", streamType=" + streamType + ", appVersion=" + appVersion + ", networkType=" + networkType + ", affiliate=" + affiliate + ", boxType=" + this.boxType + ", assetName=" + this.assetName + ", customerType=" + this.customerType + ", isSkoOptedIn=" + this.isSkoOptedIn + ", deviceDRMSecurityLevel=" + this.deviceDRMSecurityLevel + ", playbackDRMSecurityLevel=" + this.playbackDRMSecurityLevel + ", cvp=" + this.cvp + ", environment=" + this.environment + ")";
    }

    public int hashCode() {
        // Uses the usual 31-multiplier chain: each step multiplies the running total by 31 and
        // adds the next field's hash, and int overflow simply wraps. For two fields a and b the
        // chain gives a.hashCode()*31 + b.hashCode(). The first six fields are folded here and the
        // total is already multiplied for the seventh.
        int hashCode = ((((((((((this.viewerId.hashCode() * 31) + this.streamUrl.hashCode()) * 31) + this.streamType.hashCode()) * 31) + this.appVersion.hashCode()) * 31) + this.networkType.hashCode()) * 31) + this.affiliate.hashCode()) * 31;
        String boxType = this.boxType;
        // A null boxType adds 0, so it collides with any boxType whose hashCode is 0, but equals
        // still tells them apart. isSkoOptedIn adds 1 when true and 0 when false.
        return ((((((((((((((hashCode + (boxType == null ? 0 : boxType.hashCode())) * 31) + this.assetName.hashCode()) * 31) + this.customerType.hashCode()) * 31) + (this.isSkoOptedIn ? 1 : 0)) * 31) + this.deviceDRMSecurityLevel.hashCode()) * 31) + this.playbackDRMSecurityLevel.hashCode()) * 31) + this.cvp.hashCode()) * 31) + this.environment.hashCode();
    }

    /**
     * Returns true at once for the same reference, and false for any other type or for null, since
     * instanceof is false for null. It then compares fields in the same order hashCode uses.
     * Intrinsics.areEqual treats two nulls as equal, which can only matter for boxType because
     * every other String is checked non-null on construction.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ConvivaDeviceInfo)) {
            return false;
        }
        ConvivaDeviceInfo convivaDeviceInfo = (ConvivaDeviceInfo) obj;
        return Intrinsics.areEqual(this.viewerId, convivaDeviceInfo.viewerId) && Intrinsics.areEqual(this.streamUrl, convivaDeviceInfo.streamUrl) && Intrinsics.areEqual(this.streamType, convivaDeviceInfo.streamType) && Intrinsics.areEqual(this.appVersion, convivaDeviceInfo.appVersion) && Intrinsics.areEqual(this.networkType, convivaDeviceInfo.networkType) && Intrinsics.areEqual(this.affiliate, convivaDeviceInfo.affiliate) && Intrinsics.areEqual(this.boxType, convivaDeviceInfo.boxType) && Intrinsics.areEqual(this.assetName, convivaDeviceInfo.assetName) && Intrinsics.areEqual(this.customerType, convivaDeviceInfo.customerType) && this.isSkoOptedIn == convivaDeviceInfo.isSkoOptedIn && Intrinsics.areEqual(this.deviceDRMSecurityLevel, convivaDeviceInfo.deviceDRMSecurityLevel) && Intrinsics.areEqual(this.playbackDRMSecurityLevel, convivaDeviceInfo.playbackDRMSecurityLevel) && Intrinsics.areEqual(this.cvp, convivaDeviceInfo.cvp) && Intrinsics.areEqual(this.environment, convivaDeviceInfo.environment);
    }
}
