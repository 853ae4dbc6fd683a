/*
 * Checks the per-row mark-as-seen button. A successful mark removes the movie from the list, makes
 * StubServer record it as played for that user and shows a toast. A refused mark keeps the list,
 * adds an error line and shows no toast.
 */
package com.example.jellyclient2025

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import unnamed.SettingsRepository

@RunWith(RobolectricTestRunner::class)
class MarkAsSeenTest : AppTest() {
    private val loadError = "Die Filmliste konnte nicht aktualisiert werden."

    /**
     * Searches only inside the row that holds the title, so the click hits that movie's own
     * button.
     */
    private fun MainActivity.markAsSeen(title: String) =
        clickAndWait(views().rowOf(title).all().view("Als gesehen markieren"))

    @Test
    fun markedMovieLeavesTheListAndIsRecordedPlayed() {
        val activity = start()
        activity.logIn("anna", "geheim")
        assertTrue(activity.texts().containsAll(listOf("Das Boot", "Metropolis")))

        activity.markAsSeen("Das Boot")

        assertFalse(activity.texts().contains("Das Boot"))
        assertTrue(activity.texts().contains("Metropolis"))
        assertFalse(activity.texts().contains(loadError))
        assertTrue(stub.isPlayed("anna", "m1"))
        assertFalse(stub.isPlayed("anna", "m2"))
        assertEquals("Als gesehen markiert", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun refusedMarkShowsTheLoadErrorAndKeepsTheList() {
        val activity = start()
        activity.logIn("anna", "geheim")
        // A token StubServer never issued gets a 401, so the mark request is refused.
        prefs.edit().putString(SettingsRepository.KEY_TOKEN, "nicht-mehr-gültig").commit()

        activity.markAsSeen("Das Boot")

        assertTrue(activity.texts().containsAll(listOf(loadError, "Das Boot", "Metropolis")))
        assertFalse(stub.isPlayed("anna", "m1"))
        assertEquals(null, ShadowToast.getTextOfLatestToast())
    }
}
