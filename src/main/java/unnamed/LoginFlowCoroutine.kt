/*
 * Runs the app's login check and keeps two Compose states up to date. loggedIn is null while a
 * check is running, true on success, and otherwise takes whatever checkLogin returns. login reads
 * the stored settings. With auto-login and a stored session it calls resolveToken, which validates
 * the token with the server; if the token is rejected, resolveToken logs in again with the saved
 * user's credentials through authenticate. On success, the subscription warning is filled in when
 * few days are left. markAsSeen is separate: it marks an item as played, reloads, and updates the
 * refresh keys.
 */
package unnamed

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.jellyclient2025.MainActivity
import com.example.jellyclient2025.api.BackendRetrofitClient
import com.example.jellyclient2025.api.LoginRequest
import com.example.jellyclient2025.api.MovieItem
import com.example.jellyclient2025.api.RetrofitClient
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal object LoginFlowCoroutine {
    suspend fun authenticate(
        profile: SavedUser,
        settings: AppSettings,
        activity: MainActivity,
        loggedIn: MutableState<Boolean?>,
        subscriptionState: MutableState<Pair<Int, String>?>
    ) {
        val response = RetrofitClient
            .api()
            .authenticateByName(
                LoginRequest(
                    profile.username,
                    profile.password
                )
            )

        // A non-success status and an empty body are both treated as a failed login: nothing is
        // saved and checkLogin decides the state.
        val loginResponse = if (response.isSuccessful) response.body() else null
        if (loginResponse == null) {
            loggedIn.value = activity.checkLogin()
            return
        }

        val token = loginResponse.accessToken
        // A missing user id becomes an empty string, and that empty string is then saved and
        // passed to both clients.
        val userId = loginResponse.user.id ?: ""

        activity.prefs.saveSession(
            profile.username,
            token,
            userId
        )

        // Both clients receive the new token before loggedIn turns true, so anything reacting to
        // that value finds them already configured.
        BackendRetrofitClient.setToken(token)
        RetrofitClient.init(token, userId)

        loggedIn.value = true

        try {
            val account = BackendRetrofitClient.getApi()
                .getUserAccountInfo(userId, token)
            // For example, with warningDays 7 and days_left 5 the state becomes (5, end date);
            // with days_left 10 it is left unchanged. Zero or negative days also qualify.
            if (settings.subscriptionWarning && account.abonnement.days_left <= settings.warningDays) {
                subscriptionState.value = account.abonnement.days_left to account.abonnement.end.date
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine really stops instead of being swallowed
            // with the optional account errors.
            throw e
        } catch (e: Exception) {
            // Account info is optional
        }

        // Only reached after a successful login; the early return above leaves this flag to the
        // caller, such as login's finally block.
        MainActivity.loginChecked = true
    }

    suspend fun resolveToken(
        token: String?,
        userId: String?,
        settings: AppSettings,
        activity: MainActivity,
        loggedIn: MutableState<Boolean?>,
        subscriptionState: MutableState<Pair<Int, String>?>
    ) {
        // Null inputs become empty strings, so the clients are always initialised with non-null
        // values.
        val finalToken = token.orEmpty()
        val finalUserId = userId.orEmpty()

        // The clients are configured before validation, so the getCurrentUser call itself runs
        // with the stored token.
        BackendRetrofitClient.setToken(finalToken)

        RetrofitClient.init(finalToken, finalUserId)

        val response = RetrofitClient
            .api()
            .getCurrentUser(finalToken)

        // Any non-success status, not only an authorization error, triggers a new login.
        if (!response.isSuccessful) {
            // Stored token was rejected: log in again with the saved credentials
            val profile = withContext(Dispatchers.IO) { activity.loadSavedUser(settings) }
            if (profile != null) {
                authenticate(profile, settings, activity, loggedIn, subscriptionState)
            } else {
                loggedIn.value = activity.checkLogin()
            }
            return
        }

        // Unlike authenticate, this path does not save the session again or set loginChecked.
        loggedIn.value = true

        try {
            val account = BackendRetrofitClient.getApi()
                .getUserAccountInfo(finalUserId, finalToken)
            if (settings.subscriptionWarning && account.abonnement.days_left <= settings.warningDays) {
                subscriptionState.value = account.abonnement.days_left to account.abonnement.end.date
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {

        }
    }

    suspend fun markAsSeen(
        movieRepository: MovieRepository,
        viewModel: PlaybackHelpers,
        item: MovieItem,
        context: Context,
        movies: State<List<MovieItem>>,
        recentPlaybackRefreshKey: MutableState<String?>,
        subscriptionStatusCheckKey: MutableIntState,
        latestTracksLoadError: MutableState<Boolean>
    ) {
        // Captured before marking, so refreshAfterMarkSeen receives the list as it was before the
        // reload.
        val currentMovies = movies.value
        val token= movieRepository.currentToken()

        // An empty token means there is no session, so nothing is marked and no message is shown.
        if(token.isEmpty()) return

        try {
           viewModel.markPlayed(token,
               item.jellyfin_id,
               true
           )

            kotlinx.coroutines.delay(400)

            viewModel.reload(true,token)

            android.widget.Toast.makeText(
                context,
                "Als gesehen markiert",
                android.widget.Toast.LENGTH_SHORT
            ).show()

            refreshAfterMarkSeen(viewModel, recentPlaybackRefreshKey, subscriptionStatusCheckKey, latestTracksLoadError, item.jellyfin_id, currentMovies)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // On failure the keys still change: the refresh key is set to this item, the counter
            // is bumped, and the error flag is raised, so observers of these states see the
            // failure.
            recentPlaybackRefreshKey.value = item.jellyfin_id
            subscriptionStatusCheckKey.intValue = subscriptionStatusCheckKey.intValue + 1
            latestTracksLoadError.value = true

        }
    }

    suspend fun login(
        activity: MainActivity,
        loggedIn: MutableState<Boolean?>,
        subscriptionState: MutableState<Pair<Int, String>?>
    ) {
        // Null marks the check as in progress, and any earlier subscription warning is cleared.
        loggedIn.value = null
        subscriptionState.value = null

        try {
            val settings = withContext(Dispatchers.IO) { activity.loadSettings() }
            // Auto-login needs a non-blank token, a non-blank user id and the autoLogin setting;
            // otherwise checkLogin decides.
            if (!settings.token.isNullOrBlank() && !settings.userId.isNullOrBlank() && settings.autoLogin) {
                resolveToken(settings.token, settings.userId, settings, activity, loggedIn, subscriptionState)
            } else {
                loggedIn.value = activity.checkLogin()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            loggedIn.value = activity.checkLogin()
        } finally {
            // The finally block sets the flag on every exit, including errors and cancellation.
            MainActivity.loginChecked = true
        }
    }
}
