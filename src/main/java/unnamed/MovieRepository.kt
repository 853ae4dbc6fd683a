package unnamed

/** Reads the logged-in session for the movie calls. */
class MovieRepository(private val prefs: SettingsRepository) {
    /** The stored access token, or "" when there is none. */
    fun currentToken(): String = prefs.loadSettings().token.orEmpty()
}
