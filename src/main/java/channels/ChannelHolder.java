package channels;

/** Holds the settings queue, or the keyboard handler's Responder[]. */
public class ChannelHolder {
    /**
     * Untyped, so each reader casts it to the type it expects.
     */
    public Object data;

    public ChannelHolder(Object data) {
        this.data = data;
    }
}
