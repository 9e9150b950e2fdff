/*
 * Shows the user's own activities as a one-column paged list. Tapping an entry opens its detail
 * screen, and each entry can be deleted. The screen reads the view model's result state and its
 * pager. When the state is a Success, an effect refreshes the paged items so the list reloads.
 * Loading and Error leave the screen as it is.
 */
package cn.selvolio.wushan.ui.theme.screen.activities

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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.paging.compose.collectAsLazyPagingItems
import cn.selvolio.wushan.component.MyPostListItem
import cn.selvolio.wushan.component.refresh.PagingList
import cn.selvolio.wushan.model.Activities
import cn.selvolio.wushan.model.MyListItem
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.viewmodel.MyActivitiesViewModel
import kotlinx.coroutines.launch

@Composable
fun MyActivitiesScreen(
    viewModel: MyActivitiesViewModel = viewModel(),
    navController: NavHostController
) {
    val gridState = rememberLazyStaggeredGridState()
    val scope = rememberCoroutineScope()
    // Read during composition, so the when below sees the current result on each recomposition.
    val myActivitiesState = viewModel.myActivitiesState.value
    // Collects the pager into LazyPagingItems, which PagingList renders and which refresh()
    // reloads.
    val myActivitiesListState = viewModel.myActivitiesPager.collectAsLazyPagingItems()

    // Only Success does anything here. The effect is keyed on the result, so refresh() runs again
    // only when the result value changes, not on every recomposition.
    when (myActivitiesState) {
        is NetworkResult.Loading -> {
        }

        is NetworkResult.Success -> {
            // 刷新发布列表 item
            LaunchedEffect(myActivitiesState) { myActivitiesListState.refresh() }
        }

        is NetworkResult.Error -> {
        }
    }
    // The empty emptyContent shows nothing when there are no items, and Fixed(1) gives the
    // staggered grid a single column.
    PagingList(
        lazyPagingItems = myActivitiesListState,
        emptyContent = {},
        itemContent = { item: Activities? ->
            Column(
                modifier = Modifier
                    .padding(2.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(Color.White)
                    .clickable {
                        // A null item, such as a placeholder, ignores taps.
                        item?.let {
                            // An id of 42 navigates to "activitiesDetail/42".
                            navController.navigate("activitiesDetail/${it.id}")
                        }
                    },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // 确保 item 不为 null
                if (item != null) {
                    // Adapts the activity to MyListItem, with its content as text and its cover
                    // image as the url.
                    MyPostListItem(
                        item = MyListItem(
                            content = item.content,
                            url = item.coverImage
                        ),
                        onDelete = {
                            scope.launch {
                                // This runs on the composition's scope, so it is cancelled if the
                                // screen leaves composition.
                                viewModel.deleteMyActivities(item.id)
                            }
                        }
                    )
                }
            }
        },
        staggeredGridColumns = StaggeredGridCells.Fixed(1),
        staggeredGridState = gridState
    )
}
