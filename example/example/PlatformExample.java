/*
 * Drives one engine-to-app round trip under Robolectric. It builds a channel on a fresh messenger
 * and installs an app-side handler that prints the method and its arguments and then succeeds with
 * null. It then delivers a UTF-8 JSON orientation call on "flutter/platform" and prints the
 * decoded reply.
 */
package example;

import channel.MethodCallHandler;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import messenger.BinaryMessengerHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import plugin.platform.ChannelHandler;

/** The app's and the engine's part, under Robolectric: one call on the platform channel. */
@RunWith(RobolectricTestRunner.class)
public class PlatformExample {
    @Test
    public void run() {
        BinaryMessengerHolder messenger = new BinaryMessengerHolder();
        ChannelHandler platform = new ChannelHandler(messenger, 6);
        platform.second = (MethodCallHandler) (call, result) -> {
            System.out.println("App got " + call.first + " with orientation " + call.second);
            result.success(null);
        };
        // The call uses the JSON method form: a method name and an array of encoded orientation
        // names.
        String call = "{\"method\":\"SystemChrome.setPreferredOrientations\",\"args\":[\"DeviceOrientation.portraitUp\",\"DeviceOrientation.landscapeLeft\"]}";
        messenger.handleMessageFromEngine("flutter/platform", ByteBuffer.wrap(call.getBytes(StandardCharsets.UTF_8)),
                reply -> System.out.println("Engine got reply " + StandardCharsets.UTF_8.decode(reply)));
    }
}
