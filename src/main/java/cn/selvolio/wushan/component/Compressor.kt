/*
 * Downscales an image read from a content Uri, tiles a translucent text watermark over it, and
 * saves it as a JPEG in the cache directory, returning a FileProvider Uri. compress runs on the IO
 * dispatcher. A bounds-only decode feeds calculateInSampleSize, a second decode applies that
 * factor, and addWatermark draws on a mutable copy. A failed decode or any exception yields null.
 */
package cn.selvolio.wushan.component

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object Compressor {
    suspend fun compress(context: Context, uri: Uri): Uri? = withContext(Dispatchers.IO) {
        try {
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            context.contentResolver.openInputStream(uri)?.use {
                BitmapFactory.decodeStream(it, null, options)
            }
            // Example: 4000x3000 gives halves 2000 and 1500, both at least 1080 at size 1, so size
            // becomes 2; 1000 is below 1080, so the loop stops and returns 2.
            val scale = calculateInSampleSize(options.outWidth, options.outHeight, 1080)
            val scaledOptions = BitmapFactory.Options().apply { inSampleSize = scale }
            val original = context.contentResolver.openInputStream(uri)?.use {
                BitmapFactory.decodeStream(it, null, scaledOptions)
            }
            
            val result = original?.let { addWatermark(it, context) } ?: return@withContext null
            val file = File.createTempFile("compressed_", ".jpg", context.cacheDir)
            FileOutputStream(file).use { out ->
                result.compress(Bitmap.CompressFormat.JPEG, 70, out)
            }
            // getUriForFile throws IllegalArgumentException if no provider with this authority
            // covers the cache directory; the catch below turns that into null.
            FileProvider.getUriForFile(context, "${context.packageName}.provider", file)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun calculateInSampleSize(width: Int, height: Int, maxSize: Int): Int {
        if (width > maxSize || height > maxSize) {
            val halfW = width / 2; val halfH = height / 2
            var size = 1
            while (halfW / size >= maxSize && halfH / size >= maxSize) size *= 2
            return size
        }
        return 1
    }

    private fun addWatermark(bitmap: Bitmap, context: Context): Bitmap {
        val scale = context.resources.displayMetrics.density
        // Text size is 28dp capped at a fifteenth of the width, e.g. density 3 on a 600px bitmap
        // gives min(84, 40) = 40.
        val size = min(28f * scale, bitmap.width.toFloat() / 15)
        
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.SUBPIXEL_TEXT_FLAG).apply {
            color = Color.argb(76, 220, 220, 220)
            style = Paint.Style.FILL
            textAlign = Paint.Align.CENTER
            textSize = size
            setShadowLayer(2f, 1f, 1f, Color.argb(50, 0, 0, 0))
        }

        // Drawing requires a mutable bitmap, so the watermark goes on an ARGB_8888 copy.
        val result = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(result)
        val text = "幸福武山"
        val width = paint.measureText(text)
        val spacing = width * 4f

        canvas.save()
        canvas.rotate(-25f, 0f, 0f)

        // Tile the text across the rotated canvas, whose frame reaches left of 0 by height and below it by width
        var x = -width * 3 - canvas.height
        while (x < canvas.width + width) {
            var y = size / 2
            while (y < canvas.height + canvas.width + size * 2) {
                canvas.drawText(text, y % 2 * spacing / 2 + x, y, paint)
                y += spacing
            }
            x += spacing
        }
        canvas.restore()
        return result
    }
}
