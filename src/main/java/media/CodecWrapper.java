/*
 * Runs a MediaCodec in asynchronous mode. initialize starts the callback thread, routes the
 * codec's callbacks to it, configures the codec, and then starts the input queueing and the codec.
 * The callbacks queue the indices of available input buffers and drop each output buffer without
 * rendering it. release tears all of this down once.
 */
package media;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import codec.CodecCallback;

import java.util.concurrent.LinkedBlockingQueue;

/** A codec with its callback thread and its input queueing. */
public final class CodecWrapper extends MediaCodec.Callback {
    public final MediaCodec codec;
    public final HandlerThread thread;
    public final CodecCallback callback;
    // The indices of the input buffers that the codec has handed out, in order.
    public final LinkedBlockingQueue<Integer> inputBuffers = new LinkedBlockingQueue<>();
    /**
     * Lets release run shutdown, quit and codec.release at most once.
     */
    private boolean released;

    public CodecWrapper(MediaCodec codec, HandlerThread thread, CodecCallback callback) {
        this.codec = codec;
        this.thread = thread;
        this.callback = callback;
    }

    public static void initialize(CodecWrapper wrapper, MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
        // The thread is started first so that getLooper has a looper to hand to the Handler.
        wrapper.thread.start();
        // The callback is set before configure, which the codec's asynchronous mode requires.
        wrapper.codec.setCallback(wrapper, new Handler(wrapper.thread.getLooper()));
        wrapper.codec.configure(format, surface, crypto, flags);
        wrapper.callback.start();
        wrapper.codec.start();
    }

    /** Stops the queueing and the thread, and releases the codec; later calls do nothing. */
    public void release() {
        if (released) {
            return;
        }
        released = true;
        try {
            callback.shutdown();
            thread.quit();
        } finally {
            // Placed in finally so the codec is released even if shutdown or quit throws.
            codec.release();
        }
    }

    @Override
    public void onInputBufferAvailable(MediaCodec codec, int index) {
        // Runs on the callback thread, and the blocking queue lets another thread take the
        // indices.
        inputBuffers.add(index);
    }

    @Override
    public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
        // false releases the output buffer without rendering it to the surface.
        codec.releaseOutputBuffer(index, false);
    }

    @Override
    public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
    }

    @Override
    public void onError(MediaCodec codec, MediaCodec.CodecException e) {
    }
}
