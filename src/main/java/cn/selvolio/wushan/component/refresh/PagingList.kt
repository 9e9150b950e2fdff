/*
 * Shows a Paging 3 item stream as a pull-to-refresh list, picking an error screen, an empty screen
 * or the list itself from the refresh load state and the item count. A `refreshing` flag derived
 * from the refresh state drives both the pull gesture state and the indicator drawn on top of the
 * content. When items are shown, a non-null column setting selects a staggered grid; otherwise a
 * plain column is used. Both fill their scope through an `applyCommonContent` overload, which
 * emits one slot per paging item, then a footer for the append state, then an end-of-list item
 * once paging is finished.
 */
package cn.selvolio.wushan.component.refresh

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridScope
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems

/**
 *Paging3列表
 *
 *@param modifier 修饰符
 *@param lazyPagingItems 分页列表数据
 *@param emptyContent 空内容
 *@param errorContent 错误内容
 *@param endOfListContent 加载完成内容
 *@param staggeredGridColumns 分页列表瀑布流网格列数
 *@param lazyListState 分页列表状态
 *@param staggeredGridState 分页列表瀑布流网格状态
 *@param itemContent 分页列表项内容
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun <T : Any> PagingList(
    modifier: Modifier = Modifier,
    lazyPagingItems: LazyPagingItems<T>,
    emptyContent: @Composable () -> Unit,
    errorContent: @Composable (message: String, onRetry: () -> Unit) -> Unit = { message, onRetry ->
        DefaultErrorContent(
            message = message,
            onRetry = onRetry
        )
    },
    endOfListContent: @Composable () -> Unit = { DefaultEndOfListContent() },
    staggeredGridColumns: StaggeredGridCells? = null,
    lazyListState: LazyListState = rememberLazyListState(),
    staggeredGridState: LazyStaggeredGridState = rememberLazyStaggeredGridState(),
    itemContent: @Composable (T?) -> Unit,
) {
    // 拉取刷新逻辑
    val refreshing by remember { derivedStateOf { lazyPagingItems.loadState.refresh is LoadState.Loading } }
    // `onRefresh` calls `refresh()`, which moves the refresh state to Loading. That flips
    // `refreshing` to true, so the indicator stays visible until the reload settles.
    val pullRefreshState = rememberPullRefreshState(
        refreshing = refreshing,
        onRefresh = { lazyPagingItems.refresh() })
    Box(
        modifier = modifier
            .pullRefresh(pullRefreshState)
    ) {
        // Order matters here. The error branch wins even when old items are still loaded. The
        // empty branch needs `!refreshing`, so a zero-count list during the first load falls
        // through to the list branch instead of flashing `emptyContent`.
        when {
            // 错误
            lazyPagingItems.loadState.refresh is LoadState.Error -> {
                val error = lazyPagingItems.loadState.refresh as LoadState.Error
                // Keyed on `lazyPagingItems`, so `errorContent` gets the same retry lambda across
                // recompositions until a new paging items instance is passed in.
                val retry = remember(lazyPagingItems) { { lazyPagingItems.retry() } }
                // Falls back to a fixed message when the throwable carries none.
                errorContent(error.error.message ?: "加载失败", retry)
            }

            // 空数据
            lazyPagingItems.itemCount == 0 && !refreshing -> {
                emptyContent()
            }

            else -> {
                // The grid and the column each use their own state parameter, so switching between
                // modes does not carry the scroll position over.
                if (staggeredGridColumns != null) {
                    //使用瀑布流
                    LazyVerticalStaggeredGrid(
                        columns = staggeredGridColumns,
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = 2.dp),
                        state = staggeredGridState,
                        horizontalArrangement = Arrangement.spacedBy(0.dp)
                    ) {
                        applyCommonContent(
                            lazyPagingItems = lazyPagingItems,
                            itemContent = itemContent,
                            errorContent = errorContent,
                            endOfListContent = endOfListContent
                        )
                    }
                } else {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        state = lazyListState
                    ) {
                        applyCommonContent(
                            lazyPagingItems = lazyPagingItems,
                            itemContent = itemContent,
                            errorContent = errorContent,
                            endOfListContent = endOfListContent
                        )
                    }
                }
            }
        }

        // 刷新指示器
        PullRefreshIndicator(
            refreshing = refreshing,
            state = pullRefreshState,
                modifier = Modifier.align(Alignment.TopCenter)
            )
    }
}

/**
 * 抽取公共分页内容（Paging items、列表项、尾部加载/错误、列表结束）
 */
private fun <T : Any> LazyStaggeredGridScope.applyCommonContent(
    lazyPagingItems: LazyPagingItems<T>,
    itemContent: @Composable (T?) -> Unit,
    errorContent: @Composable (message: String, onRetry: () -> Unit) -> Unit,
    endOfListContent: @Composable () -> Unit
) {
    // Reading through `lazyPagingItems[index]` tells Paging which position is being accessed,
    // which is what triggers further page loads as the user scrolls. The value may be null for
    // placeholders, which is why `itemContent` takes `T?`.
    items(count = lazyPagingItems.itemCount) { index ->
        itemContent(lazyPagingItems[index])
    }

    // 统一处理尾部加载/错误状态（用 item 包裹，不使用 sticky）；列表还空时不放：瀑布流首位的零高度项会让数据到来后的首屏缺第二项
    if (lazyPagingItems.itemCount > 0) item {
        // Loading shows a spinner and Error shows `errorContent` with a retry. NotLoading renders
        // nothing, so the footer item stays empty.
        when (val append = lazyPagingItems.loadState.append) {
            is LoadState.Loading -> {
                DefaultLoading()
            }
            is LoadState.Error -> {
                // `retry()` re-attempts the failed append page load.
                val retry = remember(lazyPagingItems) { { lazyPagingItems.retry() } }
                errorContent(append.error.message ?: "加载失败", retry)
            }
            else -> Unit
        }
    }

    // 列表结束提示，使用全行占位以跨列展示
    if (lazyPagingItems.loadState.append.endOfPaginationReached) {
        // `FullLine` spans every column, so the marker sits below all lanes instead of taking one
        // cell.
        item(span = StaggeredGridItemSpan.FullLine) {
            endOfListContent()
        }
    }
}

/***
 *通用的列表项内容
 */
private fun <T : Any> LazyListScope.applyCommonContent(
    lazyPagingItems: LazyPagingItems<T>,
    itemContent: @Composable (T?) -> Unit,
    errorContent: @Composable (message: String, onRetry: () -> Unit) -> Unit,
    endOfListContent: @Composable () -> Unit
) {
    // Same indexed access as the grid overload, so scrolling the column also drives page loading.
    items(count = lazyPagingItems.itemCount) { index ->
        itemContent(lazyPagingItems[index])
    }

    // 统一处理尾部加载/错误状态（用 item 包裹，不使用 sticky）
    item {
        // Unlike the grid overload, this footer is emitted even with zero items, so during a first
        // load the column holds only this item.
        when (val append = lazyPagingItems.loadState.append) {
            is LoadState.Loading -> {
                DefaultLoading()
            }
            is LoadState.Error -> {
                val retry = remember(lazyPagingItems) { { lazyPagingItems.retry() } }
                errorContent(append.error.message ?: "加载失败", retry)
            }
            else -> Unit
        }
    }

    // 列表结束提示
    if (lazyPagingItems.loadState.append.endOfPaginationReached) {
        // Appears after the last item once append reports no more pages. With zero items and no
        // refresh running, `PagingList` shows `emptyContent` instead, so this marker rarely
        // appears on its own.
        item {
            endOfListContent()
        }
    }
}
