/*
 * Encodes values into a growable byte stream and decodes them from a buffer, with writeValue and
 * readValue recursing through lists and maps and sharing the size scheme of writeSize and
 * readSize. encodeMessage and decodeMessage carry single values and map null to a null buffer.
 * decodeMethodCall reads two values in a row as the method and its arguments, and each envelope
 * starts with a status byte. Decoding switches the buffer to little-endian, which getInt, getLong,
 * getChar and getDouble rely on.
 */
package channel;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import plugin.platform.ChannelHandler;

/**
 * The standard binary encoding, little-endian: a type byte (0 null, 1 true, 2 false, 3 int32,
 * 4 int64, 6 float64, 7 UTF-8 string, 8 byte array, 12 list, 13 map), then the value. A call is
 * the method then the arguments; success is 0 then the result, an error 1 then code, message and
 * details.
 */
public final class StandardMethodCodec implements MethodCallCodec, BinaryCodec {
    public static final StandardMethodCodec INSTANCE = new StandardMethodCodec();

    private StandardMethodCodec() {
    }

    @Override
    public ByteBuffer encodeMessage(Object message) {
        if (message == null) {
            // A null message becomes a null buffer, not type byte 0, and decodeMessage maps that
            // back to null.
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeValue(out, message);
        return ByteBuffer.wrap(out.toByteArray());
    }

    @Override
    public Object decodeMessage(ByteBuffer message) {
        if (message == null) {
            return null;
        }
        // order() changes the caller's buffer in place and returns it, so the buffer stays
        // little-endian afterwards.
        return readValue(message.order(ByteOrder.LITTLE_ENDIAN));
    }

    @Override
    public ChannelHandler decodeMethodCall(ByteBuffer message) {
        // Arguments are evaluated left to right, so the first readValue gives the method and the
        // second gives the arguments.
        message.order(ByteOrder.LITTLE_ENDIAN);
        // Kind 5 is a decoded method call.
        return new ChannelHandler(5, readValue(message), readValue(message));
    }

    @Override
    public ByteBuffer encodeSuccessEnvelope(Object result) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Status byte 0 marks success, and 1 marks an error.
        out.write(0);
        writeValue(out, result);
        return ByteBuffer.wrap(out.toByteArray());
    }

    @Override
    public ByteBuffer encodeErrorEnvelope(String code, String message, Object details) {
        return encodeError(code, message, details, null);
    }

    @Override
    public ByteBuffer encodeErrorEnvelope(String message, String stacktrace) {
        return encodeError("error", message, null, stacktrace);
    }

