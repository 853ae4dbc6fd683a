/*
 * Stand-in for Jetpack Compose: the composer, layout nodes, modifiers and Material widgets that
 * PlayerSettingsScreen calls, under the names and with the signatures it calls them with. Compose
 * UI for Android is not served here, so a composition builds plain Android views instead of
 * drawing. It keeps nothing between compositions: each one builds the views afresh. The states,
 * the empty slot marker and the local map are Compose runtime's own.
 */
package unnamed

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalMap
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.flow.StateFlow
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/** The composer: the stack of open nodes, with root at the bottom, that calls add their views to. */
class ComposerImpl(root: ViewGroup) {
    @JvmField val inserting = true
    @JvmField val compoundKeyHash = 0L
    private val nodes = ArrayDeque<ViewGroup>().apply { addLast(root) }
    val node: ViewGroup get() = nodes.last()
    val parent: ViewGroup get() = nodes[nodes.size - 2]

    fun shouldExecute(force: Int, changed: Boolean) = changed || force != 0
    fun skipToGroupEnd() {}
    fun startReplaceGroup(key: Int) {}
    fun startReusableNode() {}
    fun useNode() {}
    fun createNode(factory: NodeFactory) = nodes.addLast(factory.create(node.context))

    /** Closes the open node when isNode is true; a group holds no view. */
    fun end(isNode: Boolean) {
        if (isNode) nodes.removeLast()
    }

    fun currentLocalMap() = CompositionLocalMap.Empty
    fun consume(key: CompositionKey) = key.defaultValue
    fun changed(value: Any?) = true
    fun changedInstance(value: Any?) = true
    fun changedInt(value: Int) = true
    fun rememberedValue(): Any = Composer.Empty
    fun updateRememberedValue(value: Any?) {}

    fun add(view: View, modifier: Modifier?) {
        modifier?.applyTo(view)
        node.addView(view)
    }
}

/** A key of a composition local, with the value it gives when nothing provides another. */
class CompositionKey(val defaultValue: Any)

class TextStyle(val sizeSp: Float)

class Typography(@JvmField val titleStyle: TextStyle, @JvmField val labelStyle: TextStyle)

object TypographyLocals {
    @JvmField val localTypography = CompositionKey(Typography(TextStyle(20f), TextStyle(12f)))
}

class FontWeightValue private constructor() {
    companion object {
        @JvmField val bold = FontWeightValue()
    }
}

class Vertical(val gravity: Int)
class Horizontal(val gravity: Int)
class MeasurePolicy(val gravity: Int)

object Horizontals {
    @JvmField val start = Horizontal(Gravity.START)
}

object Arrangement {
    @JvmField val top = Vertical(Gravity.TOP)
}

object MeasurePolicies {
    @JvmStatic fun columnMeasurePolicy(vertical: Vertical, horizontal: Horizontal, composer: ComposerImpl, changed: Int) =
        MeasurePolicy(vertical.gravity or horizontal.gravity)
}

/** Makes a layout node. */
fun interface NodeFactory {
    fun create(context: Context): ViewGroup
}

/** Sets one property of a layout node. */
fun interface NodeSetter {
    fun set(node: ViewGroup, value: Any?)
}

/** Attaches the composer's open node. */
fun interface NodeEmitter {
    fun emit(composer: ComposerImpl)
}

object NodeConstants {
    @JvmField val nodeFactory = NodeFactory { LinearLayout(it).apply { orientation = LinearLayout.VERTICAL } }
    @JvmField val setMeasurePolicy = NodeSetter { node, policy -> (node as LinearLayout).gravity = (policy as MeasurePolicy).gravity }

    // A view has no composition locals and no key hash, so these two set nothing.
    @JvmField val setLocalMap = NodeSetter { _, _ -> }
    @JvmField val setCompositeKeyHash = NodeSetter { _, _ -> }
    @JvmField val setModifier = NodeSetter { node, modifier -> (modifier as Modifier).applyTo(node) }
    @JvmField val attachNode = NodeEmitter { it.parent.addView(it.node) }
}

