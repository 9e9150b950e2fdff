/*
 * Converts a list of URIs into multipart form parts for upload: each content URI is copied into
 * the cache directory as a numbered JPEG, then each copied file becomes a "file" form part with an
 * image media type.
 */
package cn.selvolio.wushan.utils

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.FileOutputStream
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

object CommUtils {
    private fun getMultipartBodyPart(files: List<File>): List<MultipartBody.Part> {
        val builder: MultipartBody.Builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)

        for (file in files) {
            val body: RequestBody = file.asRequestBody(
                "image/*".toMediaTypeOrNull()
            )
            builder.addFormDataPart("file", file.name, body)
        }

        val requestBody: MultipartBody = builder.build()
        // Only the parts are returned; the built body serves just to produce them.
        return requestBody.parts
    }

    fun getMultipartBodyFromUri(context: Context, uris: List<Uri>): List<MultipartBody.Part> {
        val files = mutableListOf<File>()
        uris.forEachIndexed { i, it ->
            if (it.toString().startsWith("content://")) {
                // Copy the content into the cache dir so it can be uploaded as a file
                val inputStream = context.contentResolver.openInputStream(it)
                // The index names the copy, e.g. the third URI becomes 2.jpg; later calls
                // overwrite copies with the same index.
                val file = File(context.cacheDir, "$i.jpg")
                inputStream?.use { input ->
                    FileOutputStream(file).use { output ->
                        input.copyTo(output)
                    }
                }
                files.add(file)
            }
        }
        return getMultipartBodyPart(files)
    }
}
