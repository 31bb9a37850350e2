package channel;

import java.nio.ByteBuffer;

/** A basic message channel's codec. */
public interface BinaryCodec {
    /**
     * In StandardMethodCodec, a null message encodes and decodes to null.
     */
    ByteBuffer encodeMessage(Object message);

    Object decodeMessage(ByteBuffer message);
}
