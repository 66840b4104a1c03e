/*
 * Turns loosely typed values (maps, doubles) into player settings. parseConfig reads many keys
 * from one map and treats a missing key, or a value of the wrong boxed type, as absent. Each gap
 * gets a fixed default, and some defaults depend on the isTv flag set at construction. The smaller
 * methods each read a single item (licence data, URL, duration, position, track or the key-apply
 * flag) and map a null or non-map argument to a default or to null.
 */
package app.player.debug;

import app.playerconfig.PlayerConfiguration;
import app.playerconfig.StaticLimits;
import app.playerconfig.SubtitleBackground;
import java.util.List;
import java.util.Map;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import accessibility.Track;
import screen.DisplayUtilsKt;

public final class PlayerConfigParser {
  /**
   * Chooses between the two defaults in readInt, and empties the codec list in parseConfig when
   * true.
   */
  public final boolean isTv;

  public PlayerConfigParser(boolean isTv) {
    this.isTv = isTv;
  }

  /**
   * Only an Integer above zero is accepted. Zero, negatives, other number types or a missing key
   * give the TV or non-TV default. For example, {maxBufferInMs: 0} on a TV returns tvDefaultValue.
   */
  public final int readInt(Map<?, ?> map, String key, int defaultValue, int tvDefaultValue) {
    Intrinsics.checkNotNullParameter(key, "key");
    Object rawValue;
    if (map != null) {
      rawValue = map.get(key);
    } else {
      rawValue = null;
    }

    Integer value = rawValue instanceof Integer ? (Integer) rawValue : null;
    if (value != null && value.intValue() > 0) {
      return value.intValue();
    } else {
      return this.isTv ? tvDefaultValue : defaultValue;
    }
  }

