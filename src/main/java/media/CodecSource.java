package media;

import android.net.Uri;

import datasource.DataSourceOptions;

import java.io.IOException;

/** A parser: what it reads from a uri. */
public interface CodecSource {
    /**
     * May fail with IOException; the type of the result depends on the parser.
     */
    Object parse(Uri uri, DataSourceOptions options) throws IOException;
}
