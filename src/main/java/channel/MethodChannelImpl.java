/*
 * Names a method channel on a messenger, together with the codec its calls and replies use.
 * setMethodCallHandler registers, under the channel's name, a ChannelHandler that wraps the
 * handler and this channel.
 */
package channel;

import messenger.BinaryMessengerHolder;

import plugin.platform.ChannelHandler;

public class MethodChannelImpl {
    public final BinaryMessengerHolder messenger;
    public final String name;
    public final MethodCallCodec codec;

    public MethodChannelImpl(BinaryMessengerHolder messenger, String name, MethodCallCodec codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    /** Kind 3 is the incoming handler: handleMessage's default branch. */
    public void setMethodCallHandler(MethodCallHandler handler) {
        // The messenger's map replaces any handler already registered under this name.
        messenger.setMessageHandler(name, new ChannelHandler(3, handler, this));
    }
}
