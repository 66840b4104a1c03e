package vastparser;

import java.util.ArrayList;
import java.util.List;

/**
 * One VAST Ad element. An in-line ad carries its creatives; a wrapper ad only points at another
 * VAST document (wrapperUrl), which the parser does not follow.
 */
public class VastAd {
    public String id;
    public int sequence;
    /** The ad system of the ad (AdSystem element of the InLine or Wrapper). */
    public String source;
    public InLine inLine;
    /** VASTAdTagURI of a Wrapper ad, null for an in-line ad. */
    public String wrapperUrl;

    /** The InLine element of an ad. */
    public static class InLine {
        public String adSystem;
        public String title;
        public String description;
        public String error;
        public List<VastImpression> impressions = new ArrayList<>();
        public List<VastCreative> creatives = new ArrayList<>();
    }

    /** An Impression element: the URL to call and the optional id attribute. */
    public static class VastImpression {
        public String id;
        public String url;
    }

    /** A Creative element; only linear creatives are read in full. */
    public static class VastCreative {
        public String id;
        public String adId;
        public int sequence;
        public VastLinear linear;
    }

    /** The Linear element of a creative. */
    public static class VastLinear {
        /** Duration as written (HH:MM:SS or HH:MM:SS.mmm). */
        public String duration;
        /** The duration in whole seconds, 0 when missing or unreadable. */
        public int durationSec;
        public String skipOffset;
        public String clickThrough;
        public List<VastAdsItem.VastAdsMediaData> mediaFiles = new ArrayList<>();
        public List<VastTrackingEvent> trackingEvents = new ArrayList<>();
    }

    /** A Tracking element of a linear creative. */
    public static class VastTrackingEvent {
        public String event;
        public String url;
        /** offset attribute (progress events), may be null. */
        public String offset;
    }

    /** Holder of the media file description of a linear creative. */
    public static class VastAdsItem {
        /** A MediaFile element. */
        public static class VastAdsMediaData {
            public String id;
            public String url;
            public String delivery;
            /** The type attribute (the MIME type of the media). */
            public String type;
            /** Same value as type, under the name the media file classes read. */
            public String mimeType;
            public int width;
            public int height;
            public int bitrate;
            public boolean scalable;
            public boolean maintainAspectRatio;
            public String codec;
        }
    }
}
