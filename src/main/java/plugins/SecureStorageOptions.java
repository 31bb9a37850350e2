package plugins;

/**
 * Immutable; a null namespace is allowed.
 */
public class SecureStorageOptions {
    // Added to the key alias; null adds nothing.
    public final String namespace;

    public SecureStorageOptions(String namespace) {
        this.namespace = namespace;
    }
}
