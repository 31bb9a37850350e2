package manifest;

import java.util.List;

/** A parsed result that can be kept to some of its streams. */
public interface MediaSourceResult {
    /**
     * Returns a result kept to the given stream keys.
     */
    MediaSourceResult copy(List streamKeys);
}
