/*
 * Holds a shared composable lambda that draws nothing.
 */
package cn.selvolio.wushan.component.tab

import androidx.compose.runtime.Composable

/**
 * 可组合 lambda 单例
 */
internal object ComposableSingletonsTabKt {
    val emptyContent: @Composable () -> Unit = {}
}
