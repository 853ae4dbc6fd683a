/*
 * Drives MainActivity's login against StubServer and checks both the screen and the token, user id
 * and password left in preferences. Within a test, it resets MainActivity.loginChecked and
 * sessionActive before each extra start(), so that start behaves like a fresh app run.
 */
package com.example.jellyclient2025

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.SettingsRepository
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class LoginTest : AppTest() {
    /**
     * With 3 days this expects the date three days from today. StubServer counts days_left from
     * today's date as well.
     */
    private fun warning(days: Long) = "Dein Abo endet in $days Tagen (am ${LocalDate.now().plusDays(days)})."

    @Test
    fun storedAcceptedTokenLogsInAndWarnsOfASubscriptionEndingSoon() {
        start().logIn("anna", "geheim")
        val token = prefs.getString(SettingsRepository.KEY_TOKEN, null)

        stub.setSubscriptionEnd("anna", LocalDate.now().plusDays(3))
        MainActivity.loginChecked = false
        MainActivity.sessionActive = false
        val soon = start()
        assertTrue(soon.texts().contains(warning(3)))
        // The stored token was accepted, so no new login replaced it.
        assertEquals(token, prefs.getString(SettingsRepository.KEY_TOKEN, null))

        // 30 days left is above the default 7-day threshold, so no warning line may appear.
        stub.setSubscriptionEnd("anna", LocalDate.now().plusDays(30))
        MainActivity.loginChecked = false
        MainActivity.sessionActive = false
        val later = start()
        assertTrue(later.texts().contains("Player Einstellungen"))
        assertFalse(later.texts().any { it.startsWith("Dein Abo") })
    }

    @Test
    fun rejectedStoredTokenLogsInAgainWithTheSavedProfile() {
        // StubServer never issued this token and answers 401, so the app has to log in again with
        // the saved name and password.
        prefs.edit().putString(SettingsRepository.KEY_TOKEN, "abgelaufen").putString(SettingsRepository.KEY_USER_ID, "anna")
            .putString(SettingsRepository.KEY_USERNAME, "anna").putString(SettingsRepository.KEY_PASSWORD, "geheim").commit()

        val activity = start()

        assertTrue(activity.texts().contains("Metropolis"))
        assertNotEquals("abgelaufen", prefs.getString(SettingsRepository.KEY_TOKEN, null))
        // Unpaid: 0 days left, which is under the default threshold of 7.
        assertTrue(activity.texts().contains(warning(0)))
    }

    @Test
    fun loginFormRefusesAWrongPasswordAndAcceptsTheRightOne() {
        val activity = start()
        assertTrue(activity.texts().contains("Bitte melde dich an."))

        // The wrong password gets a 401; the form stays and no token is stored.
        activity.logIn("anna", "falsch")
        assertTrue(activity.texts().contains("Bitte melde dich an."))
        assertEquals(null, prefs.getString(SettingsRepository.KEY_TOKEN, null))

        activity.logIn("anna", "geheim")
        assertTrue(activity.texts().contains("Player Einstellungen"))
        assertEquals("anna", prefs.getString(SettingsRepository.KEY_USER_ID, null))

        // A re-created activity keeps the session without a new login.
        val again = start()
        assertTrue(again.texts().contains("Player Einstellungen"))
    }

    @Test
    fun unreachableServerKeepsTheLoginForm() {
        val activity = start()
        // With the server stopped, the login request cannot connect at all.
        stub.stop()

        activity.logIn("anna", "geheim")

        assertTrue(activity.texts().contains("Bitte melde dich an."))
        assertEquals(null, prefs.getString(SettingsRepository.KEY_TOKEN, null))
    }
}
