package typeface;

import android.provider.FontsContract;

import callbacks.ChannelCallbackHolder;

/** Hands a failure code to the app's font callback in the holder. */
public final class TypefaceCallback implements Runnable {
    public final ChannelCallbackHolder holder;
    public final int code;

    public TypefaceCallback(ChannelCallbackHolder holder, int code) {
        this.holder = holder;
        this.code = code;
    }

    /**
     * holder.value must hold a FontRequestCallback; code is passed on unchanged.
     */
    @Override
    public void run() {
        ((FontsContract.FontRequestCallback) holder.value).onTypefaceRequestFailed(code);
    }
}
