package embedding;

import callbacks.ChannelCallbackHolder;

import channel.MethodCallHandler;

import codec.CodecCallback;

import plugin.platform.ChannelHandler;
import plugins.MethodResultHandler;

/**
 * Kind 2: the text-input channel's handler, which hands calls on as the channel holders do.
 * Kind 4: a codec's synchronous input queueing, with nothing to start or stop.
 * Kind 9: what ChannelHandler(source, holder) installs; it serves no call yet.
 */
public final class PlatformHandler implements MethodCallHandler, CodecCallback {
    public final int kind;
    public final Object owner;

    public PlatformHandler(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onMethodCall(ChannelHandler call, MethodResultHandler result) {
        // For kind 2, owner must be the text-input channel's ChannelHandler. Every other kind,
        // including 4 and 9, answers not implemented.
        if (kind == 2) {
            ChannelCallbackHolder.handOn((ChannelHandler) owner, call, result);
            return;
        }
        result.notImplemented();
    }

    /**
     * Empty for every kind, so CodecWrapper can start and release it without effect.
     */
    @Override
    public void start() {
    }

    @Override
    public void shutdown() {
    }
}
