/*
 * Makes parsers, either for a given context and options or by default.
 */
package source;

import media.CodecSource;

public interface MediaSourceFactory {
    CodecSource createParser(ExtractorContext context, ExtractorOptions options);

    CodecSource createDefaultParser();
}
