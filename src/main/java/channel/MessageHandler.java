/*
 * Receives one raw message on a channel and answers through its reply.
 */
package channel;

import java.nio.ByteBuffer;

import messenger.BinaryReply;

public interface MessageHandler {
    void handleMessage(ByteBuffer message, BinaryReply reply);
}
