package unnamed;

/**
 * One step of a hash chain: adds a flag's hash to the running hash and multiplies.
 */
public final class HashUtils {
    private HashUtils() {
    }

    public static int combine(int hash, int multiplier, boolean flag) {
        return (hash + Boolean.hashCode(flag)) * multiplier;
    }
}
