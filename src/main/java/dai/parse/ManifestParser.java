package dai.parse;

import com.briridor.common.utility.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okio.BufferedSource;

/**
 * Reads a server-side (DAI) ad document, a JSON object, into ManifestData. The keys read are the
 * field names of ManifestData, ManifestBreak and ManifestAd ("breaks" holds the breaks, each
 * break's "ads" its ads); missing keys keep their defaults.
 */
public class ManifestParser {

    /** The parsed document, or null when the source is not a readable JSON object. */
    public ManifestData parse(BufferedSource source) {
        try {
            return parse(new JSONObject(source.readUtf8()));
        } catch (IOException | JSONException e) {
            Logger.warning("Could not parse DAI document: " + e.getMessage());
            return null;
        }
    }

    public ManifestData parse(JSONObject o) {
        ManifestData data = new ManifestData();
        data.breakId = str(o, "breakId");
        data.sourceId = str(o, "sourceId");
        data.contentOffset = o.optDouble("contentOffset", 0);
        data.totalOffset = o.optDouble("totalOffset", 0);
        data.error = str(o, "error");
        data.duration = str(o, "duration");
        data.validUntil = str(o, "validUntil");
        JSONArray breaks = o.optJSONArray("breaks");
        for (int i = 0; breaks != null && i < breaks.length(); i++) {
            JSONObject b = breaks.optJSONObject(i);
            if (b == null) continue;
            ManifestBreak br = new ManifestBreak();
            br.breakId = str(b, "breakId");
            br.startTime = (float) b.optDouble("startTime", 0);
            br.duration = (float) b.optDouble("duration", 0);
            JSONArray ads = b.optJSONArray("ads");
            for (int j = 0; ads != null && j < ads.length(); j++) {
                JSONObject a = ads.optJSONObject(j);
                if (a == null) continue;
                ManifestAd ad = new ManifestAd();
                ad.adId = str(a, "adId");
                ad.sequence = a.optInt("sequence", j + 1);
                ad.adSystem = str(a, "adSystem");
                ad.title = str(a, "title");
                ad.description = str(a, "description");
                ad.startTime = (float) a.optDouble("startTime", 0);
                ad.duration = (float) a.optDouble("duration", 0);
                br.ads.add(ad);
            }
            data.breaks.add(br);
        }
        return data;
    }

    private static String str(JSONObject o, String key) {
        return o.isNull(key) ? null : o.optString(key, null);
    }
}
