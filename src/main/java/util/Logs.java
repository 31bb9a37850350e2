package util;

import android.util.Log;

/** Failures that are logged and then passed over. */
public final class Logs {
    private static final String TAG = "Program";

    private Logs() {
    }

    public static void fail(String message) {
        // Logs at error level only; the caller carries on.
        Log.e(TAG, message);
    }

    public static void failCast() {
        Log.e(TAG, "Unexpected argument type");
    }
}
