package plugins;

import channel.MethodChannelImpl;

import messenger.BinaryReply;

import plugin.platform.ChannelHandler;

/**
 * Kind 2: the reply to one method call. It encodes with the codec of the channel that the handler
 * holds as second; not implemented is a null reply.
 */
public final class MethodResultHandler {
    public final int kind;
    public final ChannelHandler handler;
    public final BinaryReply reply;

    public MethodResultHandler(int kind, ChannelHandler handler, BinaryReply reply) {
        this.kind = kind;
        this.handler = handler;
        this.reply = reply;
    }

    public void success(Object result) {
        // handler.second must be the MethodChannelImpl, or the cast throws ClassCastException.
        reply.reply(((MethodChannelImpl) handler.second).codec.encodeSuccessEnvelope(result));
    }

    public void error(String code, String message, Object details) {
        reply.reply(((MethodChannelImpl) handler.second).codec.encodeErrorEnvelope(code, message, details));
    }

    public void notImplemented() {
        // Sends the empty reply instead of an encoded envelope, so no codec is used.
        reply.reply(null);
    }
}
