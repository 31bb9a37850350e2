/*
 * Keeps an enum as 1-based ints and maps a value to its 0-based index: values(3) is {1, 2, 3} and
 * ordinal(3) is 2.
 */
package enums;

/** An enum kept as the ints 1..n. */
public final class EnumValues {
    private EnumValues() {
    }

    public static int[] values(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    public static int ordinal(int value) {
        return value - 1;
    }
}
