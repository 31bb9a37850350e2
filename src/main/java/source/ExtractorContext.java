package source;

/** What a parser is created for; the app supplies it. */
public interface ExtractorContext {
}
