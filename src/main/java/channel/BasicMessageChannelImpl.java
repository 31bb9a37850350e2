package channel;

/** The app-side handler of a basic message channel. */
public interface BasicMessageChannelImpl {
    /**
     * The second argument carries the reply to this one message.
     */
    void onMessage(Object message, MessageCodec reply);
}
