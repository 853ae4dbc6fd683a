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

    private fun config(target: Any) = PlayerConfig(
        RuntimeEnvironment.getApplication(), "http://localhost/film.mp4", target, "film",
        PlayerConfig.Headers("Accept", "video/mp4"), true, false, true, false,
        PlayerConfig.CachePolicy.ENABLED, PlayerConfig.CachePolicy.READ_ONLY, PlayerConfig.CachePolicy.DISABLED,
        listOf("blur"), PlayerConfig.Scale.FIT, PlayerConfig.Precision.EXACT,
        PlayerConfig.Parameters(mapOf("start" to 0))
    )

    @Test
    fun configsFromEqualValuesMakeEqualKeys() {
        val key = CacheKey(config(target), helper, owner)
        val same = CacheKey(config(target), helper, owner)
        assertEquals(key, same)
        assertEquals(key.hashCode(), same.hashCode())

        assertNotEquals(key, CacheKey(config(target), helper, CoroutineScope(Dispatchers.Unconfined + Job())))
        assertNotEquals(key, CacheKey(config(Any()), helper, owner))
    }

    @Test
    fun plainAndNullKeysCompareNullSafely() {
        assertEquals(CacheKey(null, helper, owner), CacheKey(null, helper, owner))
        assertEquals(CacheKey(null, helper, owner).hashCode(), CacheKey(null, helper, owner).hashCode())
        assertNotEquals(CacheKey(null, helper, owner), CacheKey("film", helper, owner))
        assertNotEquals(CacheKey("film", helper, owner), CacheKey(null, helper, owner))
        assertEquals(CacheKey("film", helper, owner), CacheKey("film", helper, owner))
    }
}
