/*
 * Checks that Compressor.compress stamps a watermark large enough for the picture. A 1080-pixel
 * white PNG goes in through a file URI, the result is decoded back to a bitmap, and tallestMark
 * measures the highest patch of marked pixels in it.
 */
package cn.selvolio.wushan.component

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import cn.selvolio.wushan.forgetFileProviderRoots
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xxhdpi")
class CompressorTest {
    @Test
    fun thePictureIsWatermarkedAtTheSizeWorkedOutForIt() = runBlocking {
        forgetFileProviderRoots()
        val context = ApplicationProvider.getApplicationContext<Context>()
        val white = Bitmap.createBitmap(1080, 1080, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        val file = File(context.cacheDir, "white.png").apply { outputStream().use { white.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        // The result is a content URI read back through the content resolver; the non-null
        // assertion fails the test if compress returns null.
        val out = Compressor.compress(context, Uri.fromFile(file))!!
        val marked = context.contentResolver.openInputStream(out)!!.use { BitmapFactory.decodeStream(it) }
        // 1080 像素宽、密度 3：字号 72 像素，一个字就高过 40 像素；默认的 12 像素字号连一行字也到不了
        assertTrue(tallestMark(marked) > 40)
    }

    /** The height of the tallest patch of touching non-white pixels. */
    private fun tallestMark(b: Bitmap): Int {
        val w = b.width
        // Pixels are read row by row into one array, so index i lies in row i / w and column i %
        // w.
        val px = IntArray(w * b.height).also { b.getPixels(it, 0, w, 0, 0, w, b.height) }
        val seen = BooleanArray(px.size)
        // A pixel counts when it is unvisited and its red channel is below 250. Out-of-range
        // indexes, including the -1 used for a blocked neighbour, count as unmarked.
        fun marked(i: Int) = i in px.indices && !seen[i] && Color.red(px[i]) < 250
        var tallest = 0
        // An explicit stack rather than recursion keeps a large patch from deepening the call
        // stack.
        val stack = ArrayDeque<Int>()
        for (start in px.indices) {
            if (!marked(start)) continue
            // A pixel is marked seen when it is pushed, not when it is popped, so none enters the
            // stack twice.
            seen[start] = true
            stack.add(start)
            var top = start / w
            var bottom = top
            while (stack.isNotEmpty()) {
                val i = stack.removeLast()
                top = minOf(top, i / w)
                bottom = maxOf(bottom, i / w)
                // Left and right neighbours across a row edge become -1, so a patch cannot wrap.
                // At w = 1080, index 1080 is column 0 of row 1, and its left index 1079 would be
                // the last pixel of row 0.
                for (n in listOf(i - w, i + w, if (i % w > 0) i - 1 else -1, if (i % w < w - 1) i + 1 else -1))
                    if (marked(n)) { seen[n] = true; stack.add(n) }
            }
            // The height counts both end rows: a patch from row 10 to row 55 is 46 pixels high.
            tallest = maxOf(tallest, bottom - top + 1)
        }
        return tallest
    }
}
