package cn.selvolio.wushan

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import coil3.SingletonImageLoader
import org.robolectric.Shadows.shadowOf

/** Whether a node with exactly [text] is on screen. */
fun ComposeTestRule.shown(text: String) = onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

/** Waits up to 10 s for [condition], letting the main looper run (network answers, toasts) before each look. */
fun ComposeTestRule.waitFor(condition: () -> Boolean) =
    waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

/** Waits up to 10 s until the app's image loader holds a picture loaded from [url] (a failed load leaves none). */
fun ComposeTestRule.waitLoaded(url: String) = waitFor { loadedPictures().keys.any { it.key == url } }

/** The memory cache of the app's image loader (one per process), to be cleared before a screen is to load again. */
fun loadedPictures() = SingletonImageLoader.get(ApplicationProvider.getApplicationContext<MyApp>()).memoryCache!!

/** Presses back until nothing takes it (the app's NavHost is down to one entry): the number of presses, one per entry above. */
fun ComposeTestRule.backPresses(scenario: ActivityScenario<out ComponentActivity>): Int {
    var presses = 0
    fun taken(): Boolean {
        var on = false
        scenario.onActivity { on = it.onBackPressedDispatcher.hasEnabledCallbacks() }
        return on
    }
    while (presses < 20 && taken()) {
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitForIdle()
        presses++
    }
    return presses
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
