package source;

/** How a parser is created; the app supplies them. */
public interface ExtractorOptions {
}
