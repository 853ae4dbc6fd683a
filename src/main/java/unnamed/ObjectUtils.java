package unnamed;

/**
 * Null-safe object comparison.
 */
public final class ObjectUtils {
    private ObjectUtils() {
    }

    /** True when both are null, or when a is non-null and equals b. */
    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
