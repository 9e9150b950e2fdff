// Stand-in for the picker library github.leavesczy.matisse (not served by the registry): only what the app uses.
package github.leavesczy.matisse

/** What the picker is asked for: at most [maxSelectable] items of [mediaType]. */
class Matisse(val maxSelectable: Int, val mediaType: MediaType)
