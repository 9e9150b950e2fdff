/*
 * Holds two shared composable lambdas that forward to the default error content and the default
 * end-of-list content.
 */
package cn.selvolio.wushan.component.refresh

import androidx.compose.runtime.Composable

/**
 * 可组合 lambda 单例
 */
internal object ComposableSingletonsPagingListKt {
    /**
     * Passes the message and the retry callback through unchanged.
     */
    val errorContent: @Composable (String, () -> Unit) -> Unit = { msg, retry ->
        DefaultErrorContent(msg, retry)
    }

    val endOfListContent: @Composable () -> Unit = {
        DefaultEndOfListContent()
    }
}
