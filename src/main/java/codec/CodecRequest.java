/*
 * Carries what creating and configuring a codec needs: the codec to create by name, the format's
 * mime type, and the MediaFormat, output surface and crypto object for its configuration.
 */
package codec;

import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import format.MediaFormatInfo;

/** What a codec is created and configured with. */
public class CodecRequest {
    public final CodecInfo codecInfo;
    public final MediaFormatInfo format;
    public final MediaFormat mediaFormat;
    public final Surface surface;
    public final MediaCrypto crypto;

    public CodecRequest(CodecInfo codecInfo, MediaFormatInfo format, MediaFormat mediaFormat, Surface surface, MediaCrypto crypto) {
        this.codecInfo = codecInfo;
        this.format = format;
        this.mediaFormat = mediaFormat;
        this.surface = surface;
        this.crypto = crypto;
    }

    /** The codec to create, by name. */
    public static class CodecInfo {
        public final String name;

        public CodecInfo(String name) {
            this.name = name;
        }
    }
}
