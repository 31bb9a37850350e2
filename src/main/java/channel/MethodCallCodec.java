package channel;

import java.nio.ByteBuffer;

import plugin.platform.ChannelHandler;

/** A method channel's codec: calls in, result envelopes out. */
public interface MethodCallCodec {
    /**
     * The decoded call has the method name as first and the arguments as second.
     */
    ChannelHandler decodeMethodCall(ByteBuffer message);

    ByteBuffer encodeSuccessEnvelope(Object result);

    ByteBuffer encodeErrorEnvelope(String code, String message, Object details);

    /** The envelope of an exception that a handler threw: code "error", no details. */
    ByteBuffer encodeErrorEnvelope(String message, String stacktrace);
}
