/*
 * Shows the user's houses as a paged, single-column staggered list, with tap-to-open and a delete
 * action on each entry. The view model supplies two things: a network-result state and a pager.
 * When the state turns into a new Success value, the paging list is reloaded. Taps navigate by
 * item id, and deletes call the view model from a coroutine.
 */
package cn.selvolio.wushan.ui.theme.screen.house

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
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
import cn.selvolio.wushan.model.MyListItem
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.viewmodel.MyHouseViewModel
import kotlinx.coroutines.launch

@Composable
fun MyHouseScreen(viewModel: MyHouseViewModel = viewModel(), navController: NavHostController) {
    // The grid state survives recomposition, so the scroll position is kept while the paging data
    // updates.
    val state = rememberLazyStaggeredGridState()
    val scope = rememberCoroutineScope()

    // Reading value inside composition subscribes this screen to the state, so a new result
    // triggers recomposition.
    val myHouseState = viewModel.myHouseState.value
    val lazyPagingItems = viewModel.myHousePager.collectAsLazyPagingItems()
    when (myHouseState) {
        is NetworkResult.Loading -> {}
        is NetworkResult.Success -> {
            // Keyed on the result object, so refresh runs once per distinct Success value and not
            // on every recomposition. Loading and Error leave the current list untouched.
            LaunchedEffect(myHouseState) { lazyPagingItems.refresh() }

        }

        is NetworkResult.Error -> {}
    }


    PagingList(
        lazyPagingItems = lazyPagingItems,
        emptyContent = ComposableSingletonsMyHouseScreen.emptyContent,
        itemContent = { item ->
            Column(
                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
                modifier = Modifier
                    .padding(2.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(Color.White)
                    .clickable {
                        // Null items are ignored, so tapping an unloaded slot does nothing.
                        item?.let {
                            // An id of 7 produces the route "houseDetail/7".
                            navController.navigate("houseDetail/${it.id}")
                        }
                    }
            ) {
                item?.let {
                    MyPostListItem(
                        item = MyListItem(item.detail, item.coverImage),

                        ) {
                        // The deletion runs in a scope bound to this composition, so it is
                        // cancelled if the screen leaves composition.
                        scope.launch {
                            viewModel.deleteMyHouse(item.id)
                        }
                    }
                }
            }
        }, staggeredGridState = state, staggeredGridColumns = StaggeredGridCells.Fixed(1)
    )


}
