/*
 * Bundles an image request's inputs into public final fields that the constructor sets once.
 * Nested enums name the cache, scale and precision choices. Headers and Parameters compare and
 * hash by content, not identity. ImageRequest itself keeps Object's equals and hashCode, so two
 * requests are equal only when they are the same object.
 */
package unnamed;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * An image request as CacheKey compares and hashes it: which image is loaded, into which target,
 * and how.
 */
public final class ImageRequest {
    /** Whether a cache may be read and written. */
    public enum CachePolicy { ENABLED, READ_ONLY, WRITE_ONLY, DISABLED }

    /** How the content fits its target. */
    public enum Scale { FIT, FILL }

    /** Whether the content must match the requested size exactly. */
    public enum Precision { EXACT, INEXACT, AUTOMATIC }

    /** Request headers, equal when their name and value arrays are equal. */
    public static final class Headers {
        /**
         * Stored without copying; changing the array later changes equals and hashCode.
         */
        public final String[] values;

        public Headers(String... values) {
            this.values = values;
        }

        @Override
        public boolean equals(Object obj) {
            // Elements compare in order: ("a", "b") differs from ("b", "a"). Two null arrays are
            // equal.
            return obj instanceof Headers && Arrays.equals(values, ((Headers) obj).values);
        }

        @Override
        public int hashCode() {
            // Equal arrays give equal hashes; a null array hashes to 0.
            return Arrays.hashCode(values);
        }
    }

    /** Extra parameters, equal when their entries are equal. */
    public static final class Parameters {
        /**
         * Not copied; a null map makes equals and hashCode throw NullPointerException.
         */
        public final Map<String, Object> entries;

        public Parameters(Map<String, Object> entries) {
            this.entries = entries;
        }

        @Override
        public boolean equals(Object obj) {
            // Map equality ignores entry order, unlike Headers.
            return obj instanceof Parameters && entries.equals(((Parameters) obj).entries);
        }

        @Override
        public int hashCode() {
            return entries.hashCode();
        }
    }

    public final Context context;
    public final Object data;
    public final Object target;
    public final String cacheKey;
    public final Headers headers;
    public final boolean allowHardware;
    public final boolean allowRgb565;
    public final boolean premultipliedAlpha;
    public final boolean allowConversion;
    public final CachePolicy memoryPolicy;
    public final CachePolicy diskPolicy;
    public final CachePolicy networkPolicy;
    public final List<?> transformations;
    public final Scale scale;
    public final Precision precision;
    public final Parameters parameters;

    /**
     * Stores every reference as given, with no null checks and no copies of the list, headers or
     * parameters.
     */
    public ImageRequest(Context context, Object data, Object target, String cacheKey, Headers headers,
                        boolean allowHardware, boolean allowRgb565, boolean premultipliedAlpha,
                        boolean allowConversion, CachePolicy memoryPolicy, CachePolicy diskPolicy,
                        CachePolicy networkPolicy, List<?> transformations, Scale scale, Precision precision,
                        Parameters parameters) {
        this.context = context;
        this.data = data;
        this.target = target;
        this.cacheKey = cacheKey;
        this.headers = headers;
        this.allowHardware = allowHardware;
        this.allowRgb565 = allowRgb565;
        this.premultipliedAlpha = premultipliedAlpha;
        this.allowConversion = allowConversion;
        this.memoryPolicy = memoryPolicy;
        this.diskPolicy = diskPolicy;
        this.networkPolicy = networkPolicy;
        this.transformations = transformations;
        this.scale = scale;
        this.precision = precision;
        this.parameters = parameters;
    }
}
