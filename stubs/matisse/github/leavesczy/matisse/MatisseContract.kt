// Stand-in for the picker library github.leavesczy.matisse (not served by the registry): only what the app uses.
// It asks the device's own gallery through a plain system intent instead of the library's picker screen.
package github.leavesczy.matisse

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

class MatisseContract : ActivityResultContract<Matisse, List<MediaResource>?>() {
    private var maxSelectable = 1

    override fun createIntent(context: Context, input: Matisse): Intent {
        maxSelectable = input.maxSelectable
        return Intent(Intent.ACTION_GET_CONTENT).setType(input.mediaType.mimeType)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1)
    }

    /** Cancelled: null. Otherwise the returned uris (clipData for several, data for one), at most maxSelectable. */
    override fun parseResult(resultCode: Int, intent: Intent?): List<MediaResource>? {
        if (resultCode != Activity.RESULT_OK || intent == null) return null
        val clip = intent.clipData
        val uris = if (clip != null) List(clip.itemCount) { clip.getItemAt(it).uri } else listOfNotNull(intent.data)
        return uris.take(maxSelectable).map { MediaResource(it) }
    }

    // Callers build a new contract each composition and the launcher re-registers when it changes: all are equal,
    // so the registered one, which launched, also reads the result with its maxSelectable.
    override fun equals(other: Any?) = other is MatisseContract
    override fun hashCode() = 0
}
