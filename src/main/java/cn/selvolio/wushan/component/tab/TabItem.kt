/*
 * Describes a tab by its title and a badge count that defaults to zero.
 */
package cn.selvolio.wushan.component.tab

data class TabItem(
    val title: String,
    val badgeCount: Int = 0,
)
