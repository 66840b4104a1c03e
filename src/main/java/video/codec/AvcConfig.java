/*
 * Parses an AVC decoder configuration record into a list of SPS and PPS NAL units, the NAL length
 * size, and the width, height and pixel aspect ratio taken from the first SPS. Truncated input
 * surfaces as a Media3 ParserException for a malformed container.
 */
package video.codec;

import androidx.media3.common.ParserException;

import java.util.ArrayList;
import java.util.List;

import androidx.media3.common.util.CodecSpecificDataUtil;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.container.NalUnitUtil;

/**
 * AVC configuration data.
 */
public final class AvcConfig {

  /**
   * Each element of the list contains a single SPS or PPS buffer.
   */
  public final List<byte[]> initData;
  public final int nalLengthSize;
  public final int width;
  public final int height;
  public final float pixelAspectRatio;

  public AvcConfig(List<byte[]> initData, int nalLengthSize, int width, int height,
      float pixelAspectRatio) {
    this.initData = initData;
    this.nalLengthSize = nalLengthSize;
    this.width = width;
    this.height = height;
    this.pixelAspectRatio = pixelAspectRatio;
  }

  /**
   * Reads a 16-bit length and then that many bytes, leaving the position just past the unit. For
   * bytes 00 05 followed by five payload bytes, offset is 2 and length is 5.
   */
  public static byte[] readNalUnit(ParsableByteArray data) {
    int length = data.readUnsignedShort();
    int offset = data.getPosition();
    data.skipBytes(length);
    return CodecSpecificDataUtil.buildNalUnit(data.getData(), offset, length);
  }

  public static AvcConfig parse(ParsableByteArray data) throws ParserException {

    try {
      // Read NAL units
      data.skipBytes(4);
      // The low two bits hold size minus one, so 0xFF gives 4. A size of 3 throws
      // IllegalStateException, which the catch below does not convert.
      int nalLengthSize = (data.readUnsignedByte() & 0x03) + 1;
      if (nalLengthSize == 3) {
        throw new IllegalStateException();
      }
      List<byte[]> initData = new ArrayList<>();
      // Only the low five bits count SPS entries, while the PPS count uses the whole byte.
      int numSequenceParameterSets = data.readUnsignedByte() & 0x1F;
      for (int i = 0; i < numSequenceParameterSets; i++) {
        initData.add(readNalUnit(data));
      }
      int numPictureParameterSets = data.readUnsignedByte();
      for (int j = 0; j < numPictureParameterSets; j++) {
        initData.add(readNalUnit(data));
      }

      // Calculate size parameters
      int width = -1;
      int height = -1;
      float pixelWidthHeightRatio = 1.0f;
      // With no SPS, width and height stay -1 and the aspect ratio stays 1.0.
      if (numSequenceParameterSets > 0) {
        byte[] sps = initData.get(0);
        NalUnitUtil.SpsData spsData = NalUnitUtil.parseSpsNalUnit(initData.get(0), nalLengthSize,
            sps.length);
        width = spsData.width;
        height = spsData.height;
        pixelWidthHeightRatio = spsData.pixelWidthHeightRatio;
      }

      return new AvcConfig(initData, nalLengthSize, width, height, pixelWidthHeightRatio);
    } catch (ArrayIndexOutOfBoundsException e) {
      throw ParserException.createForMalformedContainer("Error parsing AVC config", e);
    }
  }

}
