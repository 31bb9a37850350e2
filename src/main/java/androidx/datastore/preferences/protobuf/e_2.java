package androidx.datastore.preferences.protobuf;

import java.util.HashMap;

/** Small helpers that ChannelHandler's decoders and builders share. */
public final class e_2 {
    private e_2() {
    }

    public static String g(String a, String b) {
        return a + b;
    }

    public static void k(int a, HashMap map, String keyA, int b, String keyB) {
        map.put(keyA, a);
        map.put(keyB, b);
    }

    /** The icon brightness of an encoded Brightness name: 1 light, 2 dark. */
    public static int a(String name) {
        if (name.equals("Brightness.light")) {
            return 1;
        }
        if (name.equals("Brightness.dark")) {
            return 2;
        }
        // Thrown without being declared, as ChannelHandler's decoders do.
        throw e_2.<RuntimeException>rethrow(new NoSuchFieldException("No such Brightness: " + name));
    }

    private static <T extends Throwable> T rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
