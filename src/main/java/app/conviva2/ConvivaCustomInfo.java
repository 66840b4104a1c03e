/*
 * Holds the descriptive values for one playback item. These are an int duration, a nullable
 * Boolean adult flag and eighteen nullable strings. All of them are set once through the
 * constructor and read through public final fields or matching getters. equals and hashCode walk
 * the same twenty fields in declaration order, so two instances with equal values always produce
 * the same hash. copy builds a fresh instance from twenty explicit arguments. copy$default uses a
 * bit mask to decide, field by field, whether to take the argument or the value already held by an
 * existing instance.
 */
package app.conviva2;

import java.util.Objects;

public final class ConvivaCustomInfo {

    /**
     * Primitive int, so it can never be null; equals compares it with != and hashCode uses it as
     * the starting value.
     */
    public final int duration;
    /**
     * Boxed Boolean with three states (TRUE, FALSE or null); equals and hashCode both accept null
     * for it.
     */
    public final Boolean adult;
    /**
     * Every String field from here to manifestType is stored exactly as passed and may be null;
     * equals compares each one with Objects.equals, so two nulls count as equal.
     */
    public final String backofficeLocation;
    public final String contentId;
    public final String contentType;
    public final String genre;
    public final String pinAge;
    public final String vodType;
    public final String category;
    public final String episodeName;
    public final String episodeNumber;
    public final String season;
    public final String show;
    public final String contentProvider;
    public final String contentProviderName;
    public final String displayProvider;
    public final String displayProviderName;
    public final String channel;
    public final String pinEntered;
    public final String manifestType;


    /**
     * Assigns each argument to its final field with no checks, trimming or defaults. Every field
     * is final and holds an immutable type, so an instance never changes after this returns.
     */
    public ConvivaCustomInfo(
        int duration,
        Boolean adult,
        String backofficeLocation,
        String contentId,
        String contentType,
        String genre,
        String pinAge,
        String vodType,
        String category,
        String episodeName,
        String episodeNumber,
        String season,
        String show,
        String contentProvider,
        String contentProviderName,
        String displayProvider,
        String displayProviderName,
        String channel,
        String pinEntered,
        String manifestType) {
        this.duration = duration;
        this.adult = adult;
        this.backofficeLocation = backofficeLocation;
        this.contentId = contentId;
        this.contentType = contentType;
        this.genre = genre;
        this.pinAge = pinAge;
        this.vodType = vodType;
        this.category = category;
        this.episodeName = episodeName;
        this.episodeNumber = episodeNumber;
        this.season = season;
        this.show = show;
        this.contentProvider = contentProvider;
        this.contentProviderName = contentProviderName;
        this.displayProvider = displayProvider;
        this.displayProviderName = displayProviderName;
        this.channel = channel;
        this.pinEntered = pinEntered;
        this.manifestType = manifestType;
    }

    /**
     * The getters return the public fields directly, so code reading a field and code calling its
     * getter always see the same value.
     */
    public final int getDuration() {
        return duration;
    }

    public final Boolean getAdult() {
        return adult;
    }

    public final String getBackofficeLocation() {
        return backofficeLocation;
    }

    public final String getContentId() {
        return contentId;
    }

    public final String getContentType() {
        return contentType;
    }

    public final String getGenre() {
        return genre;
    }

    public final String getPinAge() {
        return pinAge;
    }

    public final String getVodType() {
        return vodType;
    }

    public final String getCategory() {
        return category;
    }

    public final String getEpisodeName() {
        return episodeName;
    }

    public final String getEpisodeNumber() {
        return episodeNumber;
    }

    public final String getSeason() {
        return season;
    }

    public final String getShow() {
        return show;
    }

    public final String getContentProvider() {
        return contentProvider;
    }

    public final String getContentProviderName() {
        return contentProviderName;
    }

    public final String getDisplayProvider() {
        return displayProvider;
    }

    public final String getDisplayProviderName() {
        return displayProviderName;
    }

    public final String getChannel() {
        return channel;
    }

    public final String getPinEntered() {
        return pinEntered;
    }

    public final String getManifestType() {
        return manifestType;
    }

