package androidx.datastore.preferences.protobuf;

import plugin.platform.ChannelHandler;

/** Decodes an encoded Brightness name into an icon brightness. */
public final class Brightness {
    private Brightness() {
    }

    /** The icon brightness of an encoded Brightness name: 1 light, 2 dark. */
    public static int decode(String name) {
        // Exact, case-sensitive match; any other name throws. A null name throws
        // NullPointerException here.
        if (name.equals("Brightness.light")) {
            return 1;
        }
        if (name.equals("Brightness.dark")) {
            return 2;
        }
        // Thrown without being declared, as ChannelHandler's decoders do.
        throw ChannelHandler.rethrow(new NoSuchFieldException("No such Brightness: " + name));
    }
}
