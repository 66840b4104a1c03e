/*
 * Defines integer codes for file segment kinds, running from 2 through 10, and maps a code back to
 * the name of its constant as a string.
 */
package ads.store;

public final class SegmentTypes {

    /**
     * No constant here uses 0 or 1.
     */
    public static final int FILE_SEGMENT_TYPE_VIDEO = 0x00000002;
    public static final int FILE_SEGMENT_TYPE_AUDIO = 0x00000003;
    public static final int FILE_SEGMENT_TYPE_SUBTITLES = 0x00000004;
    public static final int FILE_SEGMENT_TYPE_CC = 0x00000005;
    public static final int FILE_SEGMENT_TYPE_INIT = 0x00000006;
    public static final int FILE_SEGMENT_TYPE_LICENSE = 0x00000007;
    public static final int FILE_SEGMENT_TYPE_IFRAME = 0x00000008;
    public static final int FILE_SEGMENT_TYPE_ANCILLARY = 0x00000009;
    public static final int FILE_SEGMENT_TYPE_SUBMANIFEST = 0x0000000A;

    /**
     * Each known code returns its constant's name exactly, so segmentTypeName(0x0A) gives
     * FILE_SEGMENT_TYPE_SUBMANIFEST. Codes 0 and 1, anything above 10, and negative codes fall to
     * the default and give UNKNOWN.
     */
    public static String segmentTypeName(int typeValue) {
        String typeName;
        switch(typeValue) {
            case FILE_SEGMENT_TYPE_VIDEO:
                typeName = "FILE_SEGMENT_TYPE_VIDEO";
                break;
            case FILE_SEGMENT_TYPE_AUDIO:
                typeName = "FILE_SEGMENT_TYPE_AUDIO";
                break;
            case FILE_SEGMENT_TYPE_SUBTITLES:
                typeName = "FILE_SEGMENT_TYPE_SUBTITLES";
                break;
            case FILE_SEGMENT_TYPE_CC:
                typeName = "FILE_SEGMENT_TYPE_CC";
                break;
            case FILE_SEGMENT_TYPE_INIT:
                typeName = "FILE_SEGMENT_TYPE_INIT";
                break;
            case FILE_SEGMENT_TYPE_LICENSE:
                typeName = "FILE_SEGMENT_TYPE_LICENSE";
                break;
            case FILE_SEGMENT_TYPE_ANCILLARY:
                typeName = "FILE_SEGMENT_TYPE_ANCILLARY";
                break;
            case FILE_SEGMENT_TYPE_IFRAME:
                typeName = "FILE_SEGMENT_TYPE_IFRAME";
                break;
            case FILE_SEGMENT_TYPE_SUBMANIFEST:
                typeName = "FILE_SEGMENT_TYPE_SUBMANIFEST";
                break;
            default:
                typeName = "UNKNOWN";
        }
        return typeName;
    }
}
