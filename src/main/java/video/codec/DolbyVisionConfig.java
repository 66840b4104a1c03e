package video.codec;

import androidx.media3.common.util.ParsableByteArray;

/**
 * Dolby Vision configuration data.
 */
public final class DolbyVisionConfig {

  public final int profile;
  public final int level;
  public final String codecString;

  public DolbyVisionConfig(int profile, int level, String codecString) {
    this.profile = profile;
    this.level = level;
    this.codecString = codecString;
  }

  /**
   * Parses Dolby Vision configuration data, returning a {@link DolbyVisionConfig} instance, or null if
   * the profile is not supported.
   *
   * @param data Contains the DOVI configuration data to parse.
   */
  public static DolbyVisionConfig parse(ParsableByteArray data) {
    // Dolby Vision configuration atom.
    data.skipBytes(2);
    int byte2 = data.readUnsignedByte();
    // Profile is the top seven bits of byte2. Level takes byte2's low bit as its high bit, plus
    // the top five bits of byte3. For example, byte2 0x0A and byte3 0x30 give profile 5 and level
    // 6.
    int profile = byte2 >> 1;
    int byte3 = data.readUnsignedByte();
    int level = (byte2 & 0x01) << 5 | ((byte3 >> 3) & 0x1F);

    String dvcStringPrefix;
    switch (profile) {
      case 4:
      case 5:
      case 7:
        dvcStringPrefix = "dvhe";
        break;
      case 8:
        dvcStringPrefix = "hev1";
        break;
      case 9:
        dvcStringPrefix = "avc3";
        break;
      default:
        return null;
    }

    // Each number is written with two digits, so profile 5 and level 6 give "dvhe.05.06".
    String codecString = dvcStringPrefix + ".0" + profile + (level < 10 ? ".0" : ".") + level;
    return new DolbyVisionConfig(profile, level, codecString);
  }
}
