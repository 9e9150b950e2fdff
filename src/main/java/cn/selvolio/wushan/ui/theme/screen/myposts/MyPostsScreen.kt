/*
 * Shows the user's own posts in five tabs under a top bar with a back arrow. HomeTopTabBar draws
 * the tab titles and calls the content lambda with the current page index, which picks the
 * matching list screen; each screen gets the same NavHostController. Page indexes must match the
 * order of the tabs list, and an index outside 0 to 4 draws an empty Box.
 */
package cn.selvolio.wushan.ui.theme.screen.myposts

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import cn.selvolio.wushan.ui.theme.screen.activities.MyActivitiesScreen
import cn.selvolio.wushan.ui.theme.screen.agriculture.MyAgricultureScreen
import cn.selvolio.wushan.ui.theme.screen.homeservice.MyHomeServiceScreen
import cn.selvolio.wushan.ui.theme.screen.house.MyHouseScreen
import cn.selvolio.wushan.ui.theme.screen.used.MyUsedScreen

// 我的发布：各类自己发布的内容，每页可删除
@Composable
fun MyPostsScreen(navController: NavHostController) {
    // remember keeps one list instance across recompositions, so the tab bar is not handed a new
    // list on each pass.
    val tabs = remember {
        listOf(TabItem("房屋租售"), TabItem("二手闲置"), TabItem("图文"), TabItem("同城"), TabItem("农产品"))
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
            Image(Icons.Default.ArrowBackIosNew, "返回", Modifier.clickable { navController.popBackStack() })
            Text("我的发布")
            // Invisible placeholder that balances the back arrow so the title stays centred.
            Text("设置", modifier = Modifier.alpha(0f))
        }
    }) { paddingValues ->
        HomeTopTabBar(tabs, Modifier.padding(paddingValues).fillMaxSize()) { page ->
            when (page) {
                // The branch order mirrors the tabs list; a new tab needs both a TabItem and a
                // branch at the same index.
                0 -> MyHouseScreen(navController = navController)
                1 -> MyUsedScreen(navController)
                2 -> MyActivitiesScreen(navController = navController)
                3 -> MyHomeServiceScreen(navController)
                4 -> MyAgricultureScreen(navController = navController)
                else -> Box {}
            }
        }
    }
}
