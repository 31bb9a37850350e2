package channels;

import channel.BinaryCodec;

/** A basic message channel: its name and its codec. */
public class BasicChannelHolder {
    /**
     * Messages on a channel of this name use this codec.
     */
    public final String name;
    public final BinaryCodec codec;

    public BasicChannelHolder(String name, BinaryCodec codec) {
        this.name = name;
        this.codec = codec;
    }
}
