/*
 * Shows the activities feed as a two-column staggered grid of paged items, and tapping an item
 * navigates to its detail route by id. The keyword parameter is pushed into the view model, whose
 * pager supplies the items.
 */
package cn.selvolio.wushan.ui.theme.screen.activities

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import cn.selvolio.wushan.viewmodel.ActivitiesViewModel

@Composable
fun ActivitiesScreen(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    keyword: String = "",
    viewModel: ActivitiesViewModel = viewModel()
) {
    // The grid scroll state is remembered here and handed to PagingList, so the scroll position
    // survives recomposition.
    val gridState = rememberLazyStaggeredGridState()
    // Runs on first composition and again only when keyword changes, so the view model also
    // receives the initial empty keyword.
    LaunchedEffect(keyword) {
        viewModel.updateKeyword(keyword)
    }
    // itemContent receives a nullable item from these paged items, which is why both the click
    // handler and the cell content check for null.
    val activities = viewModel.activitiesPager.collectAsLazyPagingItems()
    PagingList(
        modifier = modifier,
        lazyPagingItems = activities,
        emptyContent = { ListEmpty() },
        itemContent = { item ->
            Column(
                modifier = Modifier
                    .padding(2.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(Color.White)
                    .clickable { item?.let { navController.navigate("activitiesDetail/${it.id}") } }
            ) {
                // A null item leaves the padded white cell empty, and tapping it navigates
                // nowhere.
                item?.let {
                    ListDetailView(it.coverImage, it.title, it.avatar, it.nickname, it.reading)
                }
            }
        },
        staggeredGridColumns = StaggeredGridCells.Fixed(2),
        staggeredGridState = gridState
    )
}
