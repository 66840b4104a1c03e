/*
 * Receives chunks of data with a bitrate, and whole segments with their URL and request type.
 */
package app.stream;

import java.nio.ByteBuffer;

public interface ChunkListener
{
   void onData(int bitrate, ByteBuffer data);

   void onSegment(String url, ByteBuffer data, int bitrate, long requestType);
}
