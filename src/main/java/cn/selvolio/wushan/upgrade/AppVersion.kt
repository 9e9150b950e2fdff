/*
 * Holds one release's version, message, download link and force-update flag.
 */
package cn.selvolio.wushan.upgrade

data class AppVersion(
    val versionCode: Int,
    val versionName: String,
    val updateMessage: String,
    val downloadUrl: String,
    val forceUpdate: Boolean = false
)
