/*
 * Immutable value for one popular-now widget entry: six non-null strings that Gson maps to and
 * from JSON keys of the same names. Equality, hashing and text form cover all six.
 */
package app.widget2;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class PopularNowWidgetItem {

    /**
     * The JSON keys equal the field names, so renaming a field here does not change the JSON as
     * long as the annotation stays.
     */
    @SerializedName("broadcastTime")
    private final String broadcastTime;
    @SerializedName("channelId")
    private final String channelId;
    @SerializedName("channelLogo")
    private final String channelLogo;
    @SerializedName("imageUri")
    private final String imageUri;
    @SerializedName("scheduleId")
    private final String scheduleId;
    @SerializedName("title")
    private final String title;

    /**
     * Every argument is checked, so a null throws here before any field is assigned.
     */
    public PopularNowWidgetItem(String title, String imageUri, String channelId, String channelLogo, String broadcastTime, String scheduleId) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(imageUri, "imageUri");
        Intrinsics.checkNotNullParameter(channelId, "channelId");
        Intrinsics.checkNotNullParameter(channelLogo, "channelLogo");
        Intrinsics.checkNotNullParameter(broadcastTime, "broadcastTime");
        Intrinsics.checkNotNullParameter(scheduleId, "scheduleId");
        this.title = title;
        this.imageUri = imageUri;
        this.channelId = channelId;
        this.channelLogo = channelLogo;
        this.broadcastTime = broadcastTime;
        this.scheduleId = scheduleId;
    }

    public final String getBroadcastTime() {
        return this.broadcastTime;
    }

    public final String getChannelId() {
        return this.channelId;
    }

    public final String getChannelLogo() {
        return this.channelLogo;
    }

    public final String getImageUri() {
        return this.imageUri;
    }

    public final String getScheduleId() {
        return this.scheduleId;
    }

    /**
     * Items are equal only when all six strings match; these are the same fields hashCode
     * combines, so equal items always hash alike.
     */
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PopularNowWidgetItem)) {
            return false;
        }
        PopularNowWidgetItem popularNowWidgetItem = (PopularNowWidgetItem) obj;
        return Intrinsics.areEqual(this.title, popularNowWidgetItem.title) && Intrinsics.areEqual(this.imageUri, popularNowWidgetItem.imageUri) && Intrinsics.areEqual(this.channelId, popularNowWidgetItem.channelId) && Intrinsics.areEqual(this.channelLogo, popularNowWidgetItem.channelLogo) && Intrinsics.areEqual(this.broadcastTime, popularNowWidgetItem.broadcastTime) && Intrinsics.areEqual(this.scheduleId, popularNowWidgetItem.scheduleId);
    }

    public final String getTitle() {
        return this.title;
    }

    public int hashCode() {
        // Folds the six hashes in constructor-parameter order, title first, as
        // ((((t*31+i)*31+c)*31+l)*31+b)*31+s, with int overflow wrapping; swapping two fields'
        // values changes the result.
        return (((((((((this.title.hashCode() * 31) + this.imageUri.hashCode()) * 31) + this.channelId.hashCode()) * 31) + this.channelLogo.hashCode()) * 31) + this.broadcastTime.hashCode()) * 31) + this.scheduleId.hashCode();
    }

    /**
     * Lists all six fields in constructor order with their names.
     */
    public String toString() {
        return "PopularNowWidgetItem(title=" + this.title + ", imageUri=" + this.imageUri + ", channelId=" + this.channelId + ", channelLogo=" + this.channelLogo + ", broadcastTime=" + this.broadcastTime + ", scheduleId=" + this.scheduleId + ")";
    }
}
