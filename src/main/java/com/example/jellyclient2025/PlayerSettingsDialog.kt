/*
 * Shows the player settings panel in a Dialog, as a vertical layout inside a dark ScrollView. show
 * builds the panel once, then starts one collector per flow in prefs.playerSettings that rebuilds
 * it on every emission after the first. All collectors share one scope, which the dialog's
 * dismissal cancels. Each build clears the layout and hands PlayerSettingsScreen fresh states
 * copied from the repository's current values, plus the restartRequired flag and confirm action
 * that persist across builds.
 */
package com.example.jellyclient2025

import android.app.Activity
import android.app.Dialog
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import unnamed.ComposerImpl
import unnamed.PaddingSpec
import unnamed.PlayerSettingsScreen
import unnamed.SettingsRepository
import unnamed.TrackOption

/**
 * Hosts the player settings panel in a dialog: composes it from the stored settings, and again
 * whenever one of them changes. Confirming a change that needs a restart re-creates the activity.
 */
class PlayerSettingsDialog(private val activity: Activity, private val prefs: SettingsRepository) {
    private val dialog = Dialog(activity)
    private val content = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
    /**
     * SupervisorJob keeps one failing collector from cancelling the others.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * A field, so a rebuild does not clear a pending restart.
     */
    private val restartRequired = mutableStateOf(false)
    private val dismissHandler = { dialog.dismiss() }
    private val confirmAction = mutableStateOf({
        dialog.dismiss()
        activity.recreate()
    })

    fun show() {
        dialog.setContentView(ScrollView(activity).apply {
            setBackgroundColor(BACKGROUND)
            addView(content)
        })
        // Dismissing cancels every collector, so a shown dialog must not be shown again.
        dialog.setOnDismissListener { scope.cancel() }
        compose()
        for (setting in prefs.playerSettings) {
            // drop(1) skips each flow's first emission; only later changes rebuild.
            scope.launch { setting.drop(1).collect { compose() } }
        }
        dialog.show()
    }

    private fun compose() {
        content.removeAllViews()
        PlayerSettingsScreen(
            ACCENT, PaddingSpec(0f, 4f, 0f, 4f), scope, prefs,
            mutableStateOf(prefs.previewEnabled.value), mutableStateOf(prefs.introSkipEnabled.value), TRACKS,
            mutableStateOf(prefs.audioPassthrough.value), mutableStateOf(prefs.frameRateSync.value),
            mutableStateOf(prefs.oledProtection.value), dismissHandler, mutableStateOf(prefs.autoplayMode.value),
            restartRequired, mutableStateOf(prefs.oledActivationSeconds.value), confirmAction
        ).invoke(ComposerImpl(content), 0)
    }

    private companion object {
        const val ACCENT = 0xFF00A4DCL
        const val BACKGROUND = 0xFF1E1E1E.toInt()
        val TRACKS = listOf(TrackOption("de", "Deutsch"), TrackOption("en", "Englisch"))
    }
}
