package codec;

/** A codec's input queueing, which CodecWrapper starts and shuts down. */
public interface CodecCallback {
    /**
     * CodecWrapper.initialize calls this after configure and before the codec starts.
     */
    void start();

    void shutdown();
}
