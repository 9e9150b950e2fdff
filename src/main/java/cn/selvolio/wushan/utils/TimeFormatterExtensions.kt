/*
 * Delegates relative-time formatting of a String to TimeFormatter.
 */
package cn.selvolio.wushan.utils

/**
 * String的扩展函数，用于直接格式化为相对时间
 */
fun String.toRelativeTime(pattern: String? = null): String {
    // The receiver and pattern are passed unchanged, including a null pattern.
    return TimeFormatter.formatRelativeTime(this, pattern)
}