  public final PlayerConfiguration parseConfig(Object data) {
    // Every lookup below follows one pattern: a null map or a wrong type counts as absent. Numbers
    // must arrive boxed as Integer, or as Double where that is stated, so a Long width, for
    // instance, falls back to 1920.
    Map map = data instanceof Map ? (Map) data : null;
    Object rawValue;
    if (map != null) {
      rawValue = map.get("drmContentId");
    } else {
      rawValue = null;
    }

    String stringValue = rawValue instanceof String ? (String) rawValue : null;
    String drmContentId = stringValue != null ? stringValue : "";
    if (map != null) {
      rawValue = map.get("playerInfo");
    } else {
      rawValue = null;
    }

    Boolean boolValue = rawValue instanceof Boolean ? (Boolean) rawValue : null;
    boolean playerInfo = boolValue != null ? boolValue : false;
    if (map != null) {
      rawValue = map.get("isDolbyPreferred");
    } else {
      rawValue = null;
    }

    boolValue = rawValue instanceof Boolean ? (Boolean) rawValue : null;
    boolean isDolbyPreferred = boolValue != null ? boolValue : false;
    if (map != null) {
      rawValue = map.get("subtitlesBackgroundVod");
    } else {
      rawValue = null;
    }

    String subtitleBackgroundValue = rawValue instanceof String ? (String) rawValue : null;
    SubtitleBackground subtitleBackgroundValue1;
    // Matched against the enum's getValue text. Any other or missing string becomes DEFAULT, which
    // later also turns the subtitle-background flag off.
    if (Intrinsics.areEqual(subtitleBackgroundValue, SubtitleBackground.BACKGROUND.getValue()))
      subtitleBackgroundValue1 = SubtitleBackground.BACKGROUND;
    else if (Intrinsics.areEqual(
        subtitleBackgroundValue, SubtitleBackground.OUTLINE_TEXT.getValue()))
      subtitleBackgroundValue1 = SubtitleBackground.OUTLINE_TEXT;
    else subtitleBackgroundValue1 = SubtitleBackground.DEFAULT;

    if (map != null) {
      rawValue = map.get("subtitlesFontVod");
    } else {
      rawValue = null;
    }

    stringValue = rawValue instanceof String ? (String) rawValue : null;
    if (stringValue == null) {
      stringValue = "";
    }
    String subtitleFont = stringValue;
    if (map != null) {
      rawValue = map.get("audioDescriptionLanguages");
    } else {
      rawValue = null;
    }

    List listValue = rawValue instanceof List ? (List) rawValue : null;
    List audioDescriptionLanguages = listValue != null ? listValue : CollectionsKt.emptyList();
    if (map != null) {
      rawValue = map.get("hardOfHearingSubtitleLanguages");
    } else {
      rawValue = null;
    }

    listValue = rawValue instanceof List ? (List) rawValue : null;
    List hardOfHearingLanguages = listValue != null ? listValue : CollectionsKt.emptyList();
    if (map != null) {
      rawValue = map.get("expectedZaltaDorType");
    } else {
      rawValue = null;
    }

    stringValue = rawValue instanceof String ? (String) rawValue : null;
    String expectedAdBreakType = stringValue != null ? stringValue : "none";
    if (map != null) {
      rawValue = map.get("isVod");
    } else {
      rawValue = null;
    }

    boolValue = rawValue instanceof Boolean ? (Boolean) rawValue : null;
    boolean isVod = boolValue != null ? boolValue : false;
    if (map != null) {
      rawValue = map.get("isLocalRecordongManifestTransformaionNeeded");
    } else {
      rawValue = null;
    }

    boolValue = rawValue instanceof Boolean ? (Boolean) rawValue : null;
    boolean isLocalRecordongManifestTransformaionNeeded = boolValue != null ? boolValue : false;
    if (map != null) {
      rawValue = map.get("licensePersistencyEnabled");
    } else {
      rawValue = null;
    }

    boolValue = rawValue instanceof Boolean ? (Boolean) rawValue : null;
    boolean licensePersistencyEnabled = boolValue != null ? boolValue : false;
    if (map != null) {
      rawValue = map.get("widevineFallback");
    } else {
      rawValue = null;
    }

    boolValue = rawValue instanceof Boolean ? (Boolean) rawValue : null;
    boolean widevineFallback = boolValue != null ? boolValue : false;
    if (map != null) {
      rawValue = map.get("renewLicenseBeforeExpiration");
    } else {
      rawValue = null;
    }

    Double doubleValue = rawValue instanceof Double ? (Double) rawValue : null;
    // Only a Double is read here, and it is truncated toward zero, so 120.9 gives 120. An Integer
    // value is ignored and 300 is used.
    int renewLicenseBeforeExpirationSeconds = doubleValue != null ? (int) doubleValue.doubleValue() : 300;
    if (map != null) {
      rawValue = map.get("contentType");
    } else {
      rawValue = null;
    }

    stringValue = rawValue instanceof String ? (String) rawValue : null;
    String contentType = stringValue != null ? stringValue : "";
    if (map != null) {
      rawValue = map.get("shouldParsePreRoll");
    } else {
      rawValue = null;
    }

    boolValue = rawValue instanceof Boolean ? (Boolean) rawValue : null;
    boolean shouldParsePreRoll = boolValue != null ? boolValue : false;
    if (map != null) {
      rawValue = map.get("isFfwdAdPlayerAvailable");
    } else {
      rawValue = null;
    }

    boolValue = rawValue instanceof Boolean ? (Boolean) rawValue : null;
    boolean isFfwdAdPlayerAvailable = boolValue != null ? boolValue : false;
    if (map != null) {
      rawValue = map.get("maxResolutionWidth");
    } else {
      rawValue = null;
    }

    Integer numberValue = rawValue instanceof Integer ? (Integer) rawValue : null;
    int maxResolutionWidth = numberValue != null ? numberValue.intValue() : 1920;
    if (map != null) {
      rawValue = map.get("maxResolutionHeight");
    } else {
      rawValue = null;
    }

    numberValue = rawValue instanceof Integer ? (Integer) rawValue : null;
    int maxResolutionHeight = numberValue != null ? numberValue.intValue() : 1080;
    if (map != null) {
      rawValue = map.get("softFrameRate");
    } else {
      rawValue = null;
    }

    numberValue = rawValue instanceof Integer ? (Integer) rawValue : null;
    int softFrameRate = numberValue != null ? numberValue.intValue() : Integer.MAX_VALUE;
    // Both frame-rate limits default to Integer.MAX_VALUE. hardFrameRate accepts any Integer,
    // including zero or a negative, and orMaxValue below maps those to MAX_VALUE.
    int hardFrameRate = Integer.MAX_VALUE;
    if (map != null) {
      rawValue = map.get("hardFrameRate");
    } else {
      rawValue = null;
    }

    numberValue = rawValue instanceof Integer ? (Integer) rawValue : null;
    if (numberValue != null) {
      hardFrameRate = numberValue;
    }
    if (map != null) {
      rawValue = map.get("isTransparentPlayer");
    } else {
      rawValue = null;
    }

    boolValue = rawValue instanceof Boolean ? (Boolean) rawValue : null;
    boolean isTransparentPlayer = boolValue != null ? boolValue : false;
    // The two frame-rate values pass through orMaxValue and fill the constructor slots named
    // softBitrate and hardBitrate. For example, 0 or -5 become Integer.MAX_VALUE, while 30 stays
    // 30.
    int softBitrate = this.orMaxValue(softFrameRate);
    int hardBitrate = this.orMaxValue(hardFrameRate);
    if (map != null) {
      rawValue = map.get("licenseIdFromManifest");
    } else {
      rawValue = null;
    }

    boolValue = rawValue instanceof Boolean ? (Boolean) rawValue : null;
    // Unlike the other flags, this one defaults to true when absent.
    boolean licenseIdFromManifest = boolValue != null ? boolValue : true;
    if (map != null) {
      rawValue = map.get("minimalBitrateForTv");
    } else {
      rawValue = null;
    }

    numberValue = rawValue instanceof Integer ? (Integer) rawValue : null;
    // The three static-limit values are widened from Integer to Long and left null when absent, so
    // the check below can tell a missing value from zero.
    Long minBitrate = numberValue != null ? Long.valueOf((long) numberValue.intValue()) : null;
    if (map != null) {
      rawValue = map.get("minimalBytesToBindForBandwidthMeter");
    } else {
      rawValue = null;
    }

    numberValue = rawValue instanceof Integer ? (Integer) rawValue : null;
    Long minBytes = numberValue != null ? Long.valueOf((long) numberValue.intValue()) : null;
    if (map != null) {
      rawValue = map.get("topBitrateToBind");
    } else {
      rawValue = null;
    }

    numberValue = rawValue instanceof Integer ? (Integer) rawValue : null;
    Long maxBitrate = numberValue != null ? Long.valueOf((long) numberValue.intValue()) : null;
    int defaultBufferInMs = 50000;
    int defaultBufferinMsTV = 50000;
    // Buffer defaults: max buffer is 50000 ms everywhere. Min buffer is 50000 ms off TV and 15000
    // ms on TV. The two playback buffers are 2500 ms and 5000 ms on both.
    int maxBufferMs = this.readInt(map, "maxBufferInMs", defaultBufferInMs, defaultBufferinMsTV);
    int minBufferMs = this.readInt(map, "minBufferInMs", defaultBufferinMsTV, 15000);
    int playbackBufferMs = this.readInt(map, "playbackBufferInMs", 2500, 2500);
    int playbackBuffer = this.readInt(map, "playbackBufferAfterRebufferingInMs", 5000, 5000);
    // StaticLimits exists only when all three values arrived. If any one is missing, the whole
    // object is null.
    StaticLimits stasticLimits =
        minBitrate != null && minBytes != null && maxBitrate != null
            ? new StaticLimits(
                minBitrate.longValue(), minBytes.longValue(), maxBitrate.longValue())
            : null;
    if (map != null) {
      rawValue = map.get("startOverUpdateInterval");
    } else {
      rawValue = null;
    }

    numberValue = rawValue instanceof Integer ? (Integer) rawValue : null;
    // An absent interval is 0, and a present Integer is widened to long.
    long startOverUpdateInterval = numberValue != null ? numberValue.intValue() : 0L;
    if (map != null) {
      rawValue = map.get("isAndroid14PipCloseEnabled");
    } else {
      rawValue = null;
    }

    boolValue = rawValue instanceof Boolean ? (Boolean) rawValue : null;
    boolean isAndroid14PipCloseEnabled = boolValue != null ? boolValue : false;
    if (map != null) {
      rawValue = map.get("preferredAudioLang");
    } else {
      rawValue = null;
    }

    stringValue = rawValue instanceof String ? (String) rawValue : null;
    // Audio language and role stay null when absent, unlike the earlier string fields, which
    // default to empty text.
    String preferredAudioLan = stringValue;
    if (map != null) {
      rawValue = map.get("preferredAudioRole");
    } else {
      rawValue = null;
    }

    stringValue = rawValue instanceof String ? (String) rawValue : null;
    String preferredAudioRole = stringValue;
    String ac3 = "ac-3";
    List codecs;
    // Off TV the codec list holds the single entry ac-3, and on TV it is empty.
    if (this.isTv) codecs = CollectionsKt.emptyList();
    else codecs = CollectionsKt.listOf(ac3);

    List codecList = codecs;
    // Persistency survives only when it was requested and the content type is exactly live. For
    // example, true with contentType vod becomes false.
    licensePersistencyEnabled =
        licensePersistencyEnabled && Intrinsics.areEqual("live", contentType);
    // The comparison is exact and case-sensitive, so LDVR would not match.
    boolean isLdvr = Intrinsics.areEqual("ldvr", contentType);
    // Arguments are positional, so their order must match the PlayerConfiguration constructor. The
    // two false literals are fixed, and the subtitle flag is true whenever a background other than
    // DEFAULT was recognised.
    return new PlayerConfiguration(
        drmContentId,
        maxResolutionWidth,
        maxResolutionHeight,
        softBitrate,
        hardBitrate,
        minBufferMs,
        maxBufferMs,
        playbackBufferMs,
        playbackBuffer,
        false,
        false,
        playerInfo,
        isDolbyPreferred,
        codecList,
        subtitleBackgroundValue1,
        subtitleFont,
        subtitleBackgroundValue1 != SubtitleBackground.DEFAULT,
        audioDescriptionLanguages,
        hardOfHearingLanguages,
        expectedAdBreakType,
        isVod,
        isLocalRecordongManifestTransformaionNeeded,
        licensePersistencyEnabled,
        widevineFallback,
        renewLicenseBeforeExpirationSeconds,
        shouldParsePreRoll,
        isFfwdAdPlayerAvailable,
        isLdvr,
        isTransparentPlayer,
        licenseIdFromManifest,
        stasticLimits,
        startOverUpdateInterval,
        isAndroid14PipCloseEnabled,
        preferredAudioLan,
        preferredAudioRole);
  }