    private static ByteBuffer encodeError(String code, String message, Object details, String stacktrace) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(1);
        writeValue(out, code);
        writeValue(out, message);
        writeValue(out, details);
        // Only an exception that a handler threw adds the stack trace as a fourth value; explicit
        // errors end after the details.
        if (stacktrace != null) {
            writeValue(out, stacktrace);
        }
        return ByteBuffer.wrap(out.toByteArray());
    }

    private static void writeValue(ByteArrayOutputStream out, Object value) {
        if (value == null) {
            out.write(0);
        } else if (value instanceof Boolean) {
            // Booleans carry no payload, because the type byte itself is the value.
            out.write((Boolean) value ? 1 : 2);
        } else if (value instanceof Integer) {
            out.write(3);
            writeLittleEndian(out, (Integer) value, 4);
        } else if (value instanceof Long) {
            out.write(4);
            writeLittleEndian(out, (Long) value, 8);
        } else if (value instanceof Double) {
            out.write(6);
            // Pads with zero bytes until the stream length is a multiple of 8, so the double
            // starts aligned. For example, after 3 earlier bytes plus type byte 6 the size is 4,
            // so 4 zero bytes are written.
            while (out.size() % 8 != 0) {
                out.write(0);
            }
            writeLittleEndian(out, Double.doubleToLongBits((Double) value), 8);
        } else if (value instanceof String) {
            out.write(7);
            // The size prefix counts UTF-8 bytes, not characters.
            writeBytes(out, ((String) value).getBytes(StandardCharsets.UTF_8));
        } else if (value instanceof byte[]) {
            out.write(8);
            writeBytes(out, (byte[]) value);
        } else if (value instanceof List) {
            out.write(12);
            List list = (List) value;
            writeSize(out, list.size());
            for (Object element : list) {
                writeValue(out, element);
            }
        } else if (value instanceof Map) {
            out.write(13);
            Map<?, ?> map = (Map<?, ?>) value;
            writeSize(out, map.size());
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                writeValue(out, entry.getKey());
                writeValue(out, entry.getValue());
            }
        } else {
            // Any other type, Float and Short included, is rejected.
            throw new IllegalArgumentException("Unsupported value: " + value + " of type " + value.getClass());
        }
    }

    private static void writeBytes(ByteArrayOutputStream out, byte[] bytes) {
        writeSize(out, bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    // Below 254 in one byte; 254 then 2 bytes; 255 then 4 bytes.
    private static void writeSize(ByteArrayOutputStream out, int size) {
        // For example, size 300 writes 254, then 0x2C and 0x01.
        if (size < 254) {
            out.write(size);
        } else if (size <= 0xffff) {
            out.write(254);
            writeLittleEndian(out, size, 2);
        } else {
            out.write(255);
            writeLittleEndian(out, size, 4);
        }
    }

    private static void writeLittleEndian(ByteArrayOutputStream out, long value, int count) {
        for (int i = 0; i < count; i++) {
            // Byte i holds bits 8i to 8i+7, and write keeps only the low 8 bits of its int; 300
            // with count 2 gives 0x2C, then 0x01.
            out.write((int) (value >>> (8 * i)));
        }
    }

    private static Object readValue(ByteBuffer buffer) {
        // Advances past the type byte; an exhausted buffer throws BufferUnderflowException here.
        byte type = buffer.get();
        switch (type) {
            case 0:
                return null;
            case 1:
                return true;
            case 2:
                return false;
            case 3:
                return buffer.getInt();
            case 4:
                return buffer.getLong();
            case 6:
                // Skips the writer's padding up to the next multiple of 8. This matches the writer
                // only when position 0 is where the encoding began; for example, position 5 skips
                // 3 bytes to position 8.
                int mod = buffer.position() % 8;
                if (mod != 0) {
                    buffer.position(buffer.position() + 8 - mod);
                }
                return buffer.getDouble();
            case 7:
                return new String(readBytes(buffer), StandardCharsets.UTF_8);
            case 8:
                return readBytes(buffer);
            case 12:
                {
                    int size = readSize(buffer);
                    List list = new ArrayList<>(size);
                    for (int i = 0; i < size; i++) {
                        list.add(readValue(buffer));
                    }
                    return list;
                }
            case 13:
                {
                    int size = readSize(buffer);
                    // A HashMap does not keep the encoded entry order.
                    Map map = new HashMap<>();
                    for (int i = 0; i < size; i++) {
                        // put's arguments are evaluated left to right, so each key is read before
                        // its value.
                        map.put(readValue(buffer), readValue(buffer));
                    }
                    return map;
                }
            default:
                // Type bytes that are never written, such as 5 or 9, end here.
                throw new IllegalArgumentException("Message corrupted");
        }
    }

    private static byte[] readBytes(ByteBuffer buffer) {
        byte[] bytes = new byte[readSize(buffer)];
        buffer.get(bytes);
        return bytes;
    }

    private static int readSize(ByteBuffer buffer) {
        // The mask turns the signed byte into 0..255 so that the markers 254 and 255 are
        // recognized.
        int size = buffer.get() & 0xff;
        if (size < 254) {
            return size;
        }
        // getChar reads an unsigned 16-bit value to match the 2-byte form, and marker 255 is
        // followed by a 4-byte int.
        return size == 254 ? buffer.getChar() : buffer.getInt();
    }
}
