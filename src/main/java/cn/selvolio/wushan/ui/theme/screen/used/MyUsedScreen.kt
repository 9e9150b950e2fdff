/*
 * Shows the current user's used-item posts as a paged, one-column staggered list, where each item
 * can be opened or deleted. The view model supplies both a paging flow and a network-result state.
 * Each new success result reloads the paged list, and deletes run in a coroutine scope owned by
 * this composable.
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

import cn.selvolio.wushan.component.ListEmpty
import cn.selvolio.wushan.component.MyPostListItem
import cn.selvolio.wushan.component.refresh.PagingList
import cn.selvolio.wushan.model.MyListItem
import cn.selvolio.wushan.model.Used
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.viewmodel.MyUsedViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun MyUsedScreen(
  navController: NavHostController,
  viewModel: MyUsedViewModel = viewModel()
) {
  // Remembered so the scroll position survives recomposition.
  val state = rememberLazyStaggeredGridState()
  val scope: CoroutineScope = rememberCoroutineScope()
  // Read through the state delegate, so the screen recomposes whenever the view model replaces the
  // result.
  val myUsed: NetworkResult<String> by viewModel.myUsedState
  val usedItems: LazyPagingItems<Used> = viewModel.myUsedPager.collectAsLazyPagingItems()

  // Loading and error results draw nothing extra; only a success changes the list.
  when (myUsed) {
    is NetworkResult.Loading -> {
    }
    is NetworkResult.Success -> {
      // Keyed on the result object, so the refresh runs once for each new success value, not on
      // every recomposition.
      LaunchedEffect(myUsed) { usedItems.refresh() }
    }
    is NetworkResult.Error -> {
    }
  }

  // The layout is a single column because of Fixed(1), and the shared empty lambda is passed in
  // for when the list has no items.
  PagingList(
    lazyPagingItems = usedItems,
    itemContent = { used ->
      Column(
        modifier = Modifier
          .padding(2.dp)
          .clip(RoundedCornerShape(2.dp))
          .background(Color.White)
          .clickable {
            // A null item, such as a paging placeholder, ignores clicks. Otherwise the id goes
            // into the route, so id 42 opens usedDetail/42.
            used?.let { navController.navigate("usedDetail/${it.id}") }
          },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
      ) {
        used?.let {
          MyPostListItem(
            item = MyListItem(content = it.content, url = it.coverImage),
            onDelete = {
              // 删除逻辑
              scope.launch {
                // The scope is remembered by this composable, so the delete is cancelled if the
                // screen leaves composition before it finishes.
                viewModel.deleteMyUsed(id = it.id)
              }
            }
          )
        }
      }
    },
    staggeredGridState = state,
    emptyContent = ComposableSingletonsMyUsedScreen.emptyContent,
    staggeredGridColumns = StaggeredGridCells.Fixed(1)
  )
}
