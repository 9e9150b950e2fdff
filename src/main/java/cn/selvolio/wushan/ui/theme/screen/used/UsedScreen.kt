/*
 * Shows a keyword-filtered, paged list of used items as a two-column staggered grid, where each
 * card opens a detail route. The keyword is pushed into the view model, whose pager is then
 * collected and passed to PagingList along with a shared empty-state composable and the grid's
 * scroll state.
 */
package cn.selvolio.wushan.ui.theme.screen.used

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.paging.compose.collectAsLazyPagingItems
import cn.selvolio.wushan.component.ListDetailView
import cn.selvolio.wushan.component.refresh.PagingList
import cn.selvolio.wushan.viewmodel.UsedViewModel

@Composable
fun UsedScreen(
    navController: NavHostController, viewModel: UsedViewModel = viewModel(),
    keyword: String,
) {
    // Remembered so the grid keeps its scroll position across recompositions.
    val state = rememberLazyStaggeredGridState()
    // Restarts only when keyword changes, so the view model sees each new keyword once rather than
    // on every recomposition.
    LaunchedEffect(keyword) {
        viewModel.updateKeyword(keyword);
    }
    // Items can be null placeholders while a page is still loading, which is why the item content
    // below checks for null.
    val items = viewModel.usedPager.collectAsLazyPagingItems()
    // Tapping a card navigates to "usedDetail/" plus the item id, so id 42 opens "usedDetail/42".
    PagingList(
        lazyPagingItems = items,
        emptyContent = ComposableSingletonsUsedScreen.emptyContent,
        staggeredGridColumns = StaggeredGridCells.Fixed(2),
        staggeredGridState = state,
        itemContent = { used ->
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier
                    .padding(2.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(Color.White)
                    .clickable(onClick = { used?.let { navController.navigate("usedDetail/${used.id}") } })
            ) {
                // A null placeholder still draws the white card but leaves it empty, and tapping
                // it does nothing.
                used?.let {
                    ListDetailView(
                        image = used.coverImage,
                        title = used.content,
                        avatar = used.avatar,
                        nickname = used.nickname,
                        views = used.reading
                    )
                }
            }
        },
    )

}
