/*
 * Shows the user's own agriculture posts as a paged, single-column staggered list, where each card
 * opens a detail route and offers a delete action. The view model supplies both the pager and a
 * network-state value. Each new Success value triggers a refresh of the paging items, so the list
 * reloads after whatever produced that result.
 */
package cn.selvolio.wushan.ui.theme.screen.agriculture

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
import cn.selvolio.wushan.model.MyListItem
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.viewmodel.MyAgricultureViewModel
import kotlinx.coroutines.launch

@Composable
fun MyAgricultureScreen(
    viewModel: MyAgricultureViewModel = viewModel(),
    navController: NavHostController
) {
    val listState = rememberLazyStaggeredGridState()
    val ioScope = rememberCoroutineScope()
    val myAgricultureState = viewModel.myAgricultureState.value
    val agricultures = viewModel.myAgriculturePager.collectAsLazyPagingItems()
    when (myAgricultureState) {
        is NetworkResult.Loading -> {
        }

        is NetworkResult.Success -> {
            // Keyed on the Success instance, so the refresh runs once per distinct result, not on
            // every recomposition with the same value.
            LaunchedEffect(myAgricultureState) { agricultures.refresh() }
        }

        is NetworkResult.Error -> {
        }

    }
    PagingList(
        lazyPagingItems = agricultures,
        emptyContent = ComposableSingletonsMyAgricultureScreenKt.emptyContent,
        itemContent = {
            Column(
                modifier = Modifier
                    .padding(2.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(Color.White)
                    .clickable {
                        // Paging yields null for items not loaded yet, so a tap on such a
                        // placeholder card does nothing.
                        if (it != null) {
                            // The route is built from the item id: an id of 42 navigates to
                            // "agricultureDetail/42".
                            navController.navigate("agricultureDetail/${it.id}")
                        }
                    },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // A null placeholder leaves the card empty; it is still padded and white.
                it?.let { article ->
                    MyPostListItem(item =
                    MyListItem(
                        content = article.detail,
                        url = article.coverImage
                    ), onDelete = {
                        ioScope.launch {
                            // This runs in the composition-bound scope, so leaving the screen
                            // cancels a pending delete.
                            viewModel.deleteMyAgriculture(article.id)
                        }
                    })
                }
            }
        },
        staggeredGridColumns = StaggeredGridCells.Fixed(1),
        staggeredGridState = listState
    )
}
