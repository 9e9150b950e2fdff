package cn.selvolio.wushan.component.tab

import androidx.compose.foundation.pager.PagerState

import kotlinx.coroutines.CoroutineScope

internal class TabHomeTopTabBarClosure3x1x2x1x1x1x1(
    private val pagerState: PagerState,
    private val index: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        pagerState.animateScrollToPage(index)
    }
}
