// Stand-in for the picker library github.leavesczy.matisse (not served by the registry): only what the app uses.
package github.leavesczy.matisse

enum class MediaType(val mimeType: String) { ImageOnly("image/*") }
