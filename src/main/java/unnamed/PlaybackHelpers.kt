package unnamed

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import com.example.jellyclient2025.api.MovieItem
import com.example.jellyclient2025.api.RetrofitClient
import retrofit2.Response

/** Holds the home screen's list of the user's movies that are not yet seen. */
class PlaybackHelpers {
    private val movieList = mutableStateOf<List<MovieItem>>(emptyList())
    private var loaded = false
    val movies: State<List<MovieItem>> = movieList

    /** Marks the item played, or unplayed when played is false, for the user that RetrofitClient keeps. */
    suspend fun markPlayed(token: String, itemId: String, played: Boolean) {
        RetrofitClient.api().setPlayed(RetrofitClient.userId, itemId, played, token).orThrow()
    }

    /** Loads the unplayed movies when force is true or nothing is loaded yet. */
    suspend fun reload(force: Boolean, token: String) {
        if (!force && loaded) return
        movieList.value = RetrofitClient.api().getUnplayedMovies(RetrofitClient.userId, token).orThrow()
        loaded = true
    }

    private fun <T> Response<T>.orThrow(): T {
        if (!isSuccessful) throw ErrorCodeException(message(), code())
        @Suppress("UNCHECKED_CAST")
        return body() as T
    }
}

/**
 * After a successful mark: points the refresh key at the item and bumps the counter so that
 * observers run again, and raises the load error unless the reload dropped the item.
 */
fun refreshAfterMarkSeen(
    viewModel: PlaybackHelpers,
    recentPlaybackRefreshKey: MutableState<String?>,
    subscriptionStatusCheckKey: MutableIntState,
    latestTracksLoadError: MutableState<Boolean>,
    itemId: String,
    moviesBeforeMarking: List<MovieItem>
) {
    recentPlaybackRefreshKey.value = itemId
    subscriptionStatusCheckKey.intValue = subscriptionStatusCheckKey.intValue + 1
    val tookEffect = moviesBeforeMarking.any { it.jellyfin_id == itemId } &&
        viewModel.movies.value.none { it.jellyfin_id == itemId }
    latestTracksLoadError.value = !tookEffect
}
