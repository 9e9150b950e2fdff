/*
 * Turns a timestamp string into a Chinese relative-time label, measured against the device clock.
 * formatRelativeTime gets a Date from parseDate, which uses either the caller's pattern or a fixed
 * list of patterns tried in order. It then sorts the elapsed milliseconds into minute, hour, day
 * or date buckets. A parse failure returns a fixed error label rather than throwing.
 */
package cn.selvolio.wushan.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

object TimeFormatter {
    /**
     * The Long literal keeps every derived constant in Long arithmetic.
     */
    private const val MINUTE_IN_MILLIS = 60 * 1000L
    private const val HOUR_IN_MILLIS = 60 * MINUTE_IN_MILLIS
    private const val DAY_IN_MILLIS = 24 * HOUR_IN_MILLIS
    private const val WEEK_IN_MILLIS = 7 * DAY_IN_MILLIS

    /**
     * 将时间字符串格式化为相对时间描述
     * @param timeString 时间字符串
     * @param pattern 输入时间字符串的格式，为null时依次尝试常见格式
     * @return 相对时间描述，例如："刚刚"、"5分钟前"、"3小时前"、"2天前"，超过一周则为"MM月dd日"
     */
    fun formatRelativeTime(
        timeString: String, 
        pattern: String? = null
    ): String {
        return try {
            val date = parseDate(timeString, pattern)
            val now = Date()
            // A positive diff means the time is in the past; e.g. 90 minutes ago gives 5,400,000
            // ms, which is below DAY and shows as "1小时前" because toHours truncates.
            val diff = now.time - date.time

            when {
                diff < 0 -> "未来时间"
                diff < MINUTE_IN_MILLIS -> "刚刚"
                diff < HOUR_IN_MILLIS -> "${TimeUnit.MILLISECONDS.toMinutes(diff)}分钟前"
                diff < DAY_IN_MILLIS -> "${TimeUnit.MILLISECONDS.toHours(diff)}小时前"
                // Covers up to 6 days; a diff of exactly 7 days or more falls through to the date
                // branch.
                diff < WEEK_IN_MILLIS -> "${TimeUnit.MILLISECONDS.toDays(diff)}天前"
                else -> {
                        // The year is left out, so dates from other years show only month and day.
                        val outputFormat = SimpleDateFormat("MM月dd日", Locale.CHINA)
                        outputFormat.format(date)
                }
            }
        } catch (e: Exception) {
            "时间格式错误"
        }
    }

    private fun parseDate(timeString: String, pattern: String?): Date {
        return if (pattern != null) {
            // 使用指定格式
             SimpleDateFormat(pattern, Locale.CHINA).parse(timeString)
                ?: throw IllegalArgumentException("无法解析时间")
        } else {
            // 尝试常见格式
            val formats = arrayOf(
                "yyyy-MM-dd HH:mm:ss",
                "yyyy-MM-dd'T'HH:mm:ss",
                "yyyy-MM-dd",
                "HH:mm:ss",
                "yyyy/MM/dd HH:mm:ss"
            )
            
            // The first pattern that parses wins. Order matters because SimpleDateFormat.parse
            // ignores trailing text, so "yyyy-MM-dd" would also accept a full timestamp and drop
            // its time.
            formats.forEach { format ->
                try {
                    // The return exits parseDate itself. A time-only string like "08:30:00" parses
                    // to 1 Jan 1970, so it always lands in the date branch as "01月01日".
                    SimpleDateFormat(format, Locale.CHINA).parse(timeString)?.let { return it }
                } catch (e: Exception) {
                    //ignore
                }
            }
            throw IllegalArgumentException("无法识别的时间格式")
        }
    }
}
