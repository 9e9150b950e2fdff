/*
 * Holds a shared composable lambda that shows a fixed text label for a retry button inside a row.
 */
package cn.selvolio.wushan.component.refresh

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * 可组合 lambda 单例
 */
internal object ComposableSingletonsCommonComponentsKt {
    /**
     * Created once, so every read of this field returns the same lambda instance.
     */
    val retryButtonText: @Composable RowScope.() -> Unit = {
        Text("\u91cd\u8bd5")
    }
}
