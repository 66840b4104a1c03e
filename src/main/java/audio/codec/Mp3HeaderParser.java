package audio.codec;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import android.oem.OemLog;
import util.ArgChecker;

/**
 * Skips a leading ID3 tag and reads mp3 frame headers and frames from one input stream, holding
 * the current four-byte header in frameHeader between calls.
 */
public class Mp3HeaderParser {
    public final int headerSize = 0x4;

    public byte[] frameHeader;

    /**
     * Reads an mp3 frame from an input stream.
     * buf : The buffer in which to store the read frame.
     * @return Total number of bytes read from the stream, or -1 if the header could not be parsed.
     */
    public int readFrame(byte[] buf) {
        // A header already read by parseHeader or checkID3Tag is reused, so it is never read from
        // the stream twice.
        if (frameHeader == null)
            if (parseHeader() == -1)
                return -1;

        int readBytes = 0;
        try {
            // The body goes after the first four bytes so the header can be copied in front; buf
            // must be longer than headerSize.
            readBytes = input.read(buf, headerSize, buf.length - headerSize);
        }
        catch (java.io.IOException io) {
            OemLog.error(this, "TimerRunnable.run() _fis.read() threw " + io + "!!!");
        }

        // Copy previously read header bytes in temp buf.
        System.arraycopy(frameHeader, 0, buf, 0, frameHeader.length);
        // Cleared so the next call reads a new header from the stream.
        frameHeader = null; //delete old internal information

        // The count includes the four header bytes.
        readBytes += headerSize;
        return readBytes;
    }

    /**
     * When the first three bytes are not the ID3 marker, false is returned and frameHeader keeps
     * those four bytes, so the next parseHeader uses them as the first frame header.
     */
    public boolean checkID3Tag() {
        frameHeader = new byte[headerSize]; //header size
        int bytesRead;
        try {
            bytesRead = input.read(frameHeader);
        }
        catch (java.io.IOException io) {
            OemLog.error(this, "Mp3HeaderParser.checkID3Tag() _fis.read() threw " + io + "!!!");
            return false;
        }

        if (bytesRead != headerSize) {
            OemLog.error(this, "Mp3HeaderParser.checkID3Tag() : + error while reading id3 header");
            return false;
        }

        final byte[] id3Header = Arrays.copyOfRange(frameHeader, 0, 4);
        if (! Arrays.equals(Arrays.copyOfRange(id3Header, 0, 3), idTag))
            return false; //no id3 tag at all

        final int id3Size = 10; //id3 header size

        byte[] id3HeaderRest = new byte[id3Size - headerSize];
        try {
            bytesRead = input.read(id3HeaderRest);
        }
        catch (java.io.IOException io) {
            OemLog.error(this, "Mp3HeaderParser.checkID3Tag() _fis.read() threw " + io + "!!!");
            return false;
        }
        if (bytesRead != id3Size - headerSize) {
            OemLog.error(this, "Mp3HeaderParser.checkID3Tag() : + error while reading id3 header");
            return false;
        }

        // The tag size is a sync-safe integer in the last four header bytes.
        int len;
        // Each byte adds seven bits; bytes 0, 0, 2, 1 give (2 << 7) | 1 = 257. Indexes 2 to 5 here
        // are bytes 6 to 9 of the full header.
        len = id3HeaderRest[2] << 21;
        len |= id3HeaderRest[3] << 14;
        len |= id3HeaderRest[4] << 7;
        len |= id3HeaderRest[5];

        try {
            // The size leaves out the ten header bytes already read. A short skip is only
            // logged; the method still returns true.
            if (input.skip(len) != len)
                OemLog.error(this, "Mp3HeaderParser.checkID3Tag() : Unable to skip ID3 of length : " + len);
        }
        catch (java.io.IOException io) {
            OemLog.error(this, "Mp3HeaderParser.checkID3Tag() _fis.read() threw " + io + "!!!");
            return false;
        }

        // Cleared so parseHeader reads the first frame header after the tag.
        frameHeader = null;

        return true;
    }

    public Mp3HeaderParser(InputStream fis) {
        frameHeader = null;
        id3Size = 10;
        // A null stream is rejected here.
        ArgChecker.checkArgument("FileInputStream", "not null", fis != null);
        this.input = fis;
    }

    /**
     * Reads the frame header if needed and returns the frame length derived from it, or -1 if
     * the header could not be read.
     */
    public int parseHeader() {
        int size = 0;
        if (frameHeader == null) {
            frameHeader = new byte [headerSize];
            try {
                size = input.read(frameHeader);
            }
            catch (java.io.IOException io) {
                OemLog.error(this, "TimerRunnable.run() reading header _fis.read() threw " + io + "!!!");
            }

            if (size != frameHeader.length)
                return -1;
        }
        // Byte 2 holds the bitrate index in bits 7-4, the sample-rate index in bits 3-2 and
        // padding in bit 1; bit 0 of byte 1 is the protection bit.
        OemLog.debug(this,"Bitrate : " + String.valueOf(((frameHeader[2] & 0xF0) >> 4)));
        OemLog.debug(this,"Sample rate : " + String.valueOf(((frameHeader[2] & 0xC) >> 2)));
        OemLog.debug(this,"Padding : " + String.valueOf(((frameHeader[2] & 0x2) >> 1)));
        OemLog.debug(this,"CRC : " + String.valueOf(frameHeader[1] & 0x01));

        // Only bitrate indexes 9 to 12 are mapped; any other index gives 0.
        int bit = ((frameHeader[2] & 0xF0) == 0xC0 ? 128000 : 0)
                + ((frameHeader[2] & 0xF0) == 0xB0 ? 112000 : 0)
                + ((frameHeader[2] & 0xF0) == 0xA0 ?  96000 : 0)
                + ((frameHeader[2] & 0xF0) == 0x90 ?  80000 : 0);
        // Index 3 leaves hz at 1, so the division below never divides by zero.
        int hz = 1;
        hz = (frameHeader[2] & 0xC) == 0x0 ? 22050 : hz;
        hz = (frameHeader[2] & 0xC) == 0x4 ? 24000 : hz;
        hz = (frameHeader[2] & 0xC) == 0x8 ? 16000 : hz;

        // Skip the CRC that follows the header when protection is enabled.
        if ((frameHeader[1] & 0x01) == 0x0) {
            byte [] crc = new byte[2];
            try {
                input.read(crc);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The frame length in bytes, also kept in bitrate. With 128000 and 22050 Hz: 128000 * 72 /
        // 22050 = 417, plus 1 when padded.
        return bitrate = bit * (72) / hz + ((frameHeader[2] & 0x2) >> 1);
    }

    public InputStream input = null;
    public int bitrate;
    public final int id3Size;

    public final int[] bitrateTable = {0, 8000, 16000, 24000, 32000, 40000, 48000, 56000, 64000, 80000, 96000, 112000, 128000, 144000, 160000, -1 };

    public final byte[] idTag = {73, 68, 51};
}
