package messenger;

import channel.MessageHandler;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/** The app's binary messenger: the channels' handlers by channel name. */
public class BinaryMessengerHolder {
    private final Map<String, MessageHandler> handlers = new HashMap<>();

    /**
     * Null removes the channel's handler; otherwise the latest handler replaces the one before.
     */
    public void setMessageHandler(String channel, MessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** The engine's side: delivers an incoming message to the channel's handler, or replies null. */
    public void handleMessageFromEngine(String channel, ByteBuffer message, BinaryReply reply) {
        MessageHandler handler = handlers.get(channel);
        // A channel with no handler gets the empty reply at once.
        if (handler == null) {
            reply.reply(null);
            return;
        }
        handler.handleMessage(message, reply);
    }
}
