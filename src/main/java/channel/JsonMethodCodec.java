/*
 * Converts method calls and result envelopes between UTF-8 JSON and objects. decodeMethodCall
 * reads a whole buffer into a kind 5 ChannelHandler, and the three encoders each build a JSON
 * array that encode turns into UTF-8 bytes. Success is a one-element array; an error is code,
 * message and details, with a stack trace added for thrown exceptions.
 */
package channel;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plugin.platform.ChannelHandler;

/** Calls are UTF-8 JSON {"method": m, "args": a}; results are JSON arrays. */
public final class JsonMethodCodec implements MethodCallCodec {
    public static final JsonMethodCodec INSTANCE = new JsonMethodCodec();

    private JsonMethodCodec() {
    }

    @Override
    public ChannelHandler decodeMethodCall(ByteBuffer message) {
        // Copies from the buffer's position to its limit, so the buffer is consumed.
        byte[] bytes = new byte[message.remaining()];
        message.get(bytes);
        try {
            JSONObject call = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            // opt gives null for a missing key but JSONObject.NULL for an explicit null, and the
            // next line maps that to Java null.
            Object args = call.opt("args");
            // Kind 5 is a decoded method call.
            return new ChannelHandler(5, call.getString("method"), args == JSONObject.NULL ? null : args);
        } catch (JSONException e) {
            // A message without a "method" string also ends here, because getString throws
            // JSONException.
            throw new IllegalArgumentException("Invalid JSON method call", e);
        }
    }

    @Override
    public ByteBuffer encodeSuccessEnvelope(Object result) {
        return encode(new JSONArray().put(JSONObject.wrap(result)));
    }

    @Override
    public ByteBuffer encodeErrorEnvelope(String code, String message, Object details) {
        return encode(new JSONArray().put(code).put(JSONObject.wrap(message)).put(JSONObject.wrap(details)));
    }

    @Override
    public ByteBuffer encodeErrorEnvelope(String message, String stacktrace) {
        return encode(new JSONArray().put("error").put(JSONObject.wrap(message)).put(JSONObject.NULL).put(JSONObject.wrap(stacktrace)));
    }

    private static ByteBuffer encode(JSONArray envelope) {
        return ByteBuffer.wrap(envelope.toString().getBytes(StandardCharsets.UTF_8));
    }
}
