/*
 * Shows home-service posts as paged cards in a two-column staggered grid and opens a detail route
 * when a card is tapped. The keyword is handed to the view model from an effect, and the view
 * model's pager is collected into lazy paging items that PagingList draws, with ListEmpty shown
 * when there are none.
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.paging.compose.collectAsLazyPagingItems
import cn.selvolio.wushan.component.ListDetailView
import cn.selvolio.wushan.component.ListEmpty
import cn.selvolio.wushan.component.refresh.PagingList
import cn.selvolio.wushan.viewmodel.HomeServiceViewModel

@Composable
fun HomeServiceScreen(
    navController: NavHostController,
    viewModel: HomeServiceViewModel = viewModel(),
    keyword: String
) {
    // Keeps the scroll position across recompositions and hands it to PagingList so the grid keeps
    // its offset.
    val state = rememberLazyStaggeredGridState()
    // Restarts only when the keyword changes, so the view model gets each new search term once
    // rather than on every recomposition.
    LaunchedEffect(keyword) {
        viewModel.updateKeyword(keyword)
    }
    val postItems = viewModel.homeServicePager.collectAsLazyPagingItems()
    PagingList(
        lazyPagingItems = postItems, emptyContent = { ListEmpty() }, staggeredGridColumns = StaggeredGridCells.Fixed(2), staggeredGridState = state, itemContent = { it ->
            Column(
                modifier = Modifier
                    .padding(2.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(Color.White)
                    .clickable {
                        // Paging can supply null placeholders for items not yet loaded; tapping
                        // one does nothing rather than navigating without an id.
                        if (it != null) {
                            navController.navigate("homeserviceDetail/${it.id}")
                        }
                    },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // A null item leaves the card as an empty white column.
                it?.let { service ->
                    ListDetailView(
                        image = service.coverImage,
                        title = service.textContent,
                        avatar = service.avatar,
                        nickname = service.nickname,
                        views = service.reading,
                    )
                }
            }
        }
    )
}
