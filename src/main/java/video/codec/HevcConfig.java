/*
 * Parses an HEVC decoder configuration record into one buffer holding every NAL unit, each
 * preceded by a start code, plus the NAL length size. The arrays are walked twice, first to total
 * the size and then to copy, so the buffer is allocated exactly once.
 */
package video.codec;

import androidx.media3.common.ParserException;

import java.util.Collections;
import java.util.List;

import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.container.NalUnitUtil;

/**
 * HEVC configuration data.
 */
public final class HevcConfig {

  public final List<byte[]> nalUnits;
  public final int nalLengthSize;

  public HevcConfig(List<byte[]> nalUnits, int nalLengthSize) {
    this.nalUnits = nalUnits;
    this.nalLengthSize = nalLengthSize;
  }

  public static HevcConfig parse(ParsableByteArray data) throws ParserException {
    try {
      data.skipBytes(21);
      // Skips 21 bytes to reach the byte whose low two bits hold the length size minus one.
      int lengthSizeMinusOne = data.readUnsignedByte() & 0x03;

      // Calculate the combined size of all NAL units.
      int numberOfArrays = data.readUnsignedByte();
      int csdStartPosition = data.getPosition();
      int csdLength = 0;
      for (int i = 0; i < numberOfArrays; i++) {
        // Each array starts with one skipped header byte, followed by a 16-bit unit count.
        data.skipBytes(1);
        int numberOfNalUnits = data.readUnsignedShort();
        for (int j = 0; j < numberOfNalUnits; j++) {
          int nalUnitLength = data.readUnsignedShort();
          csdLength += 4 + nalUnitLength; // Start code and NAL unit.
          data.skipBytes(nalUnitLength);
        }
      }

      // Concatenate the codec-specific data into a single buffer.
      data.setPosition(csdStartPosition);
      byte[] buffer = new byte[csdLength];
      int bufferPosition = 0;
      for (int i = 0; i < numberOfArrays; i++) {
        data.skipBytes(1);
        int numberOfNalUnits = data.readUnsignedShort();
        for (int j = 0; j < numberOfNalUnits; j++) {
          int nalUnitLength = data.readUnsignedShort();
          System.arraycopy(NalUnitUtil.NAL_START_CODE, 0, buffer, bufferPosition, NalUnitUtil.NAL_START_CODE.length);
          bufferPosition += NalUnitUtil.NAL_START_CODE.length;
          System.arraycopy(data.getData(), data.getPosition(), buffer, bufferPosition, nalUnitLength);
          bufferPosition += nalUnitLength;
          data.skipBytes(nalUnitLength);
        }
      }

      // An empty buffer yields null rather than an empty list.
      List<byte[]> initializationData = buffer.length == 0 ? null : Collections.singletonList(buffer);
      return new HevcConfig(initializationData, 1 + lengthSizeMinusOne);
    } catch (ArrayIndexOutOfBoundsException e) {
      throw ParserException.createForMalformedContainer("Error parsing HEVC config", e);
    }
  }

}
