package unnamed;

import kotlinx.coroutines.CoroutineScope;

import java.util.Arrays;
import java.util.Objects;

/**
 * Pairs a key with its owner scope. Two keys are equal only when both the key and the owner are
 * equal.
 */
public final class CacheKey {
    public final Object key;
    public final KeyHelper keyHelper;
    public final CoroutineScope owner;

    public CacheKey(Object key, KeyHelper keyHelper, CoroutineScope owner) {
        this.key = key;
        this.keyHelper = keyHelper;
        this.owner = owner;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof CacheKey) {
            CacheKey other = (CacheKey) obj;
            Object otherKey = other.key;
            // Throws NullPointerException if keyHelper is null.
            Objects.requireNonNull(this.keyHelper);
            boolean keysEqual;
            if (this.key == otherKey) {
                keysEqual = true;
            } else {
                // ImageRequest keys compare field by field. Target, the three policies, scale and
                // precision compare by reference, and the rest by equality.
                if ((this.key instanceof ImageRequest) && (otherKey instanceof ImageRequest)) {
                    ImageRequest config = (ImageRequest) this.key;
                    ImageRequest otherConfig = (ImageRequest) otherKey;
                    if (!Objects.equals(config.context, otherConfig.context) || !config.data.equals(otherConfig.data)
                            || config.target != otherConfig.target || !Objects.equals(config.cacheKey, otherConfig.cacheKey)
                            || !Objects.equals(config.headers, otherConfig.headers)
                            || config.allowHardware != otherConfig.allowHardware || config.allowRgb565 != otherConfig.allowRgb565
                            || config.premultipliedAlpha != otherConfig.premultipliedAlpha
                            || config.allowConversion != otherConfig.allowConversion
                            || config.memoryPolicy != otherConfig.memoryPolicy || config.diskPolicy != otherConfig.diskPolicy
                            || config.networkPolicy != otherConfig.networkPolicy
                            || !config.transformations.equals(otherConfig.transformations) || config.scale != otherConfig.scale
                            || config.precision != otherConfig.precision || !config.parameters.equals(otherConfig.parameters)) {
                        keysEqual = false;
                    } else {
                        keysEqual = true;
                    }
                } else {
                    // Any other key, including a null one, uses null-safe equality.
                    keysEqual = Objects.equals(this.key, otherKey);
                }
            }
            if (keysEqual && this.owner.equals(other.owner)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int hashCode;
        // Same null check on keyHelper as in equals.
        Objects.requireNonNull(this.keyHelper);
        if (this.key instanceof ImageRequest) {
            // Hashes the same fields that equals compares.
            ImageRequest config = (ImageRequest) this.key;
            // Unlike equals, this needs context, data, target, cacheKey, headers and the other
            // fields to be non-null. The multipliers are powers of 31: 923521 is 31^4 and 961 is
            // 31^2.
            int contextHash = config.context.hashCode() * 31;
            int dataHash = (config.data.hashCode() + contextHash) * 923521;
            int targetHash = (config.target.hashCode() + dataHash) * 961;
            int flagsHash = HashUtils.combine(HashUtils.combine(HashUtils.combine(HashUtils.combine(
                    ((config.cacheKey.hashCode() + targetHash) * 31 + Arrays.hashCode(config.headers.values)) * 31,
                    31, config.allowHardware), 31, config.allowRgb565), 31, config.premultipliedAlpha), 31,
                    config.allowConversion);
            int memoryHash = (config.memoryPolicy.hashCode() + flagsHash) * 31;
            int diskHash = (config.diskPolicy.hashCode() + memoryHash) * 31;
            int networkHash = (config.networkPolicy.hashCode() + diskHash) * 31;
            int transformationsHash = (config.transformations.hashCode() + networkHash) * 31;
            int scaleHash = (config.scale.hashCode() + transformationsHash) * 31;
            int precisionHash = (config.precision.hashCode() + scaleHash) * 31;
            hashCode = config.parameters.entries.hashCode() + precisionHash;
        } else {
            // A null key contributes 0, leaving only the owner's hash.
            hashCode = this.key != null ? this.key.hashCode() : 0;
        }
        // owner must be non-null, here and in equals.
        return this.owner.hashCode() + (hashCode * 31);
    }
}
