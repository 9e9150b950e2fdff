package cn.selvolio.wushan

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/**
 * FileProvider keeps the roots it resolved in a static map, while each Robolectric test has its own cache folder:
 * forgets them, so that the next compressed or downloaded image is shared from this test's folder.
 */
fun forgetFileProviderRoots() =
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

/** A small real PNG, as a gallery or an upload would hold. */
fun png(): ByteArray = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()

/** Answers the picker's ACTION_GET_CONTENT, started by [activity], with [count] real PNGs from the device's gallery. */
fun answerPicker(activity: Activity, count: Int) {
    forgetFileProviderRoots()
    val png = png()
    val tag = System.nanoTime()
    val uris = (1..count).map { Uri.parse("content://media/external/images/media/$tag$it") }
    uris.forEach { shadowOf(activity.contentResolver).registerInputStreamSupplier(it) { png.inputStream() } }
    val request = shadowOf(activity).nextStartedActivityForResult.intent
    assertEquals(Intent.ACTION_GET_CONTENT, request.action)
    val result = Intent().apply { clipData = ClipData.newRawUri(null, uris[0]).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } } }
    shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result)
}