  /**
   * Returns the licenseData string, or empty text when data is not a map or the value is missing
   * or not a String.
   */
  public final String getLicenseData(Object data) {
    Map map = data instanceof Map ? (Map) data : null;
    Object rawValue;
    if (map != null) {
      rawValue = map.get("licenseData");
    } else {
      rawValue = null;
    }

    String licenseData = rawValue instanceof String ? (String) rawValue : null;
    String result = licenseData;
    if (licenseData == null) {
      result = "";
    }

    return result;
  }

  /**
   * Follows the same rule as getLicenseData for the url key: never null, and empty when the value
   * is unusable.
   */
  public final String getUrl(Object data) {
    Map map = data instanceof Map ? (Map) data : null;
    Object rawValue;
    if (map != null) {
      rawValue = map.get("url");
    } else {
      rawValue = null;
    }

    String url = rawValue instanceof String ? (String) rawValue : null;
    String result = url;
    if (url == null) {
      result = "";
    }

    return result;
  }

  /**
   * Unlike the map readers, data itself must be a Double of seconds. It is truncated before
   * secondsToMillis, so 12.9 is passed as 12. Any other input gives 0.
   */
  public final long parseDuration(Object data) {
    Object rawValue;
    if (data instanceof Double) {
      rawValue = data;
    } else {
      rawValue = null;
    }

    Double duration = (Double) rawValue;
    return duration != null ? DisplayUtilsKt.secondsToMillis((long) duration.doubleValue()) : 0L;
  }

