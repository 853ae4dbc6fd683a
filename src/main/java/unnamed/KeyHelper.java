package unnamed;

/**
 * Helper that a CacheKey is built with. CacheKey only requires it to be present.
 */
public final class KeyHelper {
}
