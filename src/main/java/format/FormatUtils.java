/*
 * Tells video mime types by their "video/" prefix; null is never video.
 */
package format;

public final class FormatUtils {
    private FormatUtils() {
    }

    public static boolean isVideoType(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/");
    }
}
