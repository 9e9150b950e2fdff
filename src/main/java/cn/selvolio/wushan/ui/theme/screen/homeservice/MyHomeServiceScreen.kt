/*
 * Shows the current user's home-service posts as a single-column paged list, and tapping a card
 * opens that post's detail route. The view model supplies a paging flow, collected here into
 * LazyPagingItems, and a NetworkResult state. Each time that state changes to a new Success value,
 * the paged list reloads. Loading and Error states add nothing to the screen, and
 * ListLoadingIndicator is shown while the list has no items.
 */
package cn.selvolio.wushan.ui.theme.screen.homeservice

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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import cn.selvolio.wushan.component.MyPostListItem
import cn.selvolio.wushan.component.refresh.PagingList
import cn.selvolio.wushan.model.HomeService
import cn.selvolio.wushan.model.MyListItem
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.viewmodel.MyHomeServiceViewModel
import kotlinx.coroutines.launch

//获取我的酒店托管的screen
@Composable
fun MyHomeServiceScreen(
    navController: NavHostController,
    viewModel: MyHomeServiceViewModel = viewModel()
) {
    // Remembered so the grid's scroll position survives recompositions.
    val state = rememberLazyStaggeredGridState()
    // Tied to this composition, so coroutines started from it are cancelled once the screen leaves
    // composition.
    val scope = rememberCoroutineScope()
    // A delegated read of Compose state, so the whole screen recomposes whenever the view model
    // replaces this result.
    val myHomeServiceState by viewModel.myHomeServiceState
    val lazyPagingItems: LazyPagingItems<HomeService> =
        viewModel.myHomeServicePager.collectAsLazyPagingItems()  //获取有ui变化的数据
    when (myHomeServiceState) {
        is NetworkResult.Loading -> {

        }

        is NetworkResult.Success -> {
            // Keyed on the result value, so recomposing with the same Success does not refresh
            // again; only a new, unequal value restarts the effect.
            LaunchedEffect(myHomeServiceState) { lazyPagingItems.refresh() } // 刷新数据
        }


        is NetworkResult.Error -> {

        }
    }
    PagingList(
        lazyPagingItems = lazyPagingItems,
        staggeredGridColumns = StaggeredGridCells.Fixed(1),
        emptyContent = { ListLoadingIndicator() },
        staggeredGridState = state,
        itemContent = {
            Column(
                modifier = Modifier
                    .padding(2.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(color = Color.White)
                    .clickable {  //点击事件,需要跳转
                        // Items can be null placeholders, and tapping one does nothing; an id of 7
                        // navigates to "homeserviceDetail/7".
                        it?.let { item ->
                            navController.navigate("homeserviceDetail/${item.id}")
                        }
                    },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // A null placeholder renders as an empty white card.
                it?.let { item ->
                    MyPostListItem(
                        item = MyListItem(
                            item.textContent,
                            item.coverImage
                        ),
                        onDelete = {
                            scope.launch {
                                // Runs in the screen's scope, so the delete is cancelled if the
                                // screen is disposed before it finishes.
                                viewModel.deleteMyHomeService(item.id)
                            }
                        },
                    )
                }
            }
        }
    )
}
