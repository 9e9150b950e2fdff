/*
 * Shows a scrollable row of tabs above a horizontal pager, and both read and drive one PagerState,
 * so the pager's current page is the selected tab. A tab tap launches a jump to that page and
 * reports the index to the caller. A swipe in the pager changes currentPage, which re-renders the
 * selection and indicator. HomeTabItem draws each tab's title and optional count badge.
 * HomeTabIndicator draws a bar sized and placed from the tab position of the current page.
 */
package cn.selvolio.wushan.component.tab

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Badge
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabPosition
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.SecondaryScrollableTabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * The default state gets its page count from a lambda that reads tabs.size, so the count follows
 * the list. A state passed in by the caller supplies its own count, which should match tabs.
 */
@Composable
fun HomeTopTabBar(
    tabs: List<TabItem>,
    modifier: Modifier = Modifier,
    pagerState: PagerState = rememberPagerState { tabs.size },
    onTabSelected: (Int) -> Unit = {},
    content: @Composable (page: Int) -> Unit,
) {
    // This scope is tied to this composition, so a page jump still running is cancelled when the
    // bar leaves the screen.
    val coroutineScope = rememberCoroutineScope()

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {

            // weight(1f) gives the tab row all width left in the Row, and the top padding sits
            // inside the white background.
            SecondaryScrollableTabRow(
                selectedTabIndex = pagerState.currentPage,
                modifier = Modifier
                    .background(Color.White)
                    .weight(1f)
                    .padding(top = 5.dp),
                containerColor = MaterialTheme.colorScheme.background,
                edgePadding = 0.dp,
                indicator = {
                    TabRowDefaults.SecondaryIndicator(modifier = Modifier.tabIndicatorOffset(pagerState.currentPage, matchContentSize = true))
                },
                divider = {},
                minTabWidth = 70.dp,
            ) {
                // The list index is used as the pager page, so tabs must be in the same order as
                // the pages content draws.
                tabs.forEachIndexed { index, tab ->
                    val isSelected = pagerState.currentPage == index
                    Tab(
                        selected = isSelected,
                        onClick = {
                            coroutineScope.launch {
                                // scrollToPage jumps with no animation. Because launch returns at
                                // once, onTabSelected runs before the jump has finished.
                                pagerState.scrollToPage(index)
                            }
                            onTabSelected(index)
                        },
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp)
                    ) {
                        HomeTabItem(tab, isSelected)
                    }
                }
            }
        }

        // Swiping here updates pagerState.currentPage, which recomposes the tab row above with the
        // new selection.
        HorizontalPager(
            state = pagerState,
        ) { page ->
            content(page)
        }

    }
}

@Composable
private fun HomeTabItem(
    tab: TabItem,
    isSelected: Boolean
) {
    Box(
        modifier = Modifier,
        contentAlignment = Alignment.Center
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // Kotlin's uppercase() does not depend on the locale. A long title is cut to one line
            // with an ellipsis.
            Text(
                text = tab.title.uppercase(),
                style = MaterialTheme.typography.labelLarge.copy(
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                    letterSpacing = 0.5.sp
                ),
                color = if (isSelected)
                    MaterialTheme.colorScheme.primary
                else
                    MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // A badge appears only for a positive count, so zero or a negative count shows no
            // badge.
            if (tab.badgeCount > 0) {
                Badge(
                    containerColor = MaterialTheme.colorScheme.error,
                    contentColor = MaterialTheme.colorScheme.onError
                ) {
                    Text(
                        text = tab.badgeCount.toString(),
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        }
    }
}

@Composable
private fun HomeTabIndicator(
    tabPositions: List<TabPosition>,
    pagerState: PagerState,
) {
    val currentTabOffsetIndex = pagerState.currentPage

    // The remembered value is rebuilt when currentPage changes. tabPositions must hold an entry
    // for the current page, or the lookup throws.
    val indicatorPosition by remember(currentTabOffsetIndex) {
        derivedStateOf {
            tabPositions[pagerState.currentPage]
        }
    }

    // For example, a tab at left 80dp with width 70dp gives a 2dp-high bar from 80dp to 150dp,
    // aligned to the bottom.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentSize(Alignment.BottomStart, false) // 这将使指示器靠左。
            .offset(x = indicatorPosition.left)
            .width(indicatorPosition.width)
            .height(2.dp)
            .background(
                color = MaterialTheme.colorScheme.primary,
                shape = MaterialTheme.shapes.small
            )
    )
}
