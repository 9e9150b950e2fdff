package cn.selvolio.wushan

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's start command: starts the server of stubs/ and MainActivity under Robolectric, then prints the texts
 * that the first screen shows (its windows, dialogs included). Not a test: surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    init {
        println("Server: " + TestServer.server.baseUrl())
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun showFirstScreen() {
        rule.waitForIdle()
        Thread.sleep(1500)
        rule.waitForIdle()
        rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEachIndexed { i, root ->
            println("--- window ${i + 1} ---")
            texts(root).forEach { println(it) }
        }
    }

    private fun texts(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            node.children.flatMap { texts(it) }
}
