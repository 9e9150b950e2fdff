package cn.selvolio.wushan.component.refresh

import androidx.compose.runtime.Composable

/**
 * 可组合 lambda 单例
 */
internal object ComposableSingletonsPagingListKt {
    val `lambda$1731255345`: @Composable (String, () -> Unit) -> Unit = { msg, retry ->
        DefaultErrorContent(msg, retry)
    }

    val `lambda$-100803946`: @Composable () -> Unit = {
        DefaultEndOfListContent()
    }
}
