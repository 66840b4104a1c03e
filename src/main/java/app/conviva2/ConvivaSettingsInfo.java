/*
 * Pairs a key with a URL, both required to be non-null at construction, and compares, hashes and
 * prints instances by those two values alone.
 */
package app.conviva2;

import kotlin.jvm.internal.Intrinsics;
public final class ConvivaSettingsInfo {
    public final String convivaKey;
    public final String convivaUrl;

    /**
     * Both checks run before assignment, so a null for either argument throws and no instance is
     * created.
     */
    public ConvivaSettingsInfo(String convivaKey, String convivaUrl) {
        Intrinsics.checkNotNullParameter(convivaKey, "convivaKey");
        Intrinsics.checkNotNullParameter(convivaUrl, "convivaUrl");
        this.convivaKey = convivaKey;
        this.convivaUrl = convivaUrl;
    }

    public final String getConvivaKey() {
        return this.convivaKey;
    }

    public final String getConvivaUrl() {
        return this.convivaUrl;
    }

    public String toString() {
        return "ConvivaSettingsInfo(convivaKey=" + this.convivaKey + ", convivaUrl=" + this.convivaUrl + ")";
    }

    public int hashCode() {
        // Example: the result is convivaKey.hashCode()*31 + convivaUrl.hashCode(), with int
        // overflow wrapping around.
        return (this.convivaKey.hashCode() * 31) + this.convivaUrl.hashCode();
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ConvivaSettingsInfo)) {
            return false;
        }
        ConvivaSettingsInfo convivaSettingsInfo = (ConvivaSettingsInfo) obj;
        return Intrinsics.areEqual(this.convivaKey, convivaSettingsInfo.convivaKey) && Intrinsics.areEqual(this.convivaUrl, convivaSettingsInfo.convivaUrl);
    }
}
