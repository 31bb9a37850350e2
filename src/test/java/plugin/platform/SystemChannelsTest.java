/*
 * Drives ChannelHandler's system channel handlers and MethodChannelImpl through a
 * BinaryMessengerHolder, encoding each call as the engine would and reading back the reply
 * envelope. send builds a JSON or standard-codec call and requires exactly one reply; envelope
 * turns a reply into its list of entries. The tests cover routing to the app's handler, decoding
 * of SystemChrome arguments, error and exception envelopes, the keyboard-state call and the
 * text-editing state map.
 */
package plugin.platform;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import callbacks.ChannelCallbackHolder;

import channel.JsonMethodCodec;
import channel.MethodCallCodec;
import channel.MethodCallHandler;
import channel.MethodChannelImpl;
import channel.StandardMethodCodec;

import channels.ChannelHolder;

import embedding.SystemUiOverlay;
import embedding.SystemUiStyle;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import keyboard.KeyResponder;
import keyboard.Responder;

import messenger.BinaryMessengerHolder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SystemChannelsTest {
    private static final MethodCallCodec JSON = JsonMethodCodec.INSTANCE;
    private static final StandardMethodCodec STANDARD = StandardMethodCodec.INSTANCE;
    /**
     * JUnit makes a new test object for each test, so each test starts with a fresh messenger and
     * no handlers.
     */
    private final BinaryMessengerHolder messenger = new BinaryMessengerHolder();

    // Delivers a call as the engine does and returns the one reply.
    private ByteBuffer send(String channel, MethodCallCodec codec, String method, Object arguments) throws Exception {
        ByteBuffer message;
        if (codec == JSON) {
            // A JSON call is one object, {"method": ..., "args": ...}, encoded as UTF-8.
            message = StandardCharsets.UTF_8.encode(new JSONObject().put("method", method).put("args", JSONObject.wrap(arguments)).toString());
        } else {
            // A standard call is the encoded method name followed by the encoded arguments; a
            // single zero byte, the codec's null tag, stands for no arguments.
            ByteBuffer args = arguments == null ? ByteBuffer.wrap(new byte[1]) : STANDARD.encodeMessage(arguments);
            message = ByteBuffer.allocate(1000).put(STANDARD.encodeMessage(method)).put(args).flip();
        }
        List<ByteBuffer> replies = new ArrayList<>();
        messenger.handleMessageFromEngine(channel, message, replies::add);
        // Exactly one reply is required, even when it is null.
        assertEquals(1, replies.size());
        return replies.get(0);
    }

    // An envelope's entries: [result], or [code, message, details] and the stack trace when given.
    private static List<Object> envelope(MethodCallCodec codec, ByteBuffer reply) throws Exception {
        List<Object> entries = new ArrayList<>();
        if (codec == JSON) {
            JSONArray array = new JSONArray(StandardCharsets.UTF_8.decode(reply).toString());
            for (int i = 0; i < array.length(); i++) {
                // isNull maps JSONObject.NULL to Java null, so the lists compare with plain nulls.
                entries.add(array.isNull(i) ? null : array.get(i));
            }
            return entries;
        }
        // The first byte of a standard envelope is its status, 0 for success and 1 for error, and
        // is skipped; the loop ends only because each decode moves the buffer past its value.
        reply.get();
        while (reply.hasRemaining()) {
            entries.add(STANDARD.decodeMessage(reply));
        }
        return entries;
    }

    @Test
    public void systemChannelsHandCallsToTheAppHandler() throws Exception {
        // Each row holds a handler, the channel it should listen on and that channel's codec;
        // constructing the handler is all that registers it on the messenger.
        Object[][] channels = {
            {new ChannelHandler(messenger, 6), "flutter/platform", JSON},
            {new ChannelHandler(messenger, 7), "flutter/platform_views_2", STANDARD},
            {new ChannelHandler(messenger, 8), "flutter/platform_views", STANDARD},
            {new ChannelHandler(messenger, 11), "flutter/textinput", JSON},
            {new ChannelHandler(messenger, 1), "flutter/localization", JSON},
            {new ChannelHandler(messenger, RuntimeEnvironment.getApplication().getPackageManager()), "flutter/processtext", STANDARD},
        };
        Map<String, String> arguments = Collections.singletonMap("key", "value");
        for (Object[] channel : channels) {
            String name = (String) channel[1];
            MethodCallCodec codec = (MethodCallCodec) channel[2];
            // Before the app handler is set, the reply is expected to be null, the same as a
            // not-implemented answer.
            assertNull(name, send(name, codec, "get", arguments));
            ((ChannelHandler) channel[0]).second = (MethodCallHandler) (call, result) -> result.success(call.first + "=" + call.getArgument("key"));
            assertEquals(name, asList("get=value"), envelope(codec, send(name, codec, "get", arguments)));
        }
    }

    @Test
    public void platformCallsReachTheAppDecoded() throws Exception {
        List<Object> decoded = new ArrayList<>();
        new ChannelHandler(messenger, 6).second = (MethodCallHandler) (call, result) -> {
            // call.second is expected to hold the decoded argument, not the raw JSON.
            decoded.add(call.second);
            result.success(null);
        };
        send("flutter/platform", JSON, "SystemChrome.setPreferredOrientations", asList("DeviceOrientation.landscapeRight", "DeviceOrientation.landscapeLeft"));
        send("flutter/platform", JSON, "SystemChrome.setEnabledSystemUIOverlays", asList("SystemUiOverlay.bottom"));
        send("flutter/platform", JSON, "SystemChrome.setEnabledSystemUIMode", "SystemUiMode.edgeToEdge");
        send("flutter/platform", JSON, "SystemChrome.setSystemUIOverlayStyle", new JSONObject("{\"statusBarColor\": -16777216}"));
        // Expected decodings: the two landscape orientations give 11, the bottom overlay a
        // one-entry list, edge-to-edge 4.
        assertEquals(asList(11, asList(SystemUiOverlay.BOTTOM_OVERLAYS), 4), decoded.subList(0, 3));
        assertEquals(Integer.valueOf(-16777216), ((SystemUiStyle) decoded.get(3)).statusBarColor);

        ByteBuffer reply = send("flutter/platform", JSON, "SystemChrome.setPreferredOrientations", asList("DeviceOrientation.sideways"));
        // An unknown orientation comes back as an error envelope with code "error" and no details,
        // and the app handler is not called, as the size still being 4 shows.
        assertEquals(asList("error", "No such DeviceOrientation: DeviceOrientation.sideways", null), envelope(JSON, reply));
        assertEquals(4, decoded.size());
    }

    @Test
    public void decodersFollowTheirRules() throws Exception {
        assertEquals(-1, ChannelHandler.decodeOrientations(null, new JSONArray()));
        // Mask 3 has no direct mapping: the first entry decides.
        assertEquals(1, ChannelHandler.decodeOrientations(null, new JSONArray("[\"DeviceOrientation.portraitUp\", \"DeviceOrientation.landscapeLeft\"]")));
        // Reversing the same two entries gives 0, so order matters.
        assertEquals(0, ChannelHandler.decodeOrientations(null, new JSONArray("[\"DeviceOrientation.landscapeLeft\", \"DeviceOrientation.portraitUp\"]")));
        assertEquals(asList(SystemUiOverlay.TOP_OVERLAYS, SystemUiOverlay.TOP_OVERLAYS),
                ChannelHandler.decodeOverlays(null, new JSONArray("[\"SystemUiOverlay.top\", \"SystemUiOverlay.top\"]")));
        assertEquals(3, ChannelHandler.decodeSystemUiMode(null, "SystemUiMode.immersiveSticky"));
        // An unknown mode name throws NoSuchFieldException rather than falling back to a default.
        assertThrows(NoSuchFieldException.class, () -> ChannelHandler.decodeSystemUiMode(null, "SystemUiMode.full"));

        SystemUiStyle style = ChannelHandler.decodeSystemChromeStyle(null,
                new JSONObject("{\"statusBarIconBrightness\": \"Brightness.dark\", \"systemNavigationBarColor\": null}"));
        // Brightness.dark decodes to 2, the absent navigation icon brightness to 0, and the
        // explicit JSON null colour to null.
        assertEquals(asList(2, 0, null), asList(style.statusBarIconBrightness, style.navigationBarIconBrightness, style.navigationBarColor));
        Exception e = assertThrows(NoSuchFieldException.class,
                () -> ChannelHandler.decodeSystemChromeStyle(null, new JSONObject("{\"statusBarIconBrightness\": \"Brightness.dim\"}")));
        assertEquals("No such Brightness: Brightness.dim", e.getMessage());
    }

    @Test
    public void resultsAndThrownExceptionsComeBackEncoded() throws Exception {
        for (MethodCallCodec codec : new MethodCallCodec[] {JSON, STANDARD}) {
            new MethodChannelImpl(messenger, "test", codec).setMethodCallHandler((call, result) -> {
                if (call.first.equals("fail")) {
                    result.error("E1", "bad", "details");
                } else if (call.first.equals("throw")) {
                    throw new IllegalStateException("boom");
                } else {
                    result.notImplemented();
                }
            });
            assertEquals(asList("E1", "bad", "details"), envelope(codec, send("test", codec, "fail", null)));
            assertNull(send("test", codec, "other", null));
            // A thrown exception becomes an error envelope with code "error", the exception
            // message and null details, plus a fourth entry holding the stack trace text.
            List<Object> thrown = envelope(codec, send("test", codec, "throw", null));
            assertEquals(asList("error", "boom", null), thrown.subList(0, 3));
            assertTrue(((String) thrown.get(3)).contains("IllegalStateException: boom"));
        }
        // The standard layout: little-endian int32, and a float64 aligned to 8 bytes.
        assertArrayEquals(new byte[] {12, 2, 3, 1, 0, 0, 0, 6, 0, 0, 0, 0, 0, 0, (byte) 0xf8, 0x3f}, STANDARD.encodeMessage(asList(1, 1.5)).array());
    }

    @Test
    public void keyboardStateAnswersWithThePressedKeys() throws Exception {
        ChannelCallbackHolder holder = new ChannelCallbackHolder(4, null);
        new MethodChannelImpl(messenger, "flutter/keyboard", STANDARD).setMethodCallHandler(new ChannelHandler(holder));
        // With the holder's value still null, the reply is a success envelope holding an empty
        // map.
        assertEquals(asList(Collections.emptyMap()), envelope(STANDARD, send("flutter/keyboard", STANDARD, "getKeyboardState", null)));

        KeyResponder responder = new KeyResponder();
        responder.pressedKeys.put(458756L, 97L);
        // Once the holder has a responder, that responder's pressed-key map is what comes back.
        holder.value = new ChannelHolder(new Responder[] {responder});
        assertEquals(asList(responder.pressedKeys), envelope(STANDARD, send("flutter/keyboard", STANDARD, "getKeyboardState", null)));
        // Any other method gets a null, not-implemented reply.
        assertNull(send("flutter/keyboard", STANDARD, "setKeyboardState", null));
    }

    @Test
    public void editingStateMapHoldsTheTextAndPositions() {
        Map map = ChannelHandler.editingStateMap("hello", 1, 3, 0, 5);
        // The five values go in under fixed keys in argument order, so with "hello", 1, 3, 0, 5
        // each key gives its own argument back.
        assertEquals(asList("hello", 1, 3, 0, 5), asList(map.get("text"), map.get("selectionBase"), map.get("selectionExtent"),
                map.get("composingBase"), map.get("composingExtent")));
    }
}
