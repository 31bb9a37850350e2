/*
 * Checks three relays built from ChannelHandler: font results reach the app's FontRequestCallback
 * only when the main looper runs, a replied config generation leaves a shared queue, and a basic
 * message channel decodes, answers through its codec and turns a handler exception into an empty
 * reply.
 */
package plugin.platform;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.provider.FontsContract;

import callbacks.ChannelCallbackHolder;

import channel.BasicMessageChannelImpl;
import channel.StandardMethodCodec;

import channels.BasicChannelHolder;
import channels.ChannelHolder;

import embedding.ConfigGeneration;

import executors.TypefaceExecutor;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import messenger.BinaryMessengerHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import typeface.TypefaceResult;

@RunWith(RobolectricTestRunner.class)
public class CallbacksTest {
    @Test
    public void fontResultsReachTheAppCallbackOnTheLooper() {
        List<Object> received = new ArrayList<>();
        ChannelCallbackHolder holder = new ChannelCallbackHolder(0, null);
        // Both outcomes land in one list, so the final assertion checks their order as well as
        // their values: the typeface on success, the integer reason on failure.
        holder.value = new FontsContract.FontRequestCallback() {
            @Override
            public void onTypefaceRetrieved(Typeface typeface) {
                received.add(typeface);
            }

            @Override
            public void onTypefaceRequestFailed(int reason) {
                received.add(reason);
            }
        };
        ChannelHandler fonts = new ChannelHandler(15, holder, new TypefaceExecutor(new Handler(Looper.getMainLooper())));
        fonts.handleFontLoad(new TypefaceResult(Typeface.DEFAULT_BOLD, 0));
        // A result with a null typeface is expected to count as a failure, with its code, -3,
        // passed on as the reason.
        fonts.handleFontLoad(new TypefaceResult(null, -3));
        // Nothing is delivered inline: the results wait on the main looper's Handler until the
        // looper is idled.
        assertTrue(received.isEmpty());
        ShadowLooper.idleMainLooper();
        assertEquals(asList(Typeface.DEFAULT_BOLD, -3), received);
    }

    @Test
    public void aRepliedGenerationLeavesTheQueue() {
        ConfigGeneration first = new ConfigGeneration(1);
        ConfigGeneration second = new ConfigGeneration(2);
        ChannelHolder holder = new ChannelHolder(new ConcurrentLinkedQueue<>(asList(first, second)));
        new ChannelHandler(10, first, holder).reply(null);
        // reply(null) on the first generation is expected to remove exactly that entry and leave
        // the second; the raw cast recovers the queue from holder.data.
        assertEquals(asList(second), new ArrayList<>((ConcurrentLinkedQueue) holder.data));
    }

    @Test
    public void basicChannelDecodesAndRepliesWithItsCodec() {
        BinaryMessengerHolder messenger = new BinaryMessengerHolder();
        BasicChannelHolder channel = new BasicChannelHolder("app/messages", StandardMethodCodec.INSTANCE);
        messenger.setMessageHandler(channel.name, new ChannelHandler(14, (BasicMessageChannelImpl) (message, reply) -> {
            if (message.equals("boom")) {
                throw new IllegalStateException("boom");
            }
            reply.reply("echo " + message);
        }, channel));
        List<ByteBuffer> replies = new ArrayList<>();
        messenger.handleMessageFromEngine(channel.name, StandardMethodCodec.INSTANCE.encodeMessage("hi"), replies::add);
        messenger.handleMessageFromEngine(channel.name, StandardMethodCodec.INSTANCE.encodeMessage("boom"), replies::add);
        // The "hi" reply decodes to "echo hi"; for "boom" the handler throws, yet one reply still
        // arrives, and it is null.
        assertEquals(asList("echo hi", null), asList(StandardMethodCodec.INSTANCE.decodeMessage(replies.get(0)), replies.get(1)));
    }
}
