/*
 * Shows a keyword-filtered, paged list of agriculture posts as a two-column staggered grid, and
 * opens a post's detail route when it is tapped. The keyword is pushed into the view model, whose
 * pager supplies the items that are collected here and rendered by PagingList.
 */
package cn.selvolio.wushan.ui.theme.screen.agriculture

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
import cn.selvolio.wushan.component.refresh.PagingList
import cn.selvolio.wushan.viewmodel.AgricultureViewModel

@Composable
fun AgricultureScreen(
    viewModel: AgricultureViewModel = viewModel(),
    navController: NavHostController,
    keyword: String
) {
    // Remembered so the scroll position survives recomposition.
    val gridState = rememberLazyStaggeredGridState()
    // Keyed on keyword, so updateKeyword runs on first composition and again only when the keyword
    // changes, not on every recomposition.
    LaunchedEffect(keyword) {
        viewModel.updateKeyword(keyword)
    }

    val agricultureForum = viewModel.agriculturePager.collectAsLazyPagingItems()
    // A tapped card navigates to agricultureDetail/<id>, so a post with id 42 opens
    // agricultureDetail/42.
    PagingList(
        lazyPagingItems = agricultureForum,
        staggeredGridState = gridState,
        staggeredGridColumns = StaggeredGridCells.Fixed(2),
        emptyContent = ComposableSingletonsAgricultureScreenKt.emptyContent,
        itemContent = { item ->
            Column(
                modifier = Modifier
                    .padding(2.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(Color.White)
                    .clickable(onClick = {item?.let { navController.navigate("agricultureDetail/${it.id}") } })
            ) {
                // A null item still gets a white padded cell, but that cell shows no content and
                // ignores clicks.
                item?.let {
                    ListDetailView(
                        image = it.coverImage,
                        title = it.detail,
                        avatar = it.avatar,
                        nickname = it.nickname,
                        views = it.reading,
                    )
                }
            }
        },
    )
}
