/*
 * Pairs a lookup key with the coroutine scope that owns it, so the pair can be used as a hash map
 * key. Two CacheKeys match only when their keys match and their owners are equal. When both keys
 * are ImageRequests, they are compared on a chosen set of fields rather than by
 * ImageRequest.equals, and hashCode builds its value from those same fields. Both equals and
 * hashCode require keyHelper to be non-null before they compare or hash anything.
 */
package unnamed;

import kotlinx.coroutines.CoroutineScope;

import java.util.Arrays;
import java.util.Objects;

public final class CacheKey {
    public final Object key;
    public final KeyHelper keyHelper;
    /**
     * Read through equals and hashCode in both methods, so a null owner makes either method throw
     * once it reaches the owner step.
     */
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
            // Identical references match at once and skip the field-by-field comparison, for
            // example when the same ImageRequest instance sits in both keys.
            if (this.key == otherKey) {
                keysEqual = true;
            } else {
                // ImageRequest keys compare field by field. Target, the three policies, scale and
                // precision compare by reference, and the rest by equality.
                if ((this.key instanceof ImageRequest) && (otherKey instanceof ImageRequest)) {
                    ImageRequest request = (ImageRequest) this.key;
                    ImageRequest otherRequest = (ImageRequest) otherKey;
                    if (!Objects.equals(request.context, otherRequest.context) || !request.data.equals(otherRequest.data)
                            || request.target != otherRequest.target || !Objects.equals(request.cacheKey, otherRequest.cacheKey)
                            || !Objects.equals(request.headers, otherRequest.headers)
                            || request.allowHardware != otherRequest.allowHardware || request.allowRgb565 != otherRequest.allowRgb565
                            || request.premultipliedAlpha != otherRequest.premultipliedAlpha
                            || request.allowConversion != otherRequest.allowConversion
                            || request.memoryPolicy != otherRequest.memoryPolicy || request.diskPolicy != otherRequest.diskPolicy
                            || request.networkPolicy != otherRequest.networkPolicy
                            || !request.transformations.equals(otherRequest.transformations) || request.scale != otherRequest.scale
                            || request.precision != otherRequest.precision || !request.parameters.equals(otherRequest.parameters)) {
                        keysEqual = false;
                    } else {
                        keysEqual = true;
                    }
                } else {
                    // Any other pair, including an ImageRequest against a non-ImageRequest, falls
                    // back to Objects.equals, so two null keys count as equal.
                    keysEqual = Objects.equals(this.key, otherKey);
                }
            }
            // The owner is checked only after the keys match. Equal keys under different scopes
            // are therefore distinct cache entries.
            if (keysEqual && this.owner.equals(other.owner)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int hashCode;
        Objects.requireNonNull(this.keyHelper);
        if (this.key instanceof ImageRequest) {
            // Hashes the same fields that equals compares.
            ImageRequest request = (ImageRequest) this.key;
            // Each step adds one field's hash to the running total and multiplies by 31 or a power
            // of it. Here 961 is 31 squared and 923521 is 31 to the fourth. The fields go in this
            // order: context, data, target, cacheKey, header values, the four flags through nested
            // HashUtils.combine calls, the three policies, transformations, scale, precision, and
            // the parameter entries.
            int contextHash = request.context.hashCode() * 31;
            int dataHash = (request.data.hashCode() + contextHash) * 923521;
            int targetHash = (request.target.hashCode() + dataHash) * 961;
            int flagsHash = HashUtils.combine(HashUtils.combine(HashUtils.combine(HashUtils.combine(
                    ((request.cacheKey.hashCode() + targetHash) * 31 + Arrays.hashCode(request.headers.values)) * 31,
                    31, request.allowHardware), 31, request.allowRgb565), 31, request.premultipliedAlpha), 31,
                    request.allowConversion);
            int memoryHash = (request.memoryPolicy.hashCode() + flagsHash) * 31;
            int diskHash = (request.diskPolicy.hashCode() + memoryHash) * 31;
            int networkHash = (request.networkPolicy.hashCode() + diskHash) * 31;
            int transformationsHash = (request.transformations.hashCode() + networkHash) * 31;
            int scaleHash = (request.scale.hashCode() + transformationsHash) * 31;
            int precisionHash = (request.precision.hashCode() + scaleHash) * 31;
            hashCode = request.parameters.entries.hashCode() + precisionHash;
        } else {
            // A null key contributes 0, so the result reduces to the owner's hash.
            hashCode = this.key != null ? this.key.hashCode() : 0;
        }
        // Example: a key hashing to 5 and an owner hashing to 2 give 2 + 5 * 31 = 157. As in
        // equals, the owner is always part of the result.
        return this.owner.hashCode() + (hashCode * 31);
    }
}
