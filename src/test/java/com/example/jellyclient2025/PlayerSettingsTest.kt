/*
 * Opens the player settings dialog after a login and works its switches and its selectors, which
 * step with the < and > arrows. Values are written straight into the same preference keys
 * SettingsRepository uses before start(), so the panel must show what is stored. Each click is
 * followed by idling the main looper, so the write and the redraw finish before the asserts.
 */
package com.example.jellyclient2025

import android.app.Dialog
import android.os.Looper
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PlayerSettingsTest : AppTest() {
    private lateinit var activity: MainActivity

    private fun openPanel(): Dialog {
        activity = start()
        activity.logIn("anna", "geheim")
        activity.view("Player Einstellungen").performClick()
        // The panel is a Dialog outside the activity's content view, so it is fetched through
        // ShadowDialog and searched through its own window.
        return ShadowDialog.getLatestDialog()
    }

    private fun Dialog.views() = window!!.decorView.all()
    private fun Dialog.texts() = views().texts()
    /**
     * A switch sits two levels above its title's text, hence parent.parent. single() fails if that
     * group holds no switch or more than one.
     */
    private fun Dialog.switch(title: String) = (views().view(title).parent.parent as ViewGroup).all().filterIsInstance<Switch>().single()
    private fun Dialog.selector(title: String) = views().rowOf(title)
    /**
     * Expects the shown value to be the selector row's third child.
     */
    private fun Dialog.value(title: String) = (selector(title).getChildAt(2) as TextView).text.toString()

    private fun Dialog.click(view: android.view.View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun Dialog.step(title: String, arrow: String) = click(selector(title).all().view(arrow))

    @Test
    fun panelShowsAndChangesStoredSettingsThenRestarts() {
        // Stored 60 seconds should show as 1m, en as Englisch, and custom_subtitles 1 as a checked
        // switch.
        prefs.edit().putInt("skip_forward_seconds", 60).putString("preferred_audio", "en").putInt("custom_subtitles", 1).commit()
        val panel = openPanel()
        assertEquals("1m", panel.value("Spulen Vorwärts"))
        assertEquals("Englisch", panel.value("Bevorzugte Audio"))
        assertTrue(panel.switch("Personalisierte Untertitel").isChecked)
        assertFalse(panel.switch("Intro Skipper").isChecked)

        panel.click(panel.switch("Intro Skipper"))
        assertTrue(prefs.getBoolean("intro_skip_enabled", false))
        assertTrue(panel.switch("Intro Skipper").isChecked)

        // One step up from 60 is expected to land on 120, shown as 2m.
        panel.step("Spulen Vorwärts", ">")
        assertEquals(120, prefs.getInt("skip_forward_seconds", 0))
        assertEquals("2m", panel.value("Spulen Vorwärts"))

        assertTrue(panel.texts().contains("Schließen"))
        panel.click(panel.switch("Audio Passthrough"))
        assertTrue(prefs.getBoolean("audio_passthrough", false))
        assertTrue(panel.switch("Audio Passthrough").isChecked)

        // Applying closes the dialog and re-creates the activity, which leaves it destroyed but
        // not finishing; Schließen in the next test only dismisses it.
        panel.click(panel.views().view("Anwenden & Neustarten"))
        assertFalse(panel.isShowing)
        // Re-created: destroyed without finishing.
        assertTrue(activity.isDestroyed)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun selectorsStayAtTheirEndsAndStepFromTheFirstOptionForAnUnlistedValue() {
        // 900 seconds is treated as the last skip-back option, so > keeps 15m. 45 is expected to
        // be unlisted for both skip-forward and OLED activation. So < on skip-forward stays at the
        // first option, 5, and > on activation steps from the first option to 30, while the
        // unlisted 45 still shows as 45s.
        prefs.edit().putInt("skip_back_seconds", 900).putInt("skip_forward_seconds", 45)
            .putBoolean("oled_protection", true).putInt("oled_activation_seconds", 45).commit()
        val panel = openPanel()
        assertEquals("45s", panel.value("Aktivierung nach"))

        panel.step("Spulen Rückwärts", ">")
        assertEquals("15m", panel.value("Spulen Rückwärts"))
        // No subtitle language is stored, so the default de is the first option and < stays there;
        // two > steps reach en.
        panel.step("Bevorzugte Untertitel", "<")
        assertEquals("Deutsch", panel.value("Bevorzugte Untertitel"))
        panel.step("Bevorzugte Untertitel", ">")
        panel.step("Bevorzugte Untertitel", ">")
        assertEquals("en", prefs.getString("preferred_subtitles", null))

        panel.step("Spulen Vorwärts", "<")
        assertEquals(5, prefs.getInt("skip_forward_seconds", 0))
        panel.step("Aktivierung nach", ">")
        assertEquals(30, prefs.getInt("oled_activation_seconds", 0))
        assertEquals("30s", panel.value("Aktivierung nach"))

        panel.click(panel.views().view("Schließen"))
        assertFalse(panel.isShowing)
        assertFalse(activity.isDestroyed)
    }

    @Test
    fun autoplayRowsShowOnlyWhilePreviewIsOn() {
        val panel = openPanel()
        // With preview off, the autoplay behaviour row and its text are absent from the dialog.
        assertFalse(panel.texts().contains("Verhalten"))

        panel.click(panel.switch("Nächste Folge Vorschau"))
        assertEquals("Standard", panel.value("Verhalten"))
        assertTrue(panel.texts().contains("Nur manuelle Auswahl ohne automatischen Start."))
        // autoplay_mode 0 shows Standard; one step up stores 1, shown as Autoplay-Stopp.
        panel.step("Verhalten", ">")
        assertEquals("Autoplay-Stopp", panel.value("Verhalten"))
        assertEquals(1, prefs.getInt("autoplay_mode", 0))

        // Turning preview off removes the row again, along with the changed value's text.
        panel.click(panel.switch("Nächste Folge Vorschau"))
        assertFalse(panel.texts().contains("Verhalten"))
        assertFalse(panel.texts().contains("Autoplay-Stopp"))
    }
}
