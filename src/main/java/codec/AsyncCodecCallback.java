/*
 * Ties a codec to a handler thread: start starts the thread and shutdown quits its looper.
 * CodecWrapper calls start before starting the codec and calls shutdown when it releases the
 * codec.
 */
package codec;

import android.media.MediaCodec;
import android.os.HandlerThread;

/** Queues the codec's input on its own thread. */
public final class AsyncCodecCallback implements CodecCallback {
    public final MediaCodec codec;
    public final HandlerThread thread;

    public AsyncCodecCallback(MediaCodec codec, HandlerThread thread) {
        this.codec = codec;
        this.thread = thread;
    }

    @Override
    public void start() {
        thread.start();
    }

    @Override
    public void shutdown() {
        thread.quit();
    }
}
