/*
 * Keeps the app's settings in one private SharedPreferences file and gives each player setting a
 * StateFlow that starts from the stored value, or from its default when none is stored. Each
 * setter calls store, which writes the value by its type and then pushes it into that key's flow,
 * so collectors see the change at once. Session, profile and server addresses have no flows and
 * are plain reads and writes, which loadSettings and loadSavedUser gather.
 */
package unnamed

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The app's one settings store over SharedPreferences: the login session and profile, the server
 * addresses, and the player settings, each of those a StateFlow of its stored value.
 */
class SettingsRepository(context: Context) {
    /**
     * prefs and flows must stay above the setting fields, because Kotlin runs property
     * initializers from top to bottom and setting reads both.
     */
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    /**
     * Keyed by preference key and filled in field order, so playerSettings yields the settings in
     * the order they are declared below.
     */
    private val flows = LinkedHashMap<String, MutableStateFlow<Any>>()

    /**
     * Each value is read once, when the repository is built. A later store updates the flow, but a
     * write made straight to the preferences does not. The default applies only when the key is
     * absent: with no skip_forward_seconds stored, this gives 30.
     */
    @JvmField val skipForwardSeconds: StateFlow<Int> = setting("skip_forward_seconds", 30)
    @JvmField val skipBackSeconds: StateFlow<Int> = setting("skip_back_seconds", 15)
    @JvmField val preferredAudio: StateFlow<String> = setting("preferred_audio", "de")
    @JvmField val customSubtitles: StateFlow<Int> = setting("custom_subtitles", 0)
    @JvmField val preferredSubtitles: StateFlow<String> = setting("preferred_subtitles", "de")
    @JvmField val rememberLastChoice: StateFlow<Boolean> = setting("remember_last_choice", false)
    @JvmField val previewEnabled: StateFlow<Boolean> = setting("preview_enabled", false)
    @JvmField val introSkipEnabled: StateFlow<Boolean> = setting("intro_skip_enabled", false)
    @JvmField val autoplayMode: StateFlow<Int> = setting("autoplay_mode", 0)
    @JvmField val audioPassthrough: StateFlow<Boolean> = setting("audio_passthrough", false)
    @JvmField val frameRateSync: StateFlow<Boolean> = setting("frame_rate_sync", false)
    @JvmField val oledProtection: StateFlow<Boolean> = setting("oled_protection", false)
    @JvmField val oledActivationSeconds: StateFlow<Int> = setting("oled_activation_seconds", 15)

    /** Every player setting, for a view that shows them again when one changes. */
    val playerSettings: Collection<StateFlow<Any>> get() = flows.values

    suspend fun setSkipForwardSeconds(value: Int) = store("skip_forward_seconds", value)
    suspend fun setSkipBackSeconds(value: Int) = store("skip_back_seconds", value)
    suspend fun setPreferredAudio(value: String) = store("preferred_audio", value)
    suspend fun setCustomSubtitles(value: Int) = store("custom_subtitles", value)
    suspend fun setPreferredSubtitles(value: String) = store("preferred_subtitles", value)
    suspend fun setRememberLastChoice(value: Boolean) = store("remember_last_choice", value)
    suspend fun setPreviewEnabled(value: Boolean) = store("preview_enabled", value)
    suspend fun setIntroSkipEnabled(value: Boolean) = store("intro_skip_enabled", value)
    suspend fun setAutoplayMode(value: Int) = store("autoplay_mode", value)
    suspend fun setAudioPassthrough(value: Boolean) = store("audio_passthrough", value)
    suspend fun setFrameRateSync(value: Boolean) = store("frame_rate_sync", value)
    suspend fun setOledProtection(value: Boolean) = store("oled_protection", value)
    suspend fun setOledActivationSeconds(value: Int) = store("oled_activation_seconds", value)

    /** Stores the session of a successful login. */
    fun saveSession(username: String, token: String, userId: String) {
        // The password is left untouched, so a password saved earlier by saveProfile stays. apply
        // updates the in-memory preferences at once and writes to disk in the background.
        prefs.edit().putString(KEY_USERNAME, username).putString(KEY_TOKEN, token).putString(KEY_USER_ID, userId).apply()
    }

    /** Stores the profile typed into the login form. */
    fun saveProfile(username: String, password: String) {
        prefs.edit().putString(KEY_USERNAME, username).putString(KEY_PASSWORD, password).apply()
    }

    /**
     * Both addresses fall back to DEFAULT_SERVER_URL, so an unset backend shares the server's
     * default. Auto login and the subscription warning default to on, and the warning threshold
     * defaults to 7 days.
     */
    fun loadSettings() = AppSettings(
        prefs.getString(KEY_TOKEN, null),
        prefs.getString(KEY_USER_ID, null),
        prefs.getBoolean(KEY_AUTO_LOGIN, true),
        prefs.getBoolean(KEY_SUBSCRIPTION_WARNING, true),
        prefs.getInt(KEY_WARNING_DAYS, 7),
        prefs.getString(KEY_SERVER_URL, null) ?: DEFAULT_SERVER_URL,
        prefs.getString(KEY_BACKEND_URL, null) ?: DEFAULT_SERVER_URL
    )

    /** The saved profile, or null when no user name and password are saved. */
    fun loadSavedUser(): SavedUser? {
        val username = prefs.getString(KEY_USERNAME, null)
        val password = prefs.getString(KEY_PASSWORD, null)
        // A user name alone, as saveSession leaves it, gives null here; both values must be
        // present.
        return if (username == null || password == null) null else SavedUser(username, password)
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : Any> setting(key: String, default: T): StateFlow<T> {
        // The cast assumes a stored entry has the default's type. A missing key yields null, and
        // the default takes its place.
        val flow = MutableStateFlow(prefs.all[key] as T? ?: default)
        flows[key] = flow as MutableStateFlow<Any>
        return flow
    }

    private fun store(key: String, value: Any) {
        val editor = prefs.edit()
        // Booleans and Ints keep their types. Any other value, here the two language settings, is
        // written as its text, which is how setting reads it back as a String.
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
        // getValue throws if setting never registered the key; each setter above uses a registered
        // key. A StateFlow ignores a value equal to its current one, so storing the same value
        // again notifies no one.
        flows.getValue(key).value = value
    }

    companion object {
        const val PREFS_NAME = "settings"
        const val KEY_USERNAME = "username"
        const val KEY_PASSWORD = "password"
        const val KEY_TOKEN = "token"
        const val KEY_USER_ID = "user_id"
        const val KEY_AUTO_LOGIN = "auto_login"
        const val KEY_SUBSCRIPTION_WARNING = "subscription_warning"
        const val KEY_WARNING_DAYS = "warning_days"
        const val KEY_SERVER_URL = "server_url"
        const val KEY_BACKEND_URL = "backend_url"
        const val DEFAULT_SERVER_URL = "http://localhost:8096/"
    }
}
