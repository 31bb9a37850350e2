package device;

import android.os.Build;

/**
 * The SDK level is read once, when this class is initialized.
 */
public final class AndroidVersion {
    // Not final, so that a test can take the paths of another SDK.
    public static int sdkInt = Build.VERSION.SDK_INT;

    private AndroidVersion() {
    }
}