object ComposeUtils {
    @JvmStatic fun set(composer: ComposerImpl, setter: NodeSetter, value: Any?) = setter.set(composer.node, value)
    @JvmStatic fun applyEmitter(composer: ComposerImpl, emitter: NodeEmitter) = emitter.emit(composer)
    @JvmStatic fun spacer(composer: ComposerImpl, modifier: Modifier) = composer.add(View(composer.node.context), modifier)
}

object KeyHashUtils {
    @JvmStatic fun updateCompositeKeyHash(hash: Int, composer: ComposerImpl, setter: NodeSetter, target: ComposerImpl, emitter: NodeEmitter) {
        ComposeUtils.set(composer, setter, hash)
        emitter.emit(target)
    }
}

/** Outer space in dp, a height in dp (negative: none) and whether the view fills its parent's width and height. */
open class Modifier(
    private val start: Float = 0f,
    private val top: Float = 0f,
    private val end: Float = 0f,
    private val bottom: Float = 0f,
    private val height: Float = -1f,
    private val fillWidth: Boolean = false,
    private val fillHeight: Boolean = false
) {
    fun padded(start: Float, top: Float, end: Float, bottom: Float) = Modifier(
        this.start + start, this.top + top, this.end + end, this.bottom + bottom, height, fillWidth, fillHeight
    )

    fun sized(height: Float = this.height, fillWidth: Boolean = this.fillWidth, fillHeight: Boolean = this.fillHeight) =
        Modifier(start, top, end, bottom, height, fillWidth, fillHeight)

    fun applyTo(view: View) {
        val density = view.resources.displayMetrics.density
        fun px(dp: Float) = (dp * density).roundToInt()
        val params = view.layoutParams as? LinearLayout.LayoutParams
            ?: LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.setMargins(px(start), px(top), px(end), px(bottom))
        if (fillWidth) params.width = ViewGroup.LayoutParams.MATCH_PARENT
        if (height >= 0) params.height = px(height)
        else if (fillHeight) params.height = ViewGroup.LayoutParams.MATCH_PARENT
        view.layoutParams = params
    }
}

class EmptyModifier private constructor() : Modifier() {
    companion object {
        @JvmField val instance = EmptyModifier()
    }
}

object Sizes {
    @JvmField val fillMaxSize = EmptyModifier.instance.sized(fillWidth = true, fillHeight = true)

    @JvmStatic fun height(modifier: Modifier, dp: Float) = modifier.sized(height = dp)
    @JvmStatic fun fillMaxWidth(modifier: Modifier, fraction: Float) = modifier.sized(fillWidth = true)
}

/** The default-argument masks that the screen passes are left out: it passes the defaults, 0, itself. */
object Padding {
    @JvmStatic fun paddingHv(modifier: Modifier, horizontal: Float, vertical: Float) =
        modifier.padded(horizontal, vertical, horizontal, vertical)

    @JvmStatic fun paddingHvDefault(modifier: Modifier, horizontal: Float, vertical: Float, defaults: Int) =
        paddingHv(modifier, horizontal, vertical)

    @JvmStatic fun paddingEdges(modifier: Modifier, start: Float, top: Float, end: Float, bottom: Float, defaults: Int) =
        modifier.padded(start, top, end, bottom)

    @JvmStatic fun paddingValues(modifier: Modifier, spec: PaddingSpec) =
        modifier.padded(spec.start, spec.top, spec.end, spec.bottom)
}

/** The panel's dialog scrolls it in a ScrollView, so scrolling changes no modifier. */
object ScrollUtils {
    @JvmStatic fun rememberScrollState(composer: ComposerImpl): Any? = null
    @JvmStatic fun verticalScroll(modifier: Modifier, state: Any?, enabled: Boolean) = modifier
}

object ModifierUtils {
    @JvmStatic fun materializeModifier(composer: ComposerImpl, modifier: Modifier) = modifier
}

/** Colours are ARGB longs. */
object ColorUtils {
    @JvmField val primaryColor = 0xFFFFFFFFL

    @JvmStatic fun withAlpha(color: Long, alpha: Float) = (color and 0xFFFFFFL) or ((alpha * 255).roundToLong() shl 24)
}

