/*
 * Tests ChannelHandler as a builder of media objects: started codecs whose callback threads depend
 * on the SDK level held in AndroidVersion.sdkInt and on the MIME type, release of the codec when
 * configuring fails, parsers whose results are copied with stream keys, and the byte encoding of
 * event message records.
 */
package plugin.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import codec.AsyncCodecCallback;
import codec.CodecRequest;

import device.AndroidVersion;

import embedding.PlatformHandler;

import format.MediaFormatInfo;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import manifest.MediaSourceResult;

import media.CodecSource;
import media.CodecWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;

import source.ExtractorContext;
import source.ExtractorOptions;
import source.MediaSourceFactory;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    /**
     * Every codec is configured with this audio format, even when the request's MediaFormatInfo
     * names video/avc; the tests vary only the MediaFormatInfo type.
     */
    private static final MediaFormat AUDIO = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);

    @After
    public void restoreSdk() {
        AndroidVersion.sdkInt = Build.VERSION.SDK_INT;
    }

    private static CodecWrapper create(String name, String mimeType) throws Exception {
        // The 7 given to ChannelHandler reappears in the thread names the tests expect, such as
        // CodecCallback:7.
        return new ChannelHandler(7).createCodec(new CodecRequest(new CodecRequest.CodecInfo(name), new MediaFormatInfo(mimeType), AUDIO, null, null));
    }

    @Test
    public void createsAStartedCodecQueueingBySdkAndType() throws Exception {
        CodecWrapper wrapper = create("c2.test.decoder", "audio/mp4a-latm");
        // An input buffer within five seconds shows the codec was started; at the default SDK
        // level the callback is a PlatformHandler.
        assertNotNull(wrapper.inputBuffers.poll(5, TimeUnit.SECONDS));
        assertTrue(wrapper.callback instanceof PlatformHandler);
        assertEquals("CodecCallback:7", wrapper.thread.getName());
        wrapper.release();
        // A second release is expected to be harmless, and after it the callback thread must end.
        wrapper.release();
        wrapper.thread.join(5000);
        assertFalse(wrapper.thread.isAlive());

        // At SDK 34 the choice follows the type: video still gets a PlatformHandler, audio an
        // AsyncCodecCallback with its own CodecQueueing:7 thread.
        AndroidVersion.sdkInt = 34;
        CodecWrapper video = create("c2.test.decoder", "video/avc");
        assertTrue(video.callback instanceof PlatformHandler);
        video.release();
        video.thread.join(5000);
        CodecWrapper audio = create("c2.test.decoder", "audio/mp4a-latm");
        AsyncCodecCallback queueing = (AsyncCodecCallback) audio.callback;
        assertEquals("CodecQueueing:7", queueing.thread.getName());
        assertNotNull(audio.inputBuffers.poll(5, TimeUnit.SECONDS));
        audio.release();
        queueing.thread.join(5000);
        assertFalse(queueing.thread.isAlive());
    }

    @Test
    public void aRefusedFormatReleasesAndPassesTheFailureUp() throws Exception {
        // A decoder whose configure step throws, so createCodec is expected to rethrow that same
        // IllegalArgumentException.
        ShadowMediaCodec.addDecoder("c2.refusing.decoder", new ShadowMediaCodec.CodecConfig(16, 16, new ShadowMediaCodec.CodecConfig.Codec() {
            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
            }

            @Override
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                throw new IllegalArgumentException("unsupported format");
            }
        }));
        CodecRequest request = new CodecRequest(new CodecRequest.CodecInfo("c2.refusing.decoder"), new MediaFormatInfo("audio/mp4a-latm"), AUDIO, null, null);
        assertThrows(IllegalArgumentException.class, () -> new ChannelHandler(9).createCodec(request));
        // The wrapper was released: its callback thread ends.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The wrapper never reaches the test, so its callback thread is looked up by name
            // among all live threads.
            if (thread.getName().equals("CodecCallback:9")) {
                thread.join(5000);
                assertFalse(thread.isAlive());
            }
        }
    }

    @Test
    public void parserWrapperCopiesResultsWithTheStreamKeys() throws Exception {
        List<Object> keys = Arrays.asList("audio:0");
        MediaSourceResult copy = streamKeys -> null;
        // loaded answers copy only for the very list keys, compared by identity, so getting copy
        // back proves the wrapper passed ChannelHandler's keys through.
        MediaSourceResult loaded = streamKeys -> streamKeys == keys ? copy : null;
        CodecSource parser = (uri, options) -> loaded;
        MediaSourceFactory factory = new MediaSourceFactory() {
            @Override
            public CodecSource createParser(ExtractorContext context, ExtractorOptions options) {
                return parser;
            }

            @Override
            public CodecSource createDefaultParser() {
                return parser;
            }
        };
        assertSame(copy, new ChannelHandler(17, factory, keys).createParser(null, null).parse(null, null));
        assertSame(copy, new ChannelHandler(17, factory, keys).createDefaultParser().parse(null, null));
        // With an empty or null key list the parsed result itself is expected, with no copy made.
        assertSame(loaded, new ChannelHandler(17, factory, Collections.emptyList()).createDefaultParser().parse(null, null));
        assertSame(loaded, new ChannelHandler(17, factory, null).createParser(null, null).parse(null, null));
    }

    @Test
    public void encodesEventMessages() {
        ChannelHandler encoder = new ChannelHandler();
        byte[] first = encoder.encodeBytes(new MessageRecord("ab", null, 1000, 7, new byte[] {1, 2, 3}));
        // Traced: "ab" and a 0 terminator, the null value as an empty string with its terminator,
        // 1000 as eight big-endian bytes ending 3, 0xe8, then 7 the same way, then the three data
        // bytes, 23 in all.
        assertArrayEquals(new byte[] {'a', 'b', 0, 0, 0, 0, 0, 0, 0, 0, 3, (byte) 0xe8, 0, 0, 0, 0, 0, 0, 0, 7, 1, 2, 3}, first);
        byte[] second = encoder.encodeBytes(new MessageRecord("s", "v", 0, 0, new byte[0]));
        // "s", 0, "v", 0 is four bytes, plus sixteen for the two zero longs and none for the empty
        // data, giving 20.
        assertEquals(20, second.length);
    }
}
