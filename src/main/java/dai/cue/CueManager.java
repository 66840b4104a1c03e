/*
 * Turns a parsed DAI manifest into a DaiPackage of millisecond cue points and server ads, sorting
 * the cue points by start time. The expiry comes from the manifest's h/m/s duration or, failing
 * that, from its validUntil timestamp. dispatchSegments places each segment of a downloaded file
 * on its track's timeline by summing durations, and reports it as matched or unmatched against the
 * sorted cue points. processManifestSegments sets removal flags from those reports, and
 * collectSegments gathers only the matches.
 */
package dai.cue;

import android.util.Log;
import android.content.Context;
import android.text.TextUtils;

import com.briridor.common.utility.Logger;
import com.briridor.virtuososdk.client.ISegment;
import com.briridor.virtuososdk.client.ads.IServerDAICuePoint;
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import app.injection.DatabaseHolder;
import dai.parse.ManifestAd;
import dai.parse.ManifestBreak;
import dai.parse.ManifestData;
import dai.parse.ManifestParser;
import okio.BufferedSource;
import download.service.Monitor;
import download.service.Segment;

/**
 * Parses DAI manifests into cue data and matches manifest segments against the cue points.
 */
public class CueManager {

    /**
     * This field is the manifest parser that parseManifest uses, despite its name; clock supplies
     * the elapsed time that expiries are measured from.
     */
    public ManifestParser parseDuration;
    public Monitor clock;

    public static final int[] HMS_MULTIPLIERS = {3600, 60, 1};

    public CueManager() {
        parseDuration = new ManifestParser();
        DatabaseHolder dbHolder = new DatabaseHolder();
        clock = dbHolder.getDatabase();
    }

    /**
     * Only a duration naming all three units counts: "1h30m15s" splits to 1, 30 and 15, giving
     * 3600000 + 1800000 + 15000 = 5415000 ms past the clock's elapsed time, while "45m10s" splits
     * to two parts, leaves 0 and falls back to validUntil.
     */
    public final long parseDuration(ManifestData manifest) {
        long expiry = 0;
        String duration = manifest.duration;
        if (TextUtils.isEmpty(duration)) {
            expiry += parseValidUntil(manifest);
        } else {
            String[] parts = duration.split("h|m|s");
            if (parts.length == 3) {
                for (int i = 0; i < 3; i++) {
                    try {
                        int multiplier = Integer.parseInt(parts[i]);
                        expiry += multiplier * HMS_MULTIPLIERS[i] * 1000;
                    } catch (NumberFormatException e) {
                        // An unparseable part adds nothing, so if every part fails the total stays
                        // 0 and validUntil is used instead.
                        Logger.warning("Could not parse time from " + parts[i]);
                    }
                }
            }
            if (expiry == 0) {
                expiry += parseValidUntil(manifest);
            } else {
                expiry += clock.getElapsed();
            }
        }
        return expiry;
    }

    public final DaiPackage buildCuePackage(ManifestData manifest, String streamUrl) {
        DaiPackage pkg = new DaiPackage();
        pkg.breakId = manifest.breakId;
        pkg.contentId = streamUrl;
        pkg.sourceId = manifest.sourceId;
        // Manifest offsets are seconds; 12.5 becomes 12500 ms, with the cast truncating any
        // fraction of a millisecond.
        pkg.contentOffset = (long) (1000 * manifest.contentOffset);
        pkg.totalOffset = (long) (1000 * manifest.totalOffset);
        pkg.error = manifest.error;

        // A zero expiry, or one more than 86400000 ms past the clock's elapsed time, is replaced
        // by elapsed + 86400000 in the setExpiry call below.
        long expiry = parseDuration(manifest);

        // assume at the very least we want this recreated in 24 hrs
        pkg.setExpiry(expiry == 0 || expiry - clock.getElapsed() > 1000 * 60 * 60 * 24 ?
                clock.getElapsed() + 1000 * 60 * 60 * 24 : expiry);
        // Each break yields one cue point, while ts tracks where the next ad in that break begins:
        // it starts at the break start and advances by each ad's duration.
        for (ManifestBreak aBreak : manifest.breaks) {
            float ts = aBreak.startTime;
            CuePoint point = new CuePoint(ts, aBreak.duration);
            pkg.cuePoints.add(point);
            for (ManifestAd ad : aBreak.ads) {
                if (TextUtils.isEmpty(ad.adId)) {
                    // An ad without an id gets packageBreak_break_sequence, so ids differ by
                    // sequence within a break.
                    ad.adId = pkg.breakId + "_" + aBreak.breakId + "_" + ad.sequence;
                }
                // A start time of exactly 0 is treated as absent and the running position is used
                // instead: a break at 30 s holding two 15 s ads with no starts places them at 30
                // and 45 s.
                float adStart = Float.compare(ad.startTime, 0) != 0 ? ad.startTime : ts;
                ServerAd adDetails = new ServerAd(ad.adId, ad.sequence, ad.adSystem, ad.title,
                        ad.description, streamUrl, manifest.sourceId, aBreak.breakId, adStart, ad.duration);
                adDetails.updateModifyTime();
                pkg.getAds().add(adDetails);
                ts += ad.duration;
            }
        }

        // Sorted by start because dispatchSegments walks cue points in order; the ads list stays
        // in manifest order.
        Collections.sort(pkg.cuePoints, new Comparator<CuePoint>() {
            @Override
            public int compare(CuePoint lhs, CuePoint rhs) {
                return Float.compare(lhs.getStartTime(), rhs.getStartTime());
            }
        });
        return pkg;
    }

