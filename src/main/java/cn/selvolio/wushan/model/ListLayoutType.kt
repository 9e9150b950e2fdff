/*
 * Selects which of two arrangements a list uses for its items.
 */
package cn.selvolio.wushan.model

enum class ListLayoutType {
    LINEAR,      // 线性列表
    STAGGERED    // 瀑布流布局
}