object ResultUtils {
    /** A state holding the flow's current value: a StateFlow's value, else the initial value. */
    @JvmStatic fun collectAsState(flow: Any?, initial: Any?, context: Any?, composer: ComposerImpl, changed: Int, defaults: Int): State<Any?> =
        mutableStateOf(if (flow is StateFlow<*>) flow.value else initial)

    @JvmStatic fun sp(value: Int) = value.toLong()
}

private fun label(context: Context, text: String, color: Long, sizeSp: Float) = TextView(context).apply {
    this.text = text
    setTextColor(color.toInt())
    textSize = sizeSp
}

private fun actionButton(context: Context, text: String, accent: Long, onClick: () -> Unit) = Button(context).apply {
    this.text = text
    setTextColor(ColorUtils.primaryColor.toInt())
    backgroundTintList = ColorStateList.valueOf(accent.toInt())
    setOnClickListener { onClick() }
}

/** A full-width row whose first view takes the room that the others leave. */
private fun row(context: Context, vararg views: View) = LinearLayout(context).apply {
    gravity = Gravity.CENTER_VERTICAL
    layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    views.forEachIndexed { i, view ->
        addView(view, LinearLayout.LayoutParams(if (i == 0) 0 else ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, if (i == 0) 1f else 0f))
    }
}

object SettingsText {
    @JvmStatic fun text(
        text: String, modifier: Modifier?, color: Long, fontSize: Long, fontStyle: Any?, fontWeight: FontWeightValue?,
        letterSpacing: Long, textDecoration: Any?, lineHeight: Long, overflow: Int, softWrap: Boolean, maxLines: Int,
        minLines: Int, onTextLayout: Any?, style: TextStyle?, composer: ComposerImpl, changed: Int, changed1: Int, defaults: Int
    ) {
        val view = label(composer.node.context, text, color, if (fontSize > 0) fontSize.toFloat() else style?.sizeSp ?: 14f)
        if (fontWeight == FontWeightValue.bold) view.setTypeface(view.typeface, Typeface.BOLD)
        composer.add(view, modifier)
    }
}

object SettingsToggleRow {
    /** Title and subtitle beside a switch that runs onClick. */
    @JvmStatic fun toggleRow(
        modifier: Modifier?, title: String, subtitle: String, checked: Boolean, accent: Long, requestFocus: Boolean,
        onClick: () -> Unit, composer: ComposerImpl, changed: Int, defaults: Int
    ) {
        val context = composer.node.context
        val texts = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(label(context, title, ColorUtils.primaryColor, 16f))
            addView(label(context, subtitle, ColorUtils.withAlpha(ColorUtils.primaryColor, 0.6f), 12f))
        }
        val switch = Switch(context).apply {
            isChecked = checked
            thumbTintList = ColorStateList.valueOf((if (checked) accent else 0xFF9E9E9EL).toInt())
            setOnClickListener { onClick() }
        }
        composer.add(row(context, texts, switch), modifier)
        if (requestFocus) switch.requestFocus()
    }

    /** Title, then a "<" button, the value and a ">" button. */
    @JvmStatic fun selectorRow(
        modifier: Modifier?, title: String, value: String, onPrevious: () -> Unit, onNext: () -> Unit, accent: Long,
        composer: ComposerImpl, changed: Int, defaults: Int
    ) {
        val context = composer.node.context
        composer.add(row(
            context,
            label(context, title, ColorUtils.primaryColor, 16f),
            actionButton(context, "<", accent, onPrevious),
            label(context, value, ColorUtils.primaryColor, 16f).apply { setPadding(24, 0, 24, 0) },
            actionButton(context, ">", accent, onNext)
        ), modifier)
    }
}

object SettingsDivider {
    @JvmStatic fun divider(modifier: Modifier, thickness: Float, color: Long, composer: ComposerImpl, changed: Int, defaults: Int) =
        composer.add(View(composer.node.context).apply { setBackgroundColor(color.toInt()) }, modifier.sized(height = thickness, fillWidth = true))
}

object ConfirmDialog {
    @JvmStatic fun button(changed: Int, accent: Long, composer: ComposerImpl, onClick: () -> Unit, modifier: Modifier, label: String) =
        composer.add(actionButton(composer.node.context, label, accent, onClick), modifier)
}