  /**
   * Reads position as an Integer number of seconds and converts it through secondsToMillis. It
   * returns null rather than 0 when absent, so callers can tell no position from position zero.
   */
  public final Long parsePosition(Object data) {
    Map map = data instanceof Map ? (Map) data : null;
    Object rawValue;
    if (map != null) {
      rawValue = map.get("position");
    } else {
      rawValue = null;
    }

    Integer position = rawValue instanceof Integer ? (Integer) rawValue : null;
    Long positionMillis;
    if (position != null) {
      int it = position.intValue();
      positionMillis = DisplayUtilsKt.secondsToMillis(it);
    } else {
      positionMillis = null;
    }

    return positionMillis;
  }

  /**
   * Returns null only when data is not a map. A map without id or lang still yields a Track, with
   * empty strings in the missing slots.
   */
  public final Track parseTrack(Object data) {
    Map map = data instanceof Map ? (Map) data : null;
    Object rawValue;
    if (map != null) {
      rawValue = map.get("id");
    } else {
      rawValue = null;
    }

    String idValue = rawValue instanceof String ? (String) rawValue : null;
    String id = idValue != null ? idValue : "";
    if (map != null) {
      rawValue = map.get("lang");
    } else {
      rawValue = null;
    }

    String lang = rawValue instanceof String ? (String) rawValue : null;
    return map != null ? new Track(id, lang != null ? lang : "") : null;
  }

  /**
   * Passes a Double through and turns every other value, Integer included, into null.
   */
  public final Double parseDouble(Object data) {
    return data instanceof Double ? (Double) data : null;
  }

  /**
   * apply_key defaults to true, so only an explicit Boolean false turns it off.
   */
  public final boolean shouldApplyKey(Object data) {
    Map map = data instanceof Map ? (Map) data : null;
    Object rawValue = map != null ? map.get("apply_key") : null;
    Boolean applyKey = rawValue instanceof Boolean ? (Boolean) rawValue : null;
    return applyKey != null ? applyKey.booleanValue() : true;
  }

  /**
   * Treats zero and negatives as no limit: 0 gives Integer.MAX_VALUE and 24 gives 24.
   */
  public final int orMaxValue(int value) {
    return value <= 0 ? Integer.MAX_VALUE : value;
  }
}
