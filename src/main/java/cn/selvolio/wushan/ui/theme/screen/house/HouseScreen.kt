/*
 * Shows a paged house list in a two-column staggered grid, filtered by the keyword passed in. The
 * keyword is pushed into the view model, and the view model's pager feeds the list. Tapping a card
 * opens that house's detail route.
 */
package cn.selvolio.wushan.ui.theme.screen.house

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
import cn.selvolio.wushan.model.House
import cn.selvolio.wushan.viewmodel.HouseViewModel

@Composable
fun HouseScreen(
    viewModel: HouseViewModel = viewModel(),
    navController: NavHostController,
    keyword: String
) {
    // Remembered so the grid keeps its scroll position across recompositions.
    val state = rememberLazyStaggeredGridState()
    // Keyed on keyword, so updateKeyword runs on first composition and again only when the keyword
    // changes, not on every recomposition.
    LaunchedEffect(key1 = keyword) {
        viewModel.updateKeyword(keyword)
    }
    // Paging items can be null while their page is still loading, hence the null checks below.
    val houses = viewModel.housePager.collectAsLazyPagingItems()
    PagingList(
        lazyPagingItems = houses,
        emptyContent = ComposableSingletonsHouseScreen.emptyContent,
        itemContent = { house: House? ->
            Column(
                modifier = Modifier
                    .padding(2.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(Color.White)
                    .clickable {
                        // A tap on a not-yet-loaded item does nothing; otherwise, for example, id
                        // 42 navigates to "houseDetail/42".
                        house?.run {
                            navController.navigate("houseDetail/${this.id}")
                        }

                    },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // A null item still draws the padded white card, but with nothing inside it.
                house?.run {
					ListDetailView(
                        image = this.coverImage,
                        title = this.detail,
                        avatar = this.avatar,
                        nickname = this.nickname,
                        views = this.reading
                    )

                }
            }
        },
        staggeredGridColumns = StaggeredGridCells.Fixed(2),
        staggeredGridState = state
    )

}
