/*
 * Checks CacheKey equality, first for ImageRequest data and then for plain strings and null. Two
 * keys match when built from equal-valued requests with the same target object, helper and owner
 * scope. A different scope or a different target object makes them unequal.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CacheKeyTest {
    private val helper = KeyHelper()
    private val owner = CoroutineScope(Dispatchers.Unconfined + Job())
    private val target = Any()

    /**
     * Each call builds a new request with equal values, so the keys' equality cannot rest on the
     * request object's identity.
     */
    private fun request(target: Any) = ImageRequest(
        RuntimeEnvironment.getApplication(), "http://localhost/poster.jpg", target, "film",
        ImageRequest.Headers("Accept", "image/webp"), true, false, true, false,
        ImageRequest.CachePolicy.ENABLED, ImageRequest.CachePolicy.READ_ONLY, ImageRequest.CachePolicy.DISABLED,
        listOf("blur"), ImageRequest.Scale.FIT, ImageRequest.Precision.EXACT,
        ImageRequest.Parameters(mapOf("start" to 0))
    )

    @Test
    fun requestsFromEqualValuesMakeEqualKeys() {
        val key = CacheKey(request(target), helper, owner)
        val same = CacheKey(request(target), helper, owner)
        assertEquals(key, same)
        assertEquals(key.hashCode(), same.hashCode())

        assertNotEquals(key, CacheKey(request(target), helper, CoroutineScope(Dispatchers.Unconfined + Job())))
        assertNotEquals(key, CacheKey(request(Any()), helper, owner))
    }

    @Test
    fun plainAndNullKeysCompareNullSafely() {
        assertEquals(CacheKey(null, helper, owner), CacheKey(null, helper, owner))
        assertEquals(CacheKey(null, helper, owner).hashCode(), CacheKey(null, helper, owner).hashCode())
        // Both argument orders are checked, so equals must handle null on either side.
        assertNotEquals(CacheKey(null, helper, owner), CacheKey("film", helper, owner))
        assertNotEquals(CacheKey("film", helper, owner), CacheKey(null, helper, owner))
        assertEquals(CacheKey("film", helper, owner), CacheKey("film", helper, owner))
    }
}
