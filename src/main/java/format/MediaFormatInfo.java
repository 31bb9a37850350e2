/*
 * Holds a format's mime type, which FormatUtils can classify.
 */
package format;

public class MediaFormatInfo {
    public final String mimeType;

    public MediaFormatInfo(String mimeType) {
        this.mimeType = mimeType;
    }
}
