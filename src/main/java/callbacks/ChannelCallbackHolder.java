package callbacks;

import channel.MethodCallHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plugin.platform.ChannelHandler;
import plugins.MethodResultHandler;

/**
 * Holds the value it hands on. As a system channel's handler (owner the channel) it hands each call
 * to the app-side handler in the channel's second; kind 21 first decodes SystemChrome arguments.
 */
public final class ChannelCallbackHolder implements MethodCallHandler {
    public final int kind;
    public final Object owner;
    public Object value;

    public ChannelCallbackHolder(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onMethodCall(ChannelHandler call, MethodResultHandler result) {
        // A decoding failure becomes an error reply with code "error" and the exception's message,
        // and the app handler is not called.
        if (kind == 21) {
            try {
                call = decodePlatformCall(call);
            } catch (JSONException | NoSuchFieldException e) {
                result.error("error", e.getMessage(), null);
                return;
            }
        }
        // owner must be the channel's ChannelHandler, or the cast throws ClassCastException.
        handOn((ChannelHandler) owner, call, result);
    }

    /** Hands the call to the app-side handler in the channel's second; with none, not implemented. */
    public static void handOn(ChannelHandler channel, ChannelHandler call, MethodResultHandler result) {
        // The handler is read on each call, so one set after registration still takes effect.
        MethodCallHandler appHandler = (MethodCallHandler) channel.second;
        if (appHandler == null) {
            result.notImplemented();
            return;
        }
        appHandler.onMethodCall(call, result);
    }

    // A call whose arguments are the decoded value; other calls are handed on as they are.
    private ChannelHandler decodePlatformCall(ChannelHandler call) throws JSONException, NoSuchFieldException {
        ChannelHandler channel = (ChannelHandler) owner;
        Object decoded;
        // A null method throws NullPointerException in the switch. Arguments of another type throw
        // ClassCastException, which the caller's catch does not take.
        switch ((String) call.first) {
            case "SystemChrome.setPreferredOrientations":
                decoded = ChannelHandler.decodeOrientations(channel, (JSONArray) call.second);
                break;
            case "SystemChrome.setEnabledSystemUIOverlays":
                decoded = ChannelHandler.decodeOverlays(channel, (JSONArray) call.second);
                break;
            case "SystemChrome.setEnabledSystemUIMode":
                decoded = ChannelHandler.decodeSystemUiMode(channel, (String) call.second);
                break;
            case "SystemChrome.setSystemUIOverlayStyle":
                decoded = ChannelHandler.decodeSystemChromeStyle(channel, (JSONObject) call.second);
                break;
            default:
                return call;
        }
        // A new call with the same method and the decoded arguments; the incoming call is not
        // changed.
        return new ChannelHandler(5, call.first, decoded);
    }
}
