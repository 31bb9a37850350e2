/*
 * Holds an event message's scheme and value strings, its duration in milliseconds, its id and its
 * payload bytes.
 */
package plugin.platform;

/** One event message, as ChannelHandler.encodeBytes writes it. */
public class MessageRecord {
    public final String scheme;
    public final String value;
    public final long durationMs;
    public final long id;
    public final byte[] data;

    public MessageRecord(String scheme, String value, long durationMs, long id, byte[] data) {
        this.scheme = scheme;
        this.value = value;
        this.durationMs = durationMs;
        this.id = id;
        this.data = data;
    }
}
