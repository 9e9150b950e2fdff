/*
 * Shows one topic group as a screen: a white header with a back arrow and the group name sits
 * above TopicScreen's list, and a floating button opens the publishing route for the same group
 * id. The screen keeps no state of its own and hands its view model, navigation controller and id
 * down to TopicScreen.
 */
package cn.selvolio.wushan.ui.theme.screen.topic

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBackIosNew
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import cn.selvolio.wushan.ui.theme.THEME
import cn.selvolio.wushan.viewmodel.TopicViewModel

/**
 * 帖子每个分组页面
 */
@Composable
fun TopicHomeScreen(navController: NavHostController, id: Long, groupName: String) {
    // viewModel() returns the instance held by the current ViewModelStoreOwner, so recompositions
    // reuse one TopicViewModel rather than creating a new one.
    val viewModel: TopicViewModel = viewModel()
    // The Box stacks the column and the button, so the button floats over the list instead of
    // taking space in the layout.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            //头部bar
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White)
                    .padding(horizontal = 10.dp)
                    .height(40.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Tapping the arrow pops the back stack. If nothing is left to pop, popBackStack
                // returns false and the screen stays.
                Icon(
                    Icons.Filled.ArrowBackIosNew,
                    contentDescription = "返回",
                    modifier = Modifier.clickable { navController.popBackStack() }
                )
                Text(groupName)
                // This empty 24dp box matches the arrow icon's default size, so SpaceBetween keeps
                // the group name centred.
                Box(modifier = Modifier.size(24.dp))
            }
            TopicScreen(viewModel, navController, id, 0)
        }

        // The route is built from the group id. For example, id 7 gives "pubTopicScreen/7".
        // Clipping after size makes the button a 56dp circle.
        FloatingActionButton(
            onClick = { navController.navigate("pubTopicScreen/$id") },
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(16.dp)
                .size(56.dp)
                .clip(CircleShape),
            containerColor = Color.THEME,
            contentColor = Color.White
        ) {
            Icon(Icons.Filled.Add, contentDescription = "发布")
        }
    }

}
