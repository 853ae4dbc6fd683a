/*
 * Runs the app's single screen. onCreate points both HTTP clients at the stored server URLs. It
 * then either settles loggedIn from the remembered session flag or runs the full login flow. Each
 * step, including a login attempt or a movie mark, goes through runStep: render the current state,
 * run the step in the main-thread scope, load the movie list once loggedIn is true, and render
 * again. The screen changes only when render runs, and render rebuilds every view from the
 * three-way loggedIn value.
 */
package com.example.jellyclient2025

import android.app.Activity
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import com.example.jellyclient2025.api.BackendRetrofitClient
import com.example.jellyclient2025.api.RetrofitClient
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import unnamed.AppSettings
import unnamed.LoginFlowCoroutine
import unnamed.MovieRepository
import unnamed.PlaybackHelpers
import unnamed.SavedUser
import unnamed.SettingsRepository

/**
 * The app's start: logs in from the stored session or the login form, then shows the home screen
 * with the user's unseen movies and the player settings.
 */
class MainActivity : Activity() {
    /**
     * Assigned first thing in onCreate; every other member that reads it runs after that.
     */
    lateinit var prefs: SettingsRepository
    private lateinit var movieRepository: MovieRepository
    /**
     * Holds the movie list for this activity instance; a re-created activity gets a new one and
     * fetches again.
     */
    private val viewModel = PlaybackHelpers()
    /**
     * Steps and renders run on the main thread; cancelled in onDestroy so pending steps stop with
     * the activity.
     */
    private val scope = MainScope()
    /**
     * null shows the waiting text, false the login form, true the home screen.
     */
    val loggedIn = mutableStateOf<Boolean?>(null)
    /**
     * Days left and end date; the home screen shows a line only while this is non-null.
     */
    val subscriptionState = mutableStateOf<Pair<Int, String>?>(null)
    private val recentPlaybackRefreshKey = mutableStateOf<String?>(null)
    private val subscriptionStatusCheckKey = mutableIntStateOf(0)
    /**
     * Set when a movie reload fails, and shown on the home screen.
     */
    private val latestTracksLoadError = mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefs = SettingsRepository(this)
        movieRepository = MovieRepository(prefs)
        val settings = prefs.loadSettings()
        // Setting baseUrl drops the client's cached service, so the next call builds one for this
        // URL; this must happen before any step calls a server.
        RetrofitClient.baseUrl = settings.serverUrl
        BackendRetrofitClient.baseUrl = settings.backendUrl
        // With loginChecked set, only the remembered sessionActive flag decides loggedIn;
        // otherwise the full login flow gets the activity and both states.
        if (loginChecked) {
            runStep { loggedIn.value = checkLogin() }
        } else {
            runStep { LoginFlowCoroutine.login(this, loggedIn, subscriptionState) }
        }
    }

    override fun onDestroy() {
        // Cancelled before super so no step or render continues on a destroyed activity.
        scope.cancel()
        super.onDestroy()
    }

    fun loadSettings(): AppSettings = prefs.loadSettings()

    fun loadSavedUser(settings: AppSettings): SavedUser? = prefs.loadSavedUser()

    /** True when a login or token check succeeded earlier in this run of the app. */
    fun checkLogin(): Boolean = sessionActive

    /** Shows the current state, runs the step, loads the movies once logged in, and shows the result. */
    private fun runStep(step: suspend () -> Unit) {
        // Shows the waiting text or the form right away while the step runs.
        render()
        scope.launch {
            step()
            if (loggedIn.value == true) {
                // Remembered for the process, so a later checkLogin, such as after a re-creation
                // or a failed connection, answers true.
                sessionActive = true
                try {
                    // With force false this fetches only while nothing has loaded yet; the token
                    // is the stored one, or empty when none is stored.
                    viewModel.reload(false, movieRepository.currentToken())
                } catch (e: CancellationException) {
                    // Rethrown so the cancellation in onDestroy ends the coroutine instead of
                    // counting as a load error.
                    throw e
                } catch (e: Exception) {
                    // Any other failure, such as a non-success response, keeps the previous list
                    // and flags the error.
                    latestTracksLoadError.value = true
                }
            }
            render()
        }
    }

    /**
     * Builds fresh views on every call, so text typed into the login form is lost when a step
     * re-renders.
     */
    private fun render() {
        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(32, 32, 32, 32)
        }
        when (loggedIn.value) {
            null -> root.addView(text("Anmeldung wird geprüft …"))
            false -> showLoginForm(root)
            true -> showHome(root)
        }
        setContentView(ScrollView(this).apply { addView(root) })
    }

    private fun showLoginForm(root: LinearLayout) {
        val username = EditText(this).apply { hint = "Benutzername" }
        val password = EditText(this).apply {
            hint = "Passwort"
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        root.addView(text("Bitte melde dich an."))
        root.addView(username)
        root.addView(password)
        root.addView(button("Anmelden") {
            // The profile is saved before authenticating, so it stays stored even when the login
            // fails.
            val profile = SavedUser(username.text.toString(), password.text.toString())
            prefs.saveProfile(profile.username, profile.password)
            runStep {
                try {
                    // Only an IOException is caught here; any other failure ends the step before
                    // the second render.
                    LoginFlowCoroutine.authenticate(profile, loadSettings(), this, loggedIn, subscriptionState)
                } catch (e: IOException) {
                    // The server can't be reached: the login check decides, as at start-up.
                    loggedIn.value = checkLogin()
                }
            }
        })
    }

    private fun showHome(root: LinearLayout) {
        subscriptionState.value?.let { (days, date) ->
            root.addView(text("Dein Abo endet in $days Tagen (am $date)."))
        }
        root.addView(button("Player Einstellungen") { PlayerSettingsDialog(this, prefs).show() })
        if (latestTracksLoadError.value) root.addView(text("Die Filmliste konnte nicht aktualisiert werden."))
        // The list from the last successful load; empty until one succeeds.
        for (item in viewModel.movies.value) {
            root.addView(LinearLayout(this).apply {
                // Width 0 with weight 1 lets the name take the row's leftover width beside the
                // button.
                addView(text(item.name), LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
                addView(button("Als gesehen markieren") {
                    runStep {
                        LoginFlowCoroutine.markAsSeen(
                            movieRepository, viewModel, item, this@MainActivity, viewModel.movies,
                            recentPlaybackRefreshKey, subscriptionStatusCheckKey, latestTracksLoadError
                        )
                    }
                })
            })
        }
    }

    private fun text(value: String) = TextView(this).apply { text = value }

    private fun button(label: String, onClick: (View) -> Unit) = Button(this).apply {
        text = label
        setOnClickListener(onClick)
    }

    /**
     * These statics survive activity re-creation, such as the settings dialog's recreate, but
     * start false in each new process.
     */
    companion object {
        /** Set once the login ran in this run of the app; a re-created activity then runs it no more. */
        var loginChecked = false

        /** Set once a login or token check succeeded in this run of the app. */
        var sessionActive = false
    }
}
