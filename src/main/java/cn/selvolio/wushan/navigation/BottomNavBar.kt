/*
 * Reads the current back-stack entry as state, so the bar recomposes after every navigation, and
 * navigates with options that keep a single copy of each tab.
 */
package cn.selvolio.wushan.navigation

import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState

/**
 * 底部导航栏：主页 / 话题 / 我的，按当前路由选中
 */
@Composable
fun BottomNavBar(navController: NavHostController) {
    val backStackEntry by navController.currentBackStackEntryAsState()
    // This is null before any destination is shown, which leaves every item unselected; otherwise
    // it is matched by exact string equality with each destination's route.
    val currentRoute = backStackEntry?.destination?.route
    NavigationBar(containerColor = Color.White) {
        // Adds one item per Destination entry, in declaration order.
        Destination.entries.forEach { destination ->
            NavigationBarItem(
                selected = currentRoute == destination.route,
                onClick = {
                    navController.navigate(destination.route) {
                        // Pops back to the graph's start destination and saves the state of the
                        // popped entries, so switching tabs does not grow the back stack.
                        popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                        // Tapping the tab that is already showing does not push a second copy of
                        // it.
                        launchSingleTop = true
                        // Brings back any state saved when this tab was popped earlier.
                        restoreState = true
                    }
                },
                icon = { Icon(destination.icon, contentDescription = destination.label) },
                label = { Text(destination.label) }
            )
        }
    }
}
