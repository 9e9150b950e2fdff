// Stand-in for the picker library github.leavesczy.matisse (not served by the registry): only what the app uses.
package github.leavesczy.matisse

import android.net.Uri

/** A picked item; the system picker gives no file path, so [path] is the uri's text (image loaders open it). */
data class MediaResource(val uri: Uri, val path: String = uri.toString())
