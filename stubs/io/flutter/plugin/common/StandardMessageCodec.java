// Stand-in for the Flutter embedding class io.flutter.plugin.common.StandardMessageCodec.
// Not Flutter's code: written for this project. The byte layout is this stand-in's own (a tag
// byte, then the value, big-endian); it round-trips null, Boolean, Integer (also Byte, Short),
// Long, Double (also Float), String, byte[], List and Map.
package io.flutter.plugin.common;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The codec that platform-view factories are given for their creation arguments. */
public class StandardMessageCodec implements MessageCodec<Object> {

  public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();

  @Override
  public ByteBuffer encodeMessage(Object message) {
    if (message == null) {
      return null;
    }
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (DataOutputStream out = new DataOutputStream(bytes)) {
      write(out, message);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    byte[] data = bytes.toByteArray();
    ByteBuffer buffer = ByteBuffer.allocateDirect(data.length);
    buffer.put(data);
    buffer.flip();
    return buffer;
  }

  @Override
  public Object decodeMessage(ByteBuffer message) {
    if (message == null) {
      return null;
    }
    Object value = read(message);
    if (message.hasRemaining()) {
      throw new IllegalArgumentException("Message corrupted");
    }
    return value;
  }

  private static void write(DataOutputStream out, Object value) throws IOException {
    if (value == null) {
      out.writeByte('N');
    } else if (value instanceof Boolean b) {
      out.writeByte(b ? 'T' : 'F');
    } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
      out.writeByte('I');
      out.writeInt(((Number) value).intValue());
    } else if (value instanceof Long l) {
      out.writeByte('L');
      out.writeLong(l);
    } else if (value instanceof Double || value instanceof Float) {
      out.writeByte('D');
      out.writeDouble(((Number) value).doubleValue());
    } else if (value instanceof String s) {
      out.writeByte('S');
      writeBytes(out, s.getBytes(StandardCharsets.UTF_8));
    } else if (value instanceof byte[] data) {
      out.writeByte('B');
      writeBytes(out, data);
    } else if (value instanceof List<?> list) {
      out.writeByte('A');
      out.writeInt(list.size());
      for (Object item : list) {
        write(out, item);
      }
    } else if (value instanceof Map<?, ?> map) {
      out.writeByte('M');
      out.writeInt(map.size());
      for (Map.Entry<?, ?> entry : map.entrySet()) {
        write(out, entry.getKey());
        write(out, entry.getValue());
      }
    } else {
      // BigInteger, int[], long[] and double[] values land here and throw in this stub, unlike
      // Flutter's StandardMessageCodec, which encodes them.
      throw new IllegalArgumentException("Unsupported value: '" + value + "' of type '" + value.getClass() + "'");
    }
  }

  private static void writeBytes(DataOutputStream out, byte[] data) throws IOException {
    out.writeInt(data.length);
    out.write(data);
  }

  private static Object read(ByteBuffer in) {
    if (!in.hasRemaining()) {
      throw new IllegalArgumentException("Message corrupted");
    }
    byte tag = in.get();
    switch (tag) {
      case 'N': return null;
      case 'T': return Boolean.TRUE;
      case 'F': return Boolean.FALSE;
      case 'I': return in.getInt();
      case 'L': return in.getLong();
      case 'D': return in.getDouble();
      case 'S': return new String(readBytes(in), StandardCharsets.UTF_8);
      case 'B': return readBytes(in);
      case 'A': {
        int size = in.getInt();
        List<Object> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
          list.add(read(in));
        }
        return list;
      }
      case 'M': {
        int size = in.getInt();
        Map<Object, Object> map = new HashMap<>();
        for (int i = 0; i < size; i++) {
          Object key = read(in);
          map.put(key, read(in));
        }
        return map;
      }
      default:
        throw new IllegalArgumentException("Message corrupted");
    }
  }

  private static byte[] readBytes(ByteBuffer in) {
    byte[] data = new byte[in.getInt()];
    in.get(data);
    return data;
  }
}
