package com.alririx.parent

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.AccessibilityAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.robolectric.Robolectric

/**
 * Shows a composable in an activity of the Robolectric host and reads and drives it through its
 * semantics, as accessibility services do (the Compose test library is not served here).
 */
class ScreenProbe(private val app: AppHarness) {
    private lateinit var shown: ComponentActivity

    /** The activity shown, or the one that replaced it when it was recreated. */
    val activity: ComponentActivity get() = (app.current(shown) as ComponentActivity).also { shown = it }

    fun show(content: @Composable () -> Unit) {
        attach(Robolectric.buildActivity(ComponentActivity::class.java).setup().get().apply { setContent(content = content) })
    }

    /** Reads an activity that shows its own content, such as MainActivity. */
    fun attach(activity: ComponentActivity) {
        shown = activity
        app.afterFrame = ::layOut
        app.awaitUntil { true }
    }

    /** Asks each window for a layout at the next frame, as a device's next frame does: a lazy list composes the rows it adds then. */
    private fun layOut() = roots().forEach { it.view.requestLayout() }

    private fun composeRoot(view: View = activity.window.decorView): ViewRootForTest? = when (view) {
        is ViewRootForTest -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { composeRoot(view.getChildAt(it)) }
        else -> null
    }

    /** The Compose root of each window: the activity's, then those of its dialogs. */
    private fun roots(): List<ViewRootForTest> {
        val global = WindowManagerGlobal.getInstance()
        val dialogs = global.viewRootNames.mapNotNull { global.getRootView(it) }
            .filter { it !== activity.window.decorView && it.context.owner() === activity }
        return (listOf(activity.window.decorView) + dialogs).mapNotNull { composeRoot(it) }
    }

    /** The nodes of each window, in the order of [roots]. */
    private fun windows(): List<List<SemanticsNode>> =
        roots().map { it.semanticsOwner.unmergedRootSemanticsNode }.map { root ->
            generateSequence(listOf(root)) { level -> level.flatMap { it.children }.takeIf { it.isNotEmpty() } }.flatten().toList()
        }

    private fun nodes(): List<SemanticsNode> = windows().flatten()

    private tailrec fun Context.owner(): Context = if (this is ContextWrapper && this !is Activity) baseContext.owner() else this

    private fun SemanticsNode.texts(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map(AnnotatedString::text) +
            listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text) +
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    /** Every text and content description shown. */
    fun texts(): List<String> = nodes().flatMap { it.texts() }

    fun shows(text: String): Boolean = texts().any { text in it }

    /** Waits until [text] is shown. */
    fun awaitText(text: String, timeoutMs: Long = 30_000) = runCatching { app.awaitUntil(timeoutMs) { shows(text) } }.getOrElse { error("\"$text\" not shown in ${texts()}") }

    /**
     * Runs [action] of the first node showing [text] that has it (itself or an ancestor), in the
     * topmost window that has one: a dialog before the screen under it.
     */
    private fun <T : Function<Boolean>> act(text: String, action: SemanticsPropertyKey<AccessibilityAction<T>>, run: (T) -> Unit) {
        fun SemanticsNode.handler(): T? = generateSequence(this) { it.parent }.firstNotNullOfOrNull { it.config.getOrNull(action)?.action }
        val handler = windows().asReversed().firstNotNullOfOrNull { window ->
            window.filter { node -> node.texts().any { text in it } }.firstNotNullOfOrNull { it.handler() }
        } ?: error("no node showing \"$text\" takes ${action.name} in ${texts()}")
        run(handler)
        app.awaitUntil { true }
    }

    /** Clicks the nearest clickable node around the one that shows [text]. */
    fun click(text: String) = act(text, SemanticsActions.OnClick) { it() }

    /** Scrolls the list described by [label] to the item at [index]. */
    fun scroll(label: String, index: Int) = act(label, SemanticsActions.ScrollToIndex) { it(index) }

    /** Types [value] into the text field labelled or showing [label]. */
    fun type(label: String, value: String) = act(label, SemanticsActions.SetText) { it(AnnotatedString(value)) }
}