    /**
     * Receives each timed segment from dispatchSegments; onMatched can fire more than once for a
     * segment that spans cue points.
     */
    public interface SegmentCallback {
        void onUnmatched(Segment s);
        void onMatched(Segment s);
    }

    /**
     * Precondition: points are sorted by start and segments are in playback order within each
     * track, because each track's cursor only moves forward through the cue list.
     */
    public final void dispatchSegments(List<IServerDAICuePoint> points, List<ISegment> segments, SegmentCallback callback) {
        int sz = points.size();
        long[] starts = new long[sz];
        long[] ends = new long[sz];
        int idx = 0;
        for (IServerDAICuePoint point : points) {
            starts[idx] = point.getStartTime();
            ends[idx++] = point.getEndTime();
        }

        // each track is timed and matched against the cue points on its own
        HashMap<String, Long> presumedStart = new HashMap<>();
        // Holds a per-track cursor into the cue arrays; presumedStart holds each track's running
        // end time, since segments carry a duration but no timeline position.
        HashMap<String, Integer> currentIdx = new HashMap<>();
        for (ISegment ieng : segments) {
            Segment s = (Segment) ieng;

            String key = "";
            // Segment types other than 2 to 5 are skipped with no callback; audio, subtitle and
            // caption keys include the encoding, so each encoding keeps its own timeline.
            switch (s.getType()) {
                case 2:
                    key = "video";
                    break;
                case 3:
                    key = "audio_" + s.getEncodingKey();
                    break;
                case 4:
                    key = "sub_" + s.getEncodingKey();
                    break;
                case 5:
                    key = "cc_" + s.getEncodingKey();
                    break;
                default:
                    continue;
            }
            Long start = presumedStart.get(key);
            if (start == null) {
                start = 0L;
            }
            long end = start + s.getDuration();
            presumedStart.put(key, end);
            Integer idxPtr = currentIdx.get(key);
            if (idxPtr == null) {
                idxPtr = 0;
                currentIdx.put(key, idxPtr);
            }
            // Once a track has passed its last cue point, its remaining segments get no callback,
            // matched or unmatched.
            if (idxPtr >= sz) {
                continue;
            }
            if (overlaps(starts[idxPtr], ends[idxPtr], start, end)) {
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.debug("Found segment in cue point: cue: " + starts[idxPtr] + " - " + ends[idxPtr] + "  seg: " + start + " - " + end);
                }
                callback.onMatched(s);
            } else if (s.isPlayable()) {
                callback.onUnmatched(s);
            }
            // Advances past every cue that ends within this segment and reports a match again for
            // any later cue it also touches: with cues 0-10000 and 10000-20000, a segment at
            // 6000-12000 matches the first cue, the cursor moves on, and it matches the second
            // too.
            while (ends[idxPtr] <= end) {
                currentIdx.put(key, ++idxPtr);
                if (idxPtr >= sz) {
                    break;
                }
                if (overlaps(starts[idxPtr], ends[idxPtr], start, end)) {
                    callback.onMatched(s);
                }
            }
        }
    }

    /**
     * Returns epoch milliseconds, or 0 when the timestamp cannot be parsed.
     */
    public final long parseValidUntil(ManifestData doc) {
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.debug("Parsing valid until time :" + doc.validUntil);
        }
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSSSSZ");
        long until = 0;
        try {
            // The regex keeps only three fractional digits, so ".123456789" becomes ".123" and is
            // read as 123 ms rather than 123456789 ms.
            until = sdf.parse(doc.validUntil.replaceFirst("(\\.\\d{3})\\d+", "$1")).getTime();
        } catch (ParseException e) {
            Logger.warning("Could not parse time");
        }
        return until;
    }

    /**
     * Uses half-open intervals: a segment 0-10000 and a cue 10000-20000 do not overlap.
     */
    public boolean overlaps(long cueStart, long cueEnd, long segmentStart, long segmentEnd) {
        return (segmentStart >= cueStart && segmentStart < cueEnd) || (cueStart >= segmentStart && cueStart < segmentEnd);
    }

    /**
     * Returns null when the parser yields nothing; the manifest string becomes the package's
     * contentId and each ad's url.
     */
    public DaiPackage parseManifest(BufferedSource source, String manifest) {
        DaiPackage details = null;
        ManifestData data = parseDuration.parse(source);
        if (data != null) {
            details = buildCuePackage(data, manifest);
        }
        return details;
    }

    public void processManifestSegments(final DaiPackage pkg, IEngVSegmentedFile file, final Context context) {
        // Without cue points no segment is touched, so earlier removal flags stay as they were.
        if (pkg.getCuePoints().size() == 0) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.debug("No cue points, skipping processing manifest segments");
            }
            return;
        }
        List<ISegment> segments = file.getAllSegments(context);
        // Matched segments are flagged removed and playable unmatched ones cleared, and each then
        // gets attemptRecovery with false.
        dispatchSegments(pkg.getCuePoints(), segments, new SegmentCallback() {
            @Override
            public void onUnmatched(Segment s) {
                s.setRemoved(false);
                s.attemptRecovery(context, false);
            }

            @Override
            public void onMatched(Segment s) {
                s.setRemoved(true);
                s.attemptRecovery(context, false);
            }
        });
    }

    /**
     * Returns matched segments in segment order; a segment spanning two cue points appears twice.
     */
    public List<Segment> collectSegments(List<IServerDAICuePoint> cuePointList, List<ISegment> segments) {
        final List<Segment> found = new ArrayList<>();
        dispatchSegments(cuePointList, segments, new SegmentCallback() {
            @Override
            public void onUnmatched(Segment s) {

            }

            @Override
            public void onMatched(Segment s) {
                found.add(s);
            }
        });
        return found;
    }
}
