/*
 * When a composer invokes this lambda, it emits one scrolling column of settings rows. Each row
 * reads its current value either from a State field passed in or from a playerPrefs flow collected
 * with collectAsState. Clicks go to action objects that are cached in the composer's slot table.
 * The autoplay block and the activation-delay block are emitted only while their parent toggle is
 * on, each in its own replace group. restartRequired links the restart-sensitive toggles to the
 * confirm button: it is handed to their actions, it picks the button's label, and it goes to the
 * confirm action along with dismissHandler and confirmAction.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Compose content lambda for the player settings panel. It draws a scrolling column of section
 * headers, toggle rows and selector rows, and each row gets a remembered callback built from
 * coroutineScope, playerPrefs and that row's state.
 */
public final class PlayerSettingsScreen implements Function2<Object, Object, Object> {
    /**
     * Tints every toggle and selector row and the confirm button. Section headers use it at 0.7
     * alpha.
     */
    public final long accentColor;
    public final PaddingSpec paddingSpec;
    public final CoroutineScope coroutineScope;
    public final SettingsRepository playerPrefs;
    public final MutableState previewEnabled;
    public final MutableState introSkipEnabled;
    /**
     * Elements are cast to TrackOption. Both the audio selector and the subtitle selector search
     * this one list.
     */
    public final List trackOptions;
    public final State audioPassthrough;
    public final State frameRateSync;
    public final MutableState oledProtection;
    /**
     * The only dependency checked before the confirm action is rebuilt.
     */
    public final Function0 dismissHandler;
    /**
     * An Integer index into the three autoplay options. It is read only while previewEnabled is
     * true.
     */
    public final MutableState autoplayMode;
    /**
     * A Boolean that is handed to the passthrough and frame-rate actions and read to choose the
     * confirm button's label.
     */
    public final MutableState restartRequired;
    /**
     * Integer seconds. It is read only while oledProtection is true.
     */
    public final MutableState activationDelay;
    public final MutableState confirmAction;

    public PlayerSettingsScreen(long accentColor, PaddingSpec paddingSpec, CoroutineScope coroutineScope,
                                SettingsRepository playerPrefs, MutableState previewEnabled,
                                MutableState introSkipEnabled, List trackOptions, State audioPassthrough,
                                State frameRateSync, MutableState oledProtection, Function0 dismissHandler,
                                MutableState autoplayMode, MutableState restartRequired, MutableState activationDelay,
                                MutableState confirmAction) {
        this.accentColor = accentColor;
        this.paddingSpec = paddingSpec;
        this.coroutineScope = coroutineScope;
        this.playerPrefs = playerPrefs;
        this.previewEnabled = previewEnabled;
        this.introSkipEnabled = introSkipEnabled;
        this.trackOptions = trackOptions;
        this.audioPassthrough = audioPassthrough;
        this.frameRateSync = frameRateSync;
        this.oledProtection = oledProtection;
        this.dismissHandler = dismissHandler;
        this.autoplayMode = autoplayMode;
        this.restartRequired = restartRequired;
        this.activationDelay = activationDelay;
        this.confirmAction = confirmAction;
    }

