/*
 * Carries the details of one playback event as seven Strings, and any of them may be null because
 * the constructor checks none. Getters expose the fields. equals, hashCode and toString cover all
 * seven in constructor order and treat null as an ordinary value. ConvivaEventTagsKt.toTags reads
 * category, contentId, appVersion, errorCode, result and cause from it to build tags.
 */
package app.conviva2;

import kotlin.jvm.internal.Intrinsics;
public final class ConvivaPlaybackEvent {
    public final String appVersion;
    public final String category;
    public final String cause;
    public final String contentId;
    public final String errorCode;
    public final String playbackEvent;
    public final String result;

    /**
     * No argument is checked, so each consumer of these getters must handle null itself.
     */
    public ConvivaPlaybackEvent(String playbackEvent, String category, String contentId, String appVersion, String errorCode, String result, String cause) {
        this.playbackEvent = playbackEvent;
        this.category = category;
        this.contentId = contentId;
        this.appVersion = appVersion;
        this.errorCode = errorCode;
        this.result = result;
        this.cause = cause;
    }

    public final String getPlaybackEvent() {
        return this.playbackEvent;
    }

    public final String getCategory() {
        return this.category;
    }

    public final String getContentId() {
        return this.contentId;
    }

    public final String getAppVersion() {
        return this.appVersion;
    }

    public final String getErrorCode() {
        return this.errorCode;
    }

    public final String getResult() {
        return this.result;
    }

    public final String getCause() {
        return this.cause;
    }

    public String toString() {
        // A null field is printed as the text null by string concatenation.
        return "ConvivaPlaybackEvent(playbackEvent=" + this.playbackEvent + ", category=" + this.category + ", contentId=" + this.contentId + ", appVersion=" + this.appVersion + ", errorCode=" + this.errorCode + ", result=" + this.result + ", cause=" + this.cause + ")";
    }

    /**
     * Follows the 31-multiplier chain, with each null field adding 0. An event whose seven fields
     * are all null therefore hashes to 0.
     */
    public int hashCode() {
        String playbackEvent = this.playbackEvent;
        // Holds cause's hash for the final step and stays 0 when cause is null.
        int i = 0;
        int hashCode = (playbackEvent == null ? 0 : playbackEvent.hashCode()) * 31;
        String category = this.category;
        int hashCode2 = (hashCode + (category == null ? 0 : category.hashCode())) * 31;
        String contentId = this.contentId;
        int hashCode3 = (hashCode2 + (contentId == null ? 0 : contentId.hashCode())) * 31;
        String appVersion = this.appVersion;
        int hashCode4 = (hashCode3 + (appVersion == null ? 0 : appVersion.hashCode())) * 31;
        String errorCode = this.errorCode;
        int hashCode5 = (hashCode4 + (errorCode == null ? 0 : errorCode.hashCode())) * 31;
        String result = this.result;
        int hashCode6 = (hashCode5 + (result == null ? 0 : result.hashCode())) * 31;
        String cause = this.cause;
        if (cause != null) {
            i = cause.hashCode();
        }
        return hashCode6 + i;
    }

    /**
     * Intrinsics.areEqual counts null against null as equal, so two events with the same fields
     * null in the same places are equal.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ConvivaPlaybackEvent)) {
            return false;
        }
        ConvivaPlaybackEvent convivaPlaybackEvent = (ConvivaPlaybackEvent) obj;
        return Intrinsics.areEqual(this.playbackEvent, convivaPlaybackEvent.playbackEvent) && Intrinsics.areEqual(this.category, convivaPlaybackEvent.category) && Intrinsics.areEqual(this.contentId, convivaPlaybackEvent.contentId) && Intrinsics.areEqual(this.appVersion, convivaPlaybackEvent.appVersion) && Intrinsics.areEqual(this.errorCode, convivaPlaybackEvent.errorCode) && Intrinsics.areEqual(this.result, convivaPlaybackEvent.result) && Intrinsics.areEqual(this.cause, convivaPlaybackEvent.cause);
    }
}
