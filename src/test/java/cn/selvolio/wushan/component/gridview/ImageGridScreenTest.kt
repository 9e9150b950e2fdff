package cn.selvolio.wushan.component.gridview

import android.app.Activity
import android.content.ClipData
import android.content.Intent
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
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO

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
        val viewModel = ImageGridViewModel(2)
        rule.setContent { ImageGridScreen(maxSelection = 2, viewModel = viewModel) }

        // 图库里的三张真实 PNG：Robolectric 的 ContentResolver 按 content:// uri 给出其字节
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "png", it) }
        val uris = (1..3).map { Uri.parse("content://media/external/images/media/$it") }
        uris.forEach { shadowOf(activity.contentResolver).registerInputStreamSupplier(it) { png.toByteArray().inputStream() } }
        rule.onAllNodes(hasClickAction()).onFirst().performClick()
        val request = shadowOf(activity).peekNextStartedActivityForResult().intent
        assertEquals(Intent.ACTION_GET_CONTENT, request.action)
        val result = Intent().apply {
            clipData = ClipData.newRawUri(null, uris[0]).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result)

        rule.waitUntil(10_000) { viewModel.images.size == 2 }
        rule.waitForIdle()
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
