package cn.selvolio.wushan

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import org.robolectric.Shadows.shadowOf

/** Whether a node with exactly [text] is on screen. */
fun ComposeTestRule.shown(text: String) = onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

/** Waits up to 10 s for [condition], letting the main looper run (network answers, toasts) before each look. */
fun ComposeTestRule.waitFor(condition: () -> Boolean) =
    waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

/** The colour drawn (Robolectric's native graphics) at the middle of the node [matcher] finds in the unmerged tree. */
fun ComposeTestRule.middlePixel(scenario: ActivityScenario<out ComponentActivity>, matcher: SemanticsMatcher): Int {
    val middle = onNode(matcher, true).fetchSemanticsNode().boundsInWindow.center
    var pixel = 0
    scenario.onActivity {
        val view = it.window.decorView
        val drawn = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { b -> view.draw(Canvas(b)) }
        pixel = drawn.getPixel(middle.x.toInt(), middle.y.toInt())
    }
    return pixel
}

/** Waits up to 10 s until [text] is on screen. */
fun ComposeTestRule.waitText(text: String) = waitFor { shown(text) }

/**
 * Taps [node] on the page that shows [page] until another page (not the login page) is open. 话题广场 and the add menu
 * ask the server whether the user is logged in when they open, and until that answer comes their taps lead to the
 * login page: from there the test goes back and, after a pause, taps again.
 */
fun ComposeTestRule.tapLoggedIn(
    scenario: ActivityScenario<out ComponentActivity>,
    page: String,
    node: () -> SemanticsNodeInteraction,
) {
    var pause = 50L
    waitUntil(10_000) {
        if (shown("登录体验更多")) {
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            waitForIdle()
            Thread.sleep(pause) // the page asks again when it comes back: give the answer longer each time
            pause *= 2
        } else if (shown(page)) node().performClick()
        waitForIdle()
        !shown(page) && !shown("登录体验更多")
    }
}
