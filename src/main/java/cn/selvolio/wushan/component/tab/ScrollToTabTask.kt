/*
 * Coroutine body that animates the given pager to one fixed page index, suspending until the
 * scroll animation ends.
 */
package cn.selvolio.wushan.component.tab

import androidx.compose.foundation.pager.PagerState

import kotlinx.coroutines.CoroutineScope

internal class ScrollToTabTask(
    private val pagerState: PagerState,
    private val index: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        pagerState.animateScrollToPage(index)
    }
}
