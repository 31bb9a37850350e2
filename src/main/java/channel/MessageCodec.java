package channel;

/** The reply to one message: what ChannelHandler kinds 10 and 13 implement. */
public interface MessageCodec {
    /**
     * Takes the reply as a decoded value, not as bytes.
     */
    void reply(Object message);
}