    @Override
    public boolean equals(Object o) {
        // The same reference is equal without comparing any field.
        if (this == o) return true;
        
        // instanceof is false for null, so a null argument returns false here; because the class
        // is final, no subclass can make equality asymmetric.
        if (!(o instanceof ConvivaCustomInfo)) return false;
        ConvivaCustomInfo that = (ConvivaCustomInfo) o;
        // The primitive duration is checked first; the remaining fields go through Objects.equals
        // in declaration order and stop at the first difference.
        if (duration != that.duration) return false;
        if (!Objects.equals(adult, that.adult)) return false;
        
        if (!Objects.equals(backofficeLocation, that.backofficeLocation))
            return false;
        
        if (!Objects.equals(contentId, that.contentId)) return false;
        
        if (!Objects.equals(contentType, that.contentType))
            return false;
        
        if (!Objects.equals(genre, that.genre)) return false;
        
        if (!Objects.equals(pinAge, that.pinAge)) return false;
        
        if (!Objects.equals(vodType, that.vodType)) return false;
        
        if (!Objects.equals(category, that.category)) return false;
        
        if (!Objects.equals(episodeName, that.episodeName))
            return false;
        
        if (!Objects.equals(episodeNumber, that.episodeNumber)
        ) return false;
        
        if (!Objects.equals(season, that.season)) return false;
        
        if (!Objects.equals(show, that.show)) return false;
        
        if (!Objects.equals(contentProvider,
            that.contentProvider)
        ) return false;
        
        if (!Objects.equals(contentProviderName,
            that.contentProviderName
        )
        ) return false;
        
        if (!Objects.equals(displayProvider,
            that.displayProvider
        )
        ) return false;
        
        if (!Objects.equals(displayProviderName,
            that.displayProviderName
        )
        ) return false;
        
        if (!Objects.equals(channel, that.channel)) return false;
        
        if (!Objects.equals(pinEntered, that.pinEntered)
        ) return false;
        
        // The last comparison is returned directly, so equality holds only when all twenty values
        // match.
        return Objects.equals(manifestType, that.manifestType
        );
    }

    @Override
    public int hashCode() {
        // Seeds the hash with duration. For each field, in the order equals uses, it multiplies by
        // 31 and adds that field's hash, or 0 for null. int overflow simply wraps.
        int result = duration;
        // Example: duration 2 and adult TRUE give 31 * 2 + 1231 = 1293, since Boolean.TRUE hashes
        // to 1231; with adult null the result at this step would be 62.
        result = 31 * result + (adult != null ? adult.hashCode() : 0);
        result = 31 * result +
                (backofficeLocation != null ? backofficeLocation.hashCode() :
                        0);
        result = 31 * result + (contentId != null ? contentId.hashCode() : 0);
        result =
                31 * result + (contentType != null ? contentType.hashCode() : 0);
        result = 31 * result + (genre != null ? genre.hashCode() : 0);
        result = 31 * result + (pinAge != null ? pinAge.hashCode() : 0);
        result = 31 * result + (vodType != null ? vodType.hashCode() : 0);
        result = 31 * result + (category != null ? category.hashCode() : 0);
        result =
                31 * result + (episodeName != null ? episodeName.hashCode() :
                        0);
        result = 31 * result + (episodeNumber != null ? episodeNumber.hashCode() : 0);
        result = 31 * result + (season != null ? season.hashCode() : 0);
        result = 31 * result + (show != null ? show.hashCode() : 0);
        result = 31 * result +
                (contentProvider != null ? contentProvider.hashCode() : 0);
        result = 31 * result +
                (contentProviderName != null ?
                        contentProviderName.hashCode() :
                        0);
        result = 31 * result +
                (displayProvider != null ? displayProvider.hashCode() : 0);
        result = 31 * result +
                (displayProviderName != null ?
                        displayProviderName.hashCode() :
                        0);
        result = 31 * result + (channel != null ? channel.hashCode() : 0);
        result =
                31 * result + (pinEntered != null ? pinEntered.hashCode() : 0);
        // A field folded in here must also be compared in equals, otherwise two instances that are
        // equal could get different hashes.
        result =
                31 * result + (manifestType != null ? manifestType.hashCode() :
                        0);
        return result;
    }

