package codec;

import java.io.IOException;

import media.CodecWrapper;

/** Creates a started codec for a request. */
public interface CodecAdapter {
    /**
     * The returned wrapper is released through CodecWrapper.release, which ignores repeated calls.
     */
    CodecWrapper createCodec(CodecRequest request) throws IOException;
}
