/*
 * When run, delivers a retrieved typeface to the font request callback stored in the holder's
 * value, on whichever thread runs it. That value must be a FontsContract.FontRequestCallback, or
 * the cast throws.
 */
package tasks;

import android.graphics.Typeface;
import android.provider.FontsContract;

import callbacks.ChannelCallbackHolder;

/** Kind 2: hands a typeface to the app's font callback in the holder. */
public final class TypefaceRunnable implements Runnable {
    public final int kind;
    public final ChannelCallbackHolder holder;
    public final Typeface typeface;

    public TypefaceRunnable(int kind, ChannelCallbackHolder holder, Typeface typeface) {
        this.kind = kind;
        this.holder = holder;
        this.typeface = typeface;
    }

    @Override
    public void run() {
        ((FontsContract.FontRequestCallback) holder.value).onTypefaceRetrieved(typeface);
    }
}
