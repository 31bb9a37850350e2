package config;

/** A source of settings that ChannelHandler(source, holder) attaches to a holder. */
public interface ConfigSource {
}