    @Override
    public final Object invoke(Object scope, Object changedFlags) {
        // The composer's change bits arrive as a boxed Integer because Function2 takes and returns
        // Objects.
        int flags = (Integer) changedFlags;
        // Durations in seconds, boxed once and shared by the skip-step list, the activation list
        // and the collectAsState defaults. The labels show seconds under oneMinute.
        Integer fiveMinutes = 300;
        Integer twoMinutes = 120;
        Integer thirtySeconds = 30;
        Integer fifteenSeconds = 15;
        Integer oneMinute = 60;
        // (flags & 3) == 2 means the inputs are unchanged; bit 0 forces recomposition.
        boolean shouldCompose = (flags & 3) != 2;
        int forceFlag = flags & 1;
        ComposerImpl composerImpl = (ComposerImpl) scope;
        // Example: flags 2 gives shouldCompose false and forceFlag 0, while flags 3 gives
        // shouldCompose true and forceFlag 1. shouldExecute decides from these two values whether
        // to emit the content or skip it.
        if (composerImpl.shouldExecute(forceFlag, shouldCompose)) {
            // The root column fills the screen, is padded by 20 and 12, and scrolls vertically
            // with a scroll state remembered in this composition.
            Modifier scrollModifier = ScrollUtils.verticalScroll(Padding.paddingHv(Sizes.fillMaxSize, 20.0F, 12.0F), ScrollUtils.rememberScrollState(composerImpl), true);
            Vertical vertical = Arrangement.top;
            Horizontal horizontal = Horizontals.start;
            MeasurePolicy rowPolicy = MeasurePolicies.columnMeasurePolicy(vertical, horizontal, composerImpl, 0);
            int keyHash = Long.hashCode(composerImpl.compoundKeyHash);
            CompositionLocalMap localMap = composerImpl.currentLocalMap();
            Modifier modifierChain = ModifierUtils.materializeModifier(composerImpl, scrollModifier);
            NodeFactory nodeFactory = NodeConstants.nodeFactory;
            // The node steps must run in this order: start the node, create it on first insert or
            // reuse the existing one, then set the measure policy, the locals and the key hash,
            // attach, and set the modifier. The end(true) near the bottom of this branch closes
            // the node.
            composerImpl.startReusableNode();
            if (composerImpl.inserting) {
                composerImpl.createNode(nodeFactory);
            } else {
                composerImpl.useNode();
            }
            NodeSetter setPolicy = NodeConstants.setMeasurePolicy;
            ComposeUtils.set(composerImpl, setPolicy, rowPolicy);
            NodeSetter setLocalMap = NodeConstants.setLocalMap;
            ComposeUtils.set(composerImpl, setLocalMap, localMap);
            NodeSetter setKeyHash = NodeConstants.setCompositeKeyHash;
            ComposeUtils.set(composerImpl, setKeyHash, keyHash);
            NodeEmitter emitNode = NodeConstants.attachNode;
            ComposeUtils.applyEmitter(composerImpl, emitNode);
            NodeSetter setModifier = NodeConstants.setModifier;
            ComposeUtils.set(composerImpl, setModifier, modifierChain);
            // Captured once and used for the title, and again faded for the divider and the
            // autoplay description.
            long primaryColor = ColorUtils.primaryColor;
            CompositionKey localKey = TypographyLocals.localTypography;
            // consume reads the current Typography composition local. It is read again for each
            // header so every header gets its label style.
            TextStyle titleStyle = ((Typography) composerImpl.consume(localKey)).titleStyle;
            EmptyModifier companion = EmptyModifier.instance;
            Modifier titleMod = Padding.paddingEdges(companion, 0.0F, 0.0F, 0.0F, 12.0F, 7);
            SettingsText.text("Player Einstellungen", titleMod, primaryColor, 0L, null, null, 0L, null, 0L,
                    0, false, 0, 0, null, titleStyle, composerImpl, 438, 0, 131064);
            TextStyle playbackStyle = ((Typography) composerImpl.consume(localKey)).labelStyle;
            long playbackColor = ColorUtils.withAlpha(this.accentColor, 0.7f);
            FontWeightValue boldWeight = FontWeightValue.bold;
            Modifier playbackLabelMod = Padding.paddingEdges(companion, 4.0F, 0.0F, 0.0F, 4.0F, 6);
            SettingsText.text("WIEDERGABE", playbackLabelMod, playbackColor, 0L, null, boldWeight, 0L, null, 0L,
                    0, false, 0, 0, null, playbackStyle, composerImpl, 1572918, 0, 131000);
            MutableState previewState = this.previewEnabled;
            boolean previewValue = ((Boolean) previewState.getValue()).booleanValue();
            Modifier previewRowMod = Padding.paddingValues(companion, this.paddingSpec);
            CoroutineScope coroutineScope = this.coroutineScope;
            // Each changed or changedInstance call compares against the next slot and stores into
            // it. The checks are joined with | rather than ||, so every check runs on every pass
            // and the slot positions stay the same.
            boolean previewChanged = composerImpl.changedInstance(coroutineScope);
            SettingsRepository playerPrefs = this.playerPrefs;
            previewChanged |= composerImpl.changedInstance(playerPrefs) | composerImpl.changed(previewState);
            // rememberedValue returns the next slot in sequence. The remembered reads must happen
            // in the same order on every composition; adding, removing or reordering one shifts
            // every later slot.
            Object previewCallback = composerImpl.rememberedValue();
            // The empty marker is what rememberedValue returns on first composition, before
            // anything has been stored in the slot.
            Object emptyMarker = Composer.Companion.getEmpty();
            // The callback is rebuilt when coroutineScope, playerPrefs or the state changes, or on
            // first composition while the slot still holds the empty marker.
            if (previewChanged || previewCallback == emptyMarker) {
                previewCallback = new ToggleAction(coroutineScope, playerPrefs, previewState, 3);
                composerImpl.updateRememberedValue(previewCallback);
            }
            SettingsToggleRow.toggleRow(previewRowMod, "Nächste Folge Vorschau", "Vorschau-Button am Ende einblenden",
                    previewValue, this.accentColor, true, (Function0) previewCallback, composerImpl, 197040, 0);
            // Reads the state again after the toggle row and decides whether the autoplay block is
            // shown.
            if (((Boolean) previewState.getValue()).booleanValue()) {
                // The shown branch and the empty branch use different group keys. When
                // previewEnabled flips, the block's slots are therefore replaced instead of being
                // read as the wrong group.
                composerImpl.startReplaceGroup(840270459);
                List autoplayOptions = Arrays.asList("Standard", "Autoplay-Stopp", "Video beenden");
                MutableState autoplayState = this.autoplayMode;
                int autoplayValue = ((Number) autoplayState.getValue()).intValue();
                String autoplayDesc;
                // Any value outside 0 to 2 gets an empty description.
                autoplayDesc = switch (autoplayValue) {
                    case 0 -> "Nur manuelle Auswahl ohne automatischen Start.";
                    case 1 -> "Autoplay aktiv, Stoppuhr bricht nur Autoplay ab.";
                    case 2 -> "Autoplay aktiv, Power-Symbol beendet den Player.";
                    default -> "";
                };
                Modifier autoplayRowMod = Padding.paddingHvDefault(companion, 0.0F, 4.0F, 1);
                MeasurePolicy autoplayPolicy = MeasurePolicies.columnMeasurePolicy(vertical, horizontal, composerImpl, 0);
                int autoplayKeyHash = Long.hashCode(composerImpl.compoundKeyHash);
                CompositionLocalMap autoplayLocalMap = composerImpl.currentLocalMap();
                Modifier autoplayModifierChain = ModifierUtils.materializeModifier(composerImpl, autoplayRowMod);
                // A nested column for the autoplay selector and its description, emitted in the
                // same node order as the root column.
                composerImpl.startReusableNode();
                if (composerImpl.inserting) {
                    composerImpl.createNode(nodeFactory);
                } else {
                    composerImpl.useNode();
                }
                ComposeUtils.set(composerImpl, setPolicy, autoplayPolicy);
                ComposeUtils.set(composerImpl, setLocalMap, autoplayLocalMap);
                KeyHashUtils.updateCompositeKeyHash(autoplayKeyHash, composerImpl, setKeyHash, composerImpl, emitNode);
                ComposeUtils.set(composerImpl, setModifier, autoplayModifierChain);
                // Uses the stored value as a direct index into the option list, so the value must
                // be 0, 1 or 2. For example, 1 shows "Autoplay-Stopp".
                String autoplayLabel = (String) autoplayOptions.get(((Number) autoplayState.getValue()).intValue());
                // The previous and next callbacks share the same dependencies but each occupies
                // its own slot. Both are built from autoplayState; the previous one uses variant 7
                // and the next one uses variant 8.
                boolean autoplayPrevChanged = composerImpl.changed(autoplayState) | composerImpl.changedInstance(coroutineScope) | composerImpl.changedInstance(playerPrefs);
                Object autoplayPrevCallback = composerImpl.rememberedValue();
                if (autoplayPrevChanged || autoplayPrevCallback == emptyMarker) {
                    autoplayPrevCallback = new ToggleAction(coroutineScope, autoplayState, playerPrefs, 7);
                    composerImpl.updateRememberedValue(autoplayPrevCallback);
                }
                boolean autoplayNextChanged = composerImpl.changed(autoplayState) | composerImpl.changedInstance(coroutineScope) | composerImpl.changedInstance(playerPrefs);
                Object autoplayNextCallback = composerImpl.rememberedValue();
                if (autoplayNextChanged || autoplayNextCallback == emptyMarker) {
                    autoplayNextCallback = new ToggleAction(coroutineScope, autoplayState, playerPrefs, 8);
                    composerImpl.updateRememberedValue(autoplayNextCallback);
                }
                SettingsToggleRow.selectorRow(null, "Verhalten", autoplayLabel, (Function0) autoplayPrevCallback, (Function0) autoplayNextCallback, this.accentColor,
                        composerImpl, 48, 1);
                long descColor = ColorUtils.withAlpha(primaryColor, 0.4f);
                // The description text is 10 sp with a 13 sp line height, and its color is the
                // primary color at 0.4 alpha.
                long descFontSize = ResultUtils.sp(10);
                long descLineHeight = ResultUtils.sp(13);
                Modifier descMod = Padding.paddingEdges(Padding.paddingHvDefault(companion, 12.0F, 0.0F, 2), 0.0F, 2.0F, 0.0F, 0.0F, 13);
                SettingsText.text(autoplayDesc, descMod, descColor, descFontSize, null, null, 0L, null, descLineHeight,
                        0, false, 0, 0, null, null, composerImpl, 25008, 48, 260072);
                // end(true) closes the nested column node, then end(false) closes the replace
                // group. Swapping these two calls would leave the groups unbalanced.
                composerImpl.end(true);
                composerImpl.end(false);
            } else {
                // An empty group is still opened and closed, so the hidden case has a group of its
                // own under a distinct key.
                composerImpl.startReplaceGroup(842093476);
                composerImpl.end(false);
            }
            MutableState introState = this.introSkipEnabled;
            boolean introValue = ((Boolean) introState.getValue()).booleanValue();
            boolean introChanged = composerImpl.changedInstance(coroutineScope) | composerImpl.changedInstance(playerPrefs) | composerImpl.changed(introState);
            Object introCallback = composerImpl.rememberedValue();
            if (introChanged || introCallback == emptyMarker) {
                introCallback = new ToggleAction(coroutineScope, playerPrefs, introState, 9);
                composerImpl.updateRememberedValue(introCallback);
            }
            SettingsToggleRow.toggleRow(null, "Intro Skipper", "Vorspann automatisch überspringen", introValue,
                    this.accentColor, false, (Function0) introCallback, composerImpl, 432, 33);
            // Skip choices in seconds: 5, 10, 15, 30, 60, 120, 300, 600 and 900.
            List skipSteps = Arrays.asList(5, 10, fifteenSeconds, thirtySeconds, oneMinute, twoMinutes, fiveMinutes, 600, 900);
            // Shows 30 until the skipForwardSeconds flow emits its first value.
            State skipFwdState = ResultUtils.collectAsState(playerPrefs.skipForwardSeconds, thirtySeconds, null, composerImpl, 48, 2);
            String fwdLabel;
            // Values below 60 print as seconds. Otherwise integer division drops the remainder: 45
            // gives "45s", 120 gives "2m", and 90 gives "1m".
            if (((Number) skipFwdState.getValue()).intValue() < oneMinute) {
                fwdLabel = ((Number) skipFwdState.getValue()).intValue() + "s";
            } else {
                fwdLabel = (((Number) skipFwdState.getValue()).intValue() / oneMinute) + "m";
            }
            boolean fwdPrevChanged = composerImpl.changed(skipFwdState) | composerImpl.changedInstance(coroutineScope) | composerImpl.changedInstance(playerPrefs);
            Object fwdPrevCallback = composerImpl.rememberedValue();
            if (fwdPrevChanged || fwdPrevCallback == emptyMarker) {
                // SkipStepAction gets the step list and the collected state. The forward row uses
                // variants 0 and 1, and the backward row uses 2 and 3.
                fwdPrevCallback = new SkipStepAction(skipSteps, coroutineScope, skipFwdState, playerPrefs, 0);
                composerImpl.updateRememberedValue(fwdPrevCallback);
            }
            boolean fwdNextChanged = composerImpl.changed(skipFwdState) | composerImpl.changedInstance(coroutineScope) | composerImpl.changedInstance(playerPrefs);
            Object fwdNextCallback = composerImpl.rememberedValue();
            if (fwdNextChanged || fwdNextCallback == emptyMarker) {
                fwdNextCallback = new SkipStepAction(skipSteps, coroutineScope, skipFwdState, playerPrefs, 1);
                composerImpl.updateRememberedValue(fwdNextCallback);
            }
            SettingsToggleRow.selectorRow(null, "Spulen Vorwärts", fwdLabel, (Function0) fwdPrevCallback, (Function0) fwdNextCallback, this.accentColor,
                    composerImpl, 48, 1);
            // Shows 15 until skipBackSeconds emits. The label follows the same seconds-or-minutes
            // rule as the forward row.
            State skipBackState = ResultUtils.collectAsState(playerPrefs.skipBackSeconds, fifteenSeconds, null, composerImpl, 48, 2);
            String backLabel;
            if (((Number) skipBackState.getValue()).intValue() < oneMinute) {
                backLabel = ((Number) skipBackState.getValue()).intValue() + "s";
            } else {
                backLabel = (((Number) skipBackState.getValue()).intValue() / oneMinute) + "m";
            }
            boolean backPrevChanged = composerImpl.changed(skipBackState) | composerImpl.changedInstance(coroutineScope) | composerImpl.changedInstance(playerPrefs);
            Object backPrevCallback = composerImpl.rememberedValue();
            if (backPrevChanged || backPrevCallback == emptyMarker) {
                backPrevCallback = new SkipStepAction(skipSteps, coroutineScope, skipBackState, playerPrefs, 2);
                composerImpl.updateRememberedValue(backPrevCallback);
            }
            boolean backNextChanged = composerImpl.changed(skipBackState) | composerImpl.changedInstance(coroutineScope) | composerImpl.changedInstance(playerPrefs);
            Object backNextCallback = composerImpl.rememberedValue();
            if (backNextChanged || backNextCallback == emptyMarker) {
                backNextCallback = new SkipStepAction(skipSteps, coroutineScope, skipBackState, playerPrefs, 3);
                composerImpl.updateRememberedValue(backNextCallback);
            }
            SettingsToggleRow.selectorRow(null, "Spulen Rückwärts", backLabel, (Function0) backPrevCallback, (Function0) backNextCallback, this.accentColor,
                    composerImpl, 48, 1);
            Modifier divider1Mod = Padding.paddingHvDefault(companion, 0.0F, 12.0F, 1);
            long divider1Color = ColorUtils.withAlpha(primaryColor, 0.1f);
            // A 1-wide divider in the primary color at 0.1 alpha separates the playback section
            // from the language section.
            SettingsDivider.divider(divider1Mod, 1.0f, divider1Color, composerImpl, 438, 0);
            TextStyle audioStyle = ((Typography) composerImpl.consume(localKey)).labelStyle;
            long audioLabelColor = ColorUtils.withAlpha(this.accentColor, 0.7f);
            Modifier audioLabelMod = Padding.paddingEdges(companion, 4.0F, 0.0F, 0.0F, 4.0F, 6);
            SettingsText.text("SPRACHE & UNTERTITEL", audioLabelMod, audioLabelColor, 0L, null, boldWeight, 0L, null, 0L,
                    0, false, 0, 0, null, audioStyle, composerImpl, 1572918, 0, 131000);
            // Holds the preferred audio code, which is "de" until the flow emits.
            State preferredAudioState = ResultUtils.collectAsState(playerPrefs.preferredAudio, "de", null, composerImpl, 48, 2);
            List audioTracks = this.trackOptions;
            Iterator audioIterator = audioTracks.iterator();
            Object audioMatch;
            // Linear search for the first TrackOption whose code equals the preference. Because it
            // uses Objects.equals, a null code matches a null preference.
            while (true) {
                if (audioIterator.hasNext()) {
                    Object next = audioIterator.next();
                    if (Objects.equals(((TrackOption) next).code, (String) preferredAudioState.getValue())) {
                        audioMatch = next;
                        break;
                    }
                } else {
                    audioMatch = null;
                    break;
                }
            }
            TrackOption audioOption = (TrackOption) audioMatch;
            String audioLabel;
            // Falls back to the raw code when no option matches or the match has a null label. For
            // example, a preference of "fr" with no option coded "fr" shows "fr".
            if (audioOption == null || (audioLabel = audioOption.label) == null) {
                audioLabel = (String) preferredAudioState.getValue();
            }
            boolean audioPrevChanged = composerImpl.changed(preferredAudioState) | composerImpl.changedInstance(coroutineScope) | composerImpl.changedInstance(playerPrefs);
            Object audioPrevCallback = composerImpl.rememberedValue();
            if (audioPrevChanged || audioPrevCallback == emptyMarker) {
                // SubtitleTrackAction uses variants 2 and 3 for the audio row, and 0 and 1 for the
                // subtitle row further down.
                audioPrevCallback = new SubtitleTrackAction(audioTracks, coroutineScope, preferredAudioState, playerPrefs, 2);
                composerImpl.updateRememberedValue(audioPrevCallback);
            }
            boolean audioNextChanged = composerImpl.changed(preferredAudioState) | composerImpl.changedInstance(coroutineScope) | composerImpl.changedInstance(playerPrefs);
            Object audioNextCallback = composerImpl.rememberedValue();
            if (audioNextChanged || audioNextCallback == emptyMarker) {
                audioNextCallback = new SubtitleTrackAction(audioTracks, coroutineScope, preferredAudioState, playerPrefs, 3);
                composerImpl.updateRememberedValue(audioNextCallback);
            }
            SettingsToggleRow.selectorRow(null, "Bevorzugte Audio", audioLabel, (Function0) audioPrevCallback, (Function0) audioNextCallback,
                    this.accentColor, composerImpl, 48, 1);
            // Stored as an Integer flag, and only 1 counts as on. The default 0, or any other
            // value, shows the toggle as off.
            State customSubsState = ResultUtils.collectAsState(playerPrefs.customSubtitles, 0, null, composerImpl, 48, 2);
            boolean customSubsValue = ((Number) customSubsState.getValue()).intValue() == 1;
            boolean customSubsChanged = composerImpl.changedInstance(coroutineScope) | composerImpl.changedInstance(playerPrefs) | composerImpl.changed(customSubsState);
            Object customSubsCallback = composerImpl.rememberedValue();
            if (customSubsChanged || customSubsCallback == emptyMarker) {
                customSubsCallback = new ToggleAction(coroutineScope, playerPrefs, customSubsState, 4);
                composerImpl.updateRememberedValue(customSubsCallback);
            }
            SettingsToggleRow.toggleRow(null, "Personalisierte Untertitel", "Aktiviert eigene Untertitel, ansonsten Standarduntertitel",
                    customSubsValue, this.accentColor, false, (Function0) customSubsCallback, composerImpl, 432, 33);
            State preferredSubsState = ResultUtils.collectAsState(playerPrefs.preferredSubtitles, "de", null, composerImpl, 48, 2);
            // Runs the same lookup and fallback as the audio row, over the same trackOptions list
            // but against the subtitle preference.
            Iterator subsIterator = audioTracks.iterator();
            Object subsMatch;
            while (true) {
                if (subsIterator.hasNext()) {
                    Object next = subsIterator.next();
                    if (Objects.equals(((TrackOption) next).code, (String) preferredSubsState.getValue())) {
                        subsMatch = next;
                        break;
                    }
                } else {
                    subsMatch = null;
                    break;
                }
            }
            TrackOption subsOption = (TrackOption) subsMatch;
            String subsLabel;
            if (subsOption == null || (subsLabel = subsOption.label) == null) {
                subsLabel = (String) preferredSubsState.getValue();
            }
            boolean subsPrevChanged = composerImpl.changed(preferredSubsState) | composerImpl.changedInstance(coroutineScope) | composerImpl.changedInstance(playerPrefs);
            Object subsPrevCallback = composerImpl.rememberedValue();
            if (subsPrevChanged || subsPrevCallback == emptyMarker) {
                subsPrevCallback = new SubtitleTrackAction(audioTracks, coroutineScope, preferredSubsState, playerPrefs, 0);
                composerImpl.updateRememberedValue(subsPrevCallback);
            }
            boolean subsNextChanged = composerImpl.changed(preferredSubsState) | composerImpl.changedInstance(coroutineScope) | composerImpl.changedInstance(playerPrefs);
            Object subsNextCallback = composerImpl.rememberedValue();
            if (subsNextChanged || subsNextCallback == emptyMarker) {
                subsNextCallback = new SubtitleTrackAction(audioTracks, coroutineScope, preferredSubsState, playerPrefs, 1);
                composerImpl.updateRememberedValue(subsNextCallback);
            }
            SettingsToggleRow.selectorRow(null, "Bevorzugte Untertitel", subsLabel, (Function0) subsPrevCallback, (Function0) subsNextCallback,
                    this.accentColor, composerImpl, 48, 1);
            // Starts as false until the rememberLastChoice flow emits.
            State stickyState = ResultUtils.collectAsState(playerPrefs.rememberLastChoice, Boolean.FALSE, null, composerImpl, 48, 2);
            boolean stickyValue = ((Boolean) stickyState.getValue()).booleanValue();
            boolean stickyChanged = composerImpl.changedInstance(coroutineScope) | composerImpl.changedInstance(playerPrefs) | composerImpl.changed(stickyState);
            Object stickyCallback = composerImpl.rememberedValue();
            if (stickyChanged || stickyCallback == emptyMarker) {
                stickyCallback = new ToggleAction(coroutineScope, playerPrefs, stickyState, 5);
                composerImpl.updateRememberedValue(stickyCallback);
            }
            SettingsToggleRow.toggleRow(null, "Letzte Wahl merken", "Speichert manuelle Spur-Wechsel (Sticky)", stickyValue,
                    this.accentColor, false, (Function0) stickyCallback, composerImpl, 432, 33);
            Modifier divider2Mod = Padding.paddingHvDefault(companion, 0.0F, 12.0F, 1);
            long divider2Color = ColorUtils.withAlpha(ColorUtils.primaryColor, 0.1f);
            SettingsDivider.divider(divider2Mod, 1.0f, divider2Color, composerImpl, 438, 0);
            TextStyle audioVideoStyle = ((Typography) composerImpl.consume(localKey)).labelStyle;
            long audioVideoLabelColor = ColorUtils.withAlpha(this.accentColor, 0.7f);
            Modifier audioVideoLabelMod = Padding.paddingEdges(companion, 4.0F, 0.0F, 0.0F, 4.0F, 6);
            SettingsText.text("AUDIO & VIDEO", audioVideoLabelMod, audioVideoLabelColor, 0L, null, boldWeight, 0L, null, 0L,
                    0, false, 0, 0, null, audioVideoStyle, composerImpl, 1572918, 0, 131000);
            // Unlike the flow-backed rows, passthrough and frame rate read State objects supplied
            // by the caller.
            State passthroughState = this.audioPassthrough;
            boolean passthroughValue = ((Boolean) passthroughState.getValue()).booleanValue();
            boolean passthroughChanged = composerImpl.changedInstance(coroutineScope) | composerImpl.changedInstance(playerPrefs) | composerImpl.changed(passthroughState);
            Object passthroughCallback = composerImpl.rememberedValue();
            if (passthroughChanged || passthroughCallback == emptyMarker) {
                // PassthroughAction also receives restartRequired. Passthrough uses variant 0 and
                // frame rate uses variant 1.
                passthroughCallback = new PassthroughAction(coroutineScope, playerPrefs, passthroughState, restartRequired, 0);
                composerImpl.updateRememberedValue(passthroughCallback);
            }
            SettingsToggleRow.toggleRow(null, "Audio Passthrough", "Direktes Signal an Receiver (Restart)", passthroughValue,
                    this.accentColor, false, (Function0) passthroughCallback, composerImpl, 432, 33);
            State frameRateSyncState = this.frameRateSync;
            boolean frameRateSyncValue = ((Boolean) frameRateSyncState.getValue()).booleanValue();
            boolean frameRateChanged = composerImpl.changedInstance(coroutineScope) | composerImpl.changedInstance(playerPrefs) | composerImpl.changed(frameRateSyncState);
            Object frameRateCallback = composerImpl.rememberedValue();
            if (frameRateChanged || frameRateCallback == emptyMarker) {
                frameRateCallback = new PassthroughAction(coroutineScope, playerPrefs, frameRateSyncState, restartRequired, 1);
                composerImpl.updateRememberedValue(frameRateCallback);
            }
            SettingsToggleRow.toggleRow(null, "Bildrate anpassen", "HDMI Sync auf Video-FPS (Restart)", frameRateSyncValue,
                    this.accentColor, false, (Function0) frameRateCallback, composerImpl, 432, 33);
            Modifier divider3Mod = Padding.paddingHvDefault(companion, 0.0F, 12.0F, 1);
            long divider3Color = ColorUtils.withAlpha(ColorUtils.primaryColor, 0.1f);
            SettingsDivider.divider(divider3Mod, 1.0f, divider3Color, composerImpl, 438, 0);
            TextStyle displayStyle = ((Typography) composerImpl.consume(localKey)).labelStyle;
            long displayLabelColor = ColorUtils.withAlpha(this.accentColor, 0.7f);
            Modifier displayLabelMod = Padding.paddingEdges(companion, 4.0F, 0.0F, 0.0F, 4.0F, 6);
            SettingsText.text("DISPLAY SCHUTZ", displayLabelMod, displayLabelColor, 0L, null, boldWeight, 0L, null, 0L,
                    0, false, 0, 0, null, displayStyle, composerImpl, 1572918, 0, 131000);
            MutableState oledState = this.oledProtection;
            boolean oledValue = ((Boolean) oledState.getValue()).booleanValue();
            boolean oledChanged = composerImpl.changedInstance(coroutineScope) | composerImpl.changedInstance(playerPrefs) | composerImpl.changed(oledState);
            Object oledCallback = composerImpl.rememberedValue();
            if (oledChanged || oledCallback == emptyMarker) {
                // ToggleAction variants seen in this method: 3 for preview, 9 for intro skip, 4
                // for custom subtitles, 5 for sticky choice and 6 for OLED protection.
                oledCallback = new ToggleAction(coroutineScope, playerPrefs, oledState, 6);
                composerImpl.updateRememberedValue(oledCallback);
            }
            SettingsToggleRow.toggleRow(null, "OLED Player-Schutz", "Startet bei pausiertem Video", oledValue, this.accentColor,
                    false, (Function0) oledCallback, composerImpl, 432, 33);
            // Read again after the toggle row. The shown branch and the empty branch use distinct
            // group keys, as in the autoplay block.
            if (((Boolean) oledState.getValue()).booleanValue()) {
                composerImpl.startReplaceGroup(852235033);
                // Activation choices in seconds: 15, 30, 60, 120 and 300.
                List activationOptions = Arrays.asList(fifteenSeconds, thirtySeconds, oneMinute, twoMinutes, fiveMinutes);
                State activationState = activationDelay;
                // indexOf boxes the int and compares with equals. A stored value not in the list,
                // such as 45, gives -1 and is clamped to 0 (the 15-second option), while the label
                // still shows "45s".
                int activationIndex = activationOptions.indexOf(((Number) activationState.getValue()).intValue());
                if (activationIndex < 0) {
                    activationIndex = 0;
                }
                String activationLabel;
                if (((Number) activationState.getValue()).intValue() < oneMinute) {
                    activationLabel = ((Number) activationState.getValue()).intValue() + "s";
                } else {
                    activationLabel = (((Number) activationState.getValue()).intValue() / oneMinute) + "m";
                }
                // Unlike the other selectors, these callbacks are keyed by changedInt on the
                // computed index, not by activationDelay itself. They are rebuilt whenever the
                // index moves, and ActivationDelayAction receives that index.
                boolean activationPrevChanged = composerImpl.changedInt(activationIndex) | composerImpl.changedInstance(coroutineScope) | composerImpl.changedInstance(playerPrefs);
                Object activationPrevCallback = composerImpl.rememberedValue();
                if (activationPrevChanged || activationPrevCallback == emptyMarker) {
                    activationPrevCallback = new ActivationDelayAction(activationIndex, activationOptions, coroutineScope, playerPrefs, 4);
                    composerImpl.updateRememberedValue(activationPrevCallback);
                }
                boolean activationNextChanged = composerImpl.changedInt(activationIndex) | composerImpl.changedInstance(coroutineScope) | composerImpl.changedInstance(playerPrefs);
                Object activationNextCallback = composerImpl.rememberedValue();
                if (activationNextChanged || activationNextCallback == emptyMarker) {
                    activationNextCallback = new ActivationDelayAction(activationIndex, activationOptions, coroutineScope, playerPrefs, 5);
                    composerImpl.updateRememberedValue(activationNextCallback);
                }
                SettingsToggleRow.selectorRow(null, "Aktivierung nach", activationLabel, (Function0) activationPrevCallback, (Function0) activationNextCallback,
                        this.accentColor, composerImpl, 48, 1);
                // A single end is enough here because this block opens no node of its own, only
                // the replace group.
                composerImpl.end(false);
            } else {
                composerImpl.startReplaceGroup(853291172);
                composerImpl.end(false);
            }
            // Two 24-high spacers leave 48 of space above the confirm button.
            ComposeUtils.spacer(composerImpl, Sizes.height(companion, 24.0F));
            ComposeUtils.spacer(composerImpl, Sizes.height(companion, 24.0F));
            // "Anwenden & Neustarten" appears while a restart is pending; otherwise the button
            // reads "Schließen".
            String confirmLabel = ((Boolean) restartRequired.getValue()).booleanValue() ? "Anwenden & Neustarten" : "Schließen";
            Function0 dismiss = this.dismissHandler;
            // Only dismissHandler is checked. restartRequired and confirmAction are passed to the
            // action as state holder objects.
            boolean dismissChanged = composerImpl.changedInstance(dismiss);
            Object confirmCallback = composerImpl.rememberedValue();
            if (dismissChanged || confirmCallback == emptyMarker) {
                confirmCallback = new ConfirmDialogAction(dismiss, restartRequired, confirmAction, 12);
                composerImpl.updateRememberedValue(confirmCallback);
            }
            // The confirm button spans the full width of the column.
            ConfirmDialog.button(3072, this.accentColor, composerImpl, (Function0) confirmCallback,
                    Sizes.fillMaxWidth(companion, 1.0F), confirmLabel);
            // Closes the root column node opened at the start of this branch.
            composerImpl.end(true);
        } else {
            // When nothing needs to run, the previous output and slots are kept by skipping to the
            // end of the group.
            composerImpl.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
