package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** An audio or subtitle track choice: its stored code and the label shown for it. */
class TrackOption(@JvmField val code: String, @JvmField val label: String?)

/** Padding in dp around a row. */
class PaddingSpec(@JvmField val start: Float, @JvmField val top: Float, @JvmField val end: Float, @JvmField val bottom: Float)

/**
 * The option one step from index (back when delta is -1, on when 1), staying at either end. An
 * index of -1, for a stored value that is not in the list, steps from the first option.
 */
internal fun <T> stepFrom(options: List<T>, index: Int, delta: Int): T =
    options[(index.coerceAtLeast(0) + delta).coerceIn(0, options.lastIndex)]

private val AUTOPLAY_MODES = listOf(0, 1, 2)

/**
 * Flips a toggle's stored setting (3 preview, 4 custom subtitles, 5 remember last choice, 6 OLED
 * protection, 9 intro skip), or steps the autoplay mode back (7) or on (8).
 */
class ToggleAction(
    private val coroutineScope: CoroutineScope,
    private val playerPrefs: SettingsRepository,
    private val state: State<*>,
    private val id: Int
) : () -> Unit {
    constructor(coroutineScope: CoroutineScope, state: State<*>, playerPrefs: SettingsRepository, id: Int) :
        this(coroutineScope, playerPrefs, state, id)

    override fun invoke() {
        val value = state.value
        coroutineScope.launch {
            when (id) {
                3 -> playerPrefs.setPreviewEnabled(value != true)
                4 -> playerPrefs.setCustomSubtitles(if (value == 1) 0 else 1)
                5 -> playerPrefs.setRememberLastChoice(value != true)
                6 -> playerPrefs.setOledProtection(value != true)
                7, 8 -> playerPrefs.setAutoplayMode(
                    stepFrom(AUTOPLAY_MODES, AUTOPLAY_MODES.indexOf(value), if (id == 7) -1 else 1)
                )
                9 -> playerPrefs.setIntroSkipEnabled(value != true)
            }
        }
    }
}

/** Steps the forward skip (0 back, 1 on) or the back skip (2 back, 3 on) through the skip steps. */
class SkipStepAction(
    private val skipSteps: List<*>,
    private val coroutineScope: CoroutineScope,
    private val state: State<*>,
    private val playerPrefs: SettingsRepository,
    private val id: Int
) : () -> Unit {
    override fun invoke() {
        val seconds = stepFrom(skipSteps, skipSteps.indexOf(state.value), if (id % 2 == 0) -1 else 1) as Int
        coroutineScope.launch {
            if (id < 2) playerPrefs.setSkipForwardSeconds(seconds) else playerPrefs.setSkipBackSeconds(seconds)
        }
    }
}

/** Steps the preferred subtitles (0 back, 1 on) or audio (2 back, 3 on) through the track codes. */
class SubtitleTrackAction(
    private val tracks: List<*>,
    private val coroutineScope: CoroutineScope,
    private val state: State<*>,
    private val playerPrefs: SettingsRepository,
    private val id: Int
) : () -> Unit {
    override fun invoke() {
        val codes = tracks.map { (it as TrackOption).code }
        val code = stepFrom(codes, codes.indexOf(state.value), if (id % 2 == 0) -1 else 1)
        coroutineScope.launch {
            if (id < 2) playerPrefs.setPreferredSubtitles(code) else playerPrefs.setPreferredAudio(code)
        }
    }
}

/** Flips audio passthrough (0) or frame rate sync (1); either takes effect after a restart. */
class PassthroughAction(
    private val coroutineScope: CoroutineScope,
    private val playerPrefs: SettingsRepository,
    private val state: State<*>,
    private val restartRequired: MutableState<Boolean>,
    private val id: Int
) : () -> Unit {
    override fun invoke() {
        val enabled = state.value != true
        restartRequired.value = true
        coroutineScope.launch {
            if (id == 0) playerPrefs.setAudioPassthrough(enabled) else playerPrefs.setFrameRateSync(enabled)
        }
    }
}

/** Steps the OLED protection's activation delay back (4) or on (5) from the option at index. */
class ActivationDelayAction(
    private val index: Int,
    private val options: List<*>,
    private val coroutineScope: CoroutineScope,
    private val playerPrefs: SettingsRepository,
    private val id: Int
) : () -> Unit {
    override fun invoke() {
        val seconds = stepFrom(options, index, if (id == 4) -1 else 1) as Int
        coroutineScope.launch { playerPrefs.setOledActivationSeconds(seconds) }
    }
}

/** The panel's button (12): runs the confirm action when a restart is required, else dismisses. */
class ConfirmDialogAction(
    private val dismissHandler: () -> Unit,
    private val restartRequired: State<*>,
    private val confirmAction: State<() -> Unit>,
    private val id: Int
) : () -> Unit {
    override fun invoke() {
        if (restartRequired.value == true) confirmAction.value() else dismissHandler()
    }
}