    @Override
    public String toString() {
        // Null fields print as the text null through string concatenation; fields appear in
        // constructor order.
        return "ConvivaCustomInfo(" +
                "duration=" + duration +
                ", adult=" + adult +
                ", backofficeLocation=" + backofficeLocation +
                ", contentId=" + contentId +
                ", contentType=" + contentType +
                ", genre=" + genre +
                ", pinAge=" + pinAge +
                ", vodType=" + vodType +
                ", category=" + category +
                ", episodeName=" + episodeName +
                ", episodeNumber=" + episodeNumber +
                ", season=" + season +
                ", show=" + show +
                ", contentProvider=" + contentProvider +
                ", contentProviderName=" + contentProviderName +
                ", displayProvider=" + displayProvider +
                ", displayProviderName=" + displayProviderName +
                ", channel=" + channel +
                ", pinEntered=" + pinEntered +
                ", manifestType=" + manifestType +
                ')';
    }

    /**
     * Reads none of the receiver's fields and builds a new instance purely from the twenty
     * arguments, leaving the receiver unchanged.
     */
    public final ConvivaCustomInfo copy(
        int duration,
        Boolean adult,
        String backofficeLocation,
        String contentId,
        String contentType,
        String genre,
        String pinAge,
        String vodType,
        String category,
        String episodeName,
        String episodeNumber,
        String season,
        String show,
        String contentProvider,
        String contentProviderName,
        String displayProvider,
        String displayProviderName,
        String channel,
        String pinEntered,
        String manifestType
    ) {
        return new ConvivaCustomInfo(duration, adult, backofficeLocation,
                contentId, contentType, genre, pinAge, vodType, category,
                episodeName, episodeNumber, season, show, contentProvider,
                contentProviderName, displayProvider, displayProviderName,
                channel, pinEntered, manifestType);
    }

    // each set bit in mask keeps the field of input instead of the given value
    public static ConvivaCustomInfo copy$default(
        ConvivaCustomInfo input,
        int duration,
        Boolean adult,
        String backofficeLocation,
        String contentId,
        String contentType,
        String genre,
        String pinAge,
        String vodType,
        String category,
        String episodeName,
        String episodeNumber,
        String season,
        String show,
        String contentProvider,
        String contentProviderName,
        String displayProvider,
        String displayProviderName,
        String channel,
        String pinEntered,
        String manifestType,
        int mask,
        Object marker
    ) {
        // Bit n of mask maps to the nth constructor parameter, from 1 for duration up to 524288
        // for manifestType. Example: mask 9 sets bits 1 and 8, so the copy keeps input's duration
        // and contentId and takes the other eighteen values from the arguments. Mask 0 uses every
        // argument, and mask 1048575, with all twenty bits set, yields a copy equal to input.
        return input.copy((mask & 1) != 0 ? input.duration : duration,
                (mask & 2) != 0 ? input.adult : adult,
                (mask & 4) != 0 ? input.backofficeLocation : backofficeLocation,
                (mask & 8) != 0 ? input.contentId : contentId,
                (mask & 16) != 0 ? input.contentType : contentType,
                (mask & 32) != 0 ? input.genre : genre,
                (mask & 64) != 0 ? input.pinAge : pinAge,
                (mask & 128) != 0 ? input.vodType : vodType,
                (mask & 256) != 0 ? input.category : category,
                (mask & 512) != 0 ? input.episodeName : episodeName,
                (mask & 1024) != 0 ? input.episodeNumber : episodeNumber,
                (mask & 2048) != 0 ? input.season : season,
                (mask & 4096) != 0 ? input.show : show,
                (mask & 8192) != 0 ? input.contentProvider : contentProvider,
                (mask & 16384) != 0 ? input.contentProviderName : contentProviderName,
                (mask & 32768) != 0 ? input.displayProvider : displayProvider,
                (mask & 65536) != 0 ? input.displayProviderName : displayProviderName,
                (mask & 131072) != 0 ? input.channel : channel,
                (mask & 262144) != 0 ? input.pinEntered : pinEntered,
                (mask & 524288) != 0 ? input.manifestType : manifestType);
    }

}
