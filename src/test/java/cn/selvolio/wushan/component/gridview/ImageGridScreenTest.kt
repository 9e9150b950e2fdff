/*
 * Checks the image grid screen together with its view model. The first clickable node opens the
 * picker, answerPicker answers with three pictures, and the test waits for the compressed copies
 * to reach the view model. It then checks the two-picture cap, that each entry is a non-empty
 * cache file behind the app's FileProvider, and that a delete button removes exactly its own
 * picture.
 */
package cn.selvolio.wushan.component.gridview

import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import cn.selvolio.wushan.ComponentActivityRule
import cn.selvolio.wushan.answerPicker
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImageGridScreenTest {
    // The manifest of ui-test-manifest is not merged: ComponentActivity is made known before the rule starts it.
    @get:Rule(order = 0)
    val registerActivity = ComponentActivityRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun pickedImagesAreCompressedIntoTheGridUpToMaxSelectionAndCanBeRemoved() {
        val activity = rule.activity
        // The view model gets the same limit of 2 that the screen gets as maxSelection.
        val viewModel = ImageGridViewModel(2)
        rule.setContent { ImageGridScreen(maxSelection = 2, viewModel = viewModel) }

        // 从图库选三张真实 PNG
        rule.onAllNodes(hasClickAction()).onFirst().performClick()
        answerPicker(activity, 3)

        rule.waitUntil(10_000) { rule.waitForIdle(); viewModel.images.size == 2 } // 压缩结果回到主线程加入
        rule.waitForIdle()
        // Three pictures were picked and two kept, and their URIs are distinct, so no slot repeats
        // a picture.
        assertEquals(2, viewModel.images.map { it.uri }.toSet().size)
        // 加进网格的是压缩后的缓存文件（FileProvider uri），不是原图
        viewModel.images.forEach {
            val uri = it.uri as Uri
            assertEquals("cn.selvolio.wushan.provider", uri.authority)
            assertTrue(File(activity.cacheDir, uri.lastPathSegment!!).length() > 0)
        }

        // 已满 2 张，添加按钮消失，只剩两张图的删除按钮
        val removed = viewModel.images[0].id
        rule.onAllNodes(hasClickAction()).assertCountEquals(2)
        rule.onAllNodes(hasClickAction()).onFirst().performClick()
        rule.waitForIdle()
        assertEquals(1, viewModel.images.size)
        assertFalse(viewModel.images.any { it.id == removed })
    }
}
