package messenger;

import java.nio.ByteBuffer;

/** Sends one reply back to the engine; null is the empty reply. */
public interface BinaryReply {
    /**
     * notImplemented and unregistered channels both send the null reply.
     */
    void reply(ByteBuffer reply);
}
