package embedding;

/** One sent settings generation. */
public class ConfigGeneration {
    /**
     * Set once at construction; a generation's number never changes.
     */
    public final int number;

    public ConfigGeneration(int number) {
        this.number = number;
    }
}
