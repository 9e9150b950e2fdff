/*
 * Builds a screen with a top bar and a four-tab bar whose pages are the house, activities, used
 * and home-service listing screens. The tab labels sit in a remembered list handed to
 * HomeTopTabBar, which calls back with a page index. That index picks the listing screen, so the
 * label order and the when branches must stay aligned. The same navigation controller is passed to
 * the back arrow and to every listing screen.
 */
package cn.selvolio.wushan.ui.theme.screen.user

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBackIosNew
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import cn.selvolio.wushan.component.tab.HomeTopTabBar
import cn.selvolio.wushan.component.tab.TabItem
import cn.selvolio.wushan.ui.theme.screen.activities.ActivitiesScreen
import cn.selvolio.wushan.ui.theme.screen.homeservice.HomeServiceScreen
import cn.selvolio.wushan.ui.theme.screen.house.HouseScreen
import cn.selvolio.wushan.ui.theme.screen.used.UsedScreen

@Composable
fun PublishScreen(navController: NavHostController) {
    // remember keeps one list across recompositions, so HomeTopTabBar gets the same list instead
    // of a new one on each recomposition.
    val list = remember {
        listOf(TabItem("租房"), TabItem("活动"), TabItem("二手"), TabItem("家政"))
    }
    Scaffold(topBar = {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(start = 10.dp, end = 10.dp)
                .height(40.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                imageVector = Icons.Default.ArrowBackIosNew, contentDescription = "返回",
                modifier = Modifier.clickable {
                    // Pops the current destination off the back stack, returning to whichever
                    // screen opened this one.
                    navController.popBackStack()

                }
            )
            Text("我的发布")
            // invisible placeholder that keeps the title centered
            Text(
                "设置",
                modifier = Modifier.alpha(0f)
            )
        }
    }) { paddingValues ->
        Box(
            modifier = Modifier
                .padding(paddingValues)
                .fillMaxSize(),
            contentAlignment = Alignment.BottomEnd
        ) {
            // The index maps by position to the list above: tab 0 shows HouseScreen, 1
            // ActivitiesScreen, 2 UsedScreen and 3 HomeServiceScreen, and any other index renders
            // an empty Box.
            HomeTopTabBar(list, modifier = Modifier.fillMaxSize()) { page ->
                when (page) {
                    // Every listing screen gets the same controller and an empty keyword.
                    0 -> HouseScreen(navController = navController, keyword = "")
                    1 -> ActivitiesScreen(navController = navController, keyword = "")
                    2 -> UsedScreen(navController, keyword = "")
                    3 -> HomeServiceScreen(navController, keyword = "")
                    else -> Box {}
                }
            }

        }

    }
}
