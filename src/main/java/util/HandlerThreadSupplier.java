package util;

import android.os.HandlerThread;

/** Gives a codec's threads: kind 3 the callback thread, kind 4 the queueing thread. */
public final class HandlerThreadSupplier {
    public final int index;
    public final int kind;

    public HandlerThreadSupplier(int index, int kind) {
        this.index = index;
        this.kind = kind;
    }

    public HandlerThread get() {
        // Every kind except 3 gets the queueing name, and each call returns a new thread that has
        // not been started.
        return new HandlerThread((kind == 3 ? "CodecCallback:" : "CodecQueueing:") + index);
    }
}
