package unnamed

/** The app's stored settings that the login flow reads. */
data class AppSettings(
    val token: String?,
    val userId: String?,
    val autoLogin: Boolean,
    val subscriptionWarning: Boolean,
    val warningDays: Int,
    val serverUrl: String,
    val backendUrl: String
)

/** A saved login profile. */
data class SavedUser(val username: String, val password: String)
