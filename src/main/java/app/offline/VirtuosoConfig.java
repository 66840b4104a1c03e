/*
 * Immutable value holding the four strings used to set up the download client: backplane URL, app
 * signature, app key and user id. equals, hashCode and toString all cover these same four fields.
 */
package app.offline;

import java.util.Objects;

public final class VirtuosoConfig {

    public final String backplaneUrl;
    public final String appSignature;
    public final String appKey;
    public final String userId;

    public VirtuosoConfig(
        String backplaneUrl,
        String appSignature,
        String appKey,
        String userId) {
        this.backplaneUrl = backplaneUrl;
        this.appSignature = appSignature;
        this.appKey = appKey;
        this.userId = userId;
    }

    public final String getAppKey() {
        return appKey;
    }

    public final String getAppSignature() {
        return appSignature;
    }

    public final String getBackplaneUrl() {
        return backplaneUrl;
    }

    public final String getUserId() {
        return userId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VirtuosoConfig)) return false;
        VirtuosoConfig that = (VirtuosoConfig) o;
        // Objects.equals lets any field be null on both sides and still match.
        if (!Objects.equals(backplaneUrl, that.backplaneUrl)) return false;
        if (!Objects.equals(appSignature, that.appSignature)) return false;
        if (!Objects.equals(appKey, that.appKey)) return false;
        if (!Objects.equals(userId, that.userId)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for null, so a config whose four fields are all null hashes to
        // 0, since 31 * 0 + 0 stays 0 at every step.
        int result = Objects.hashCode(backplaneUrl);
        result = 31 * result + Objects.hashCode(appSignature);
        result = 31 * result + Objects.hashCode(appKey);
        result = 31 * result + Objects.hashCode(userId);
        return result;
    }

    @Override
    public String toString() {
        return "VirtuosoConfig(backplaneUrl=" + backplaneUrl + ", appSignature=" + appSignature + ", appKey=" + appKey
                + ", userId=" + userId + ")";
    }

}
