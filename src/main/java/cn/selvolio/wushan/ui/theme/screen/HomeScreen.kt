/*
 * Builds the home screen: a white row with a search-box look that opens the search route when
 * tapped, a tab bar whose page index picks one of six listing screens, a privacy policy dialog,
 * and a floating button that opens the add route. HomeScreen keeps the dialog's visibility in
 * remembered state. That state is reset from TokenManager.getPrivacy on every recomposition and is
 * cleared by the dialog's callbacks. SearchBox only draws an icon and hint text, while the tap
 * handling sits on the Row that wraps it in HomeScreen.
 */
package cn.selvolio.wushan.ui.theme.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import cn.selvolio.wushan.R
import cn.selvolio.wushan.component.PrivacyPolicyDialog
import cn.selvolio.wushan.component.tab.HomeTopTabBar
import cn.selvolio.wushan.component.tab.TabItem
import cn.selvolio.wushan.navigation.Destination
import cn.selvolio.wushan.ui.theme.GRAY2
import cn.selvolio.wushan.ui.theme.THEME
import cn.selvolio.wushan.ui.theme.screen.activities.ActivitiesScreen
import cn.selvolio.wushan.ui.theme.screen.agriculture.AgricultureScreen
import cn.selvolio.wushan.ui.theme.screen.homeservice.HomeServiceScreen
import cn.selvolio.wushan.ui.theme.screen.hotline.HotlineScreen
import cn.selvolio.wushan.ui.theme.screen.house.HouseScreen
import cn.selvolio.wushan.ui.theme.screen.used.UsedScreen
import cn.selvolio.wushan.utils.TokenManager

@Composable
fun HomeScreen(navController: NavHostController) {
    val privacyDialogVisible = remember { mutableStateOf(true) }
    val context = LocalContext.current
    // This runs on every recomposition and overwrites whatever the dialog callbacks set. The
    // dialog therefore shows whenever the stored flag reads true at that moment, and "== true"
    // makes a null result count as hidden.
    privacyDialogVisible.value = TokenManager.getPrivacy(context)== true

    // remember keeps one list instance across recompositions, and the page branches below are
    // numbered 0 to 5, matching the six entries here.
    val tabs = remember {
        listOf<TabItem>(
            TabItem("房屋租售"),
            TabItem("二手闲置"),
            TabItem("同城"),
            TabItem("图文"),
            TabItem("农产品"),
            TabItem("便民电话"),
        )
    }
    // The Box lets the Column fill the whole screen while the button below is aligned to its
    // bottom-end corner. Because Box draws later children on top, the button sits above the tab
    // pages.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {

        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.GRAY2),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            //搜索框
            Row(
                modifier = Modifier
                    .background(Color.White)
                    .fillMaxWidth()
                    .clickable {
                        // The click modifier comes before padding, so a tap anywhere in the white
                        // row, including its 16.dp side padding, navigates.
                        navController.navigate(Destination.SearchScreen.route)
                    }
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // SearchBox has no click handling of its own and relies on the enclosing Row for
                // it.
                SearchBox(hint = "幸福武山")
            }
            //导航tab布局
            HomeTopTabBar(
                tabs,
                Modifier.fillMaxSize(),
            ) { page ->
                when (page) {
                    // Every page receives the same navController and an empty keyword.
                    0 -> HouseScreen(
                        navController = navController,
                        keyword = ""
                    )

                    1 -> UsedScreen(
                        navController = navController,
                        keyword = ""
                    )

                    2 -> HomeServiceScreen(
                        navController = navController,
                        keyword = ""
                    )

                    3 -> ActivitiesScreen(
                        navController = navController,
                        keyword = ""
                    )
                    4 -> AgricultureScreen(
                        navController = navController,
                        keyword = ""
                    )

                    5 -> HotlineScreen(
                        navController = navController,
                        keyword = ""
                    )

                    else -> {
                        // Any page index outside 0 to 5 renders an empty Box instead of failing.
                        Box {}
                    }
                }
            }
            //  隐私政策
            if (privacyDialogVisible.value) {
                // The privacy and agreement callbacks hide the dialog before navigating, and
                // onDismiss only hides it. onAgree leaves the visible state untouched and only
                // stores false through TokenManager.savePrivacy, which the read above picks up on
                // the next recomposition.
                PrivacyPolicyDialog(onPrivacyClick = {
                    privacyDialogVisible.value = false
                    navController.navigate(Destination.PrivacyScreen.route)
                }, onAgreementClick = {
                    privacyDialogVisible.value = false
                    navController.navigate(Destination.AgreementScreen.route)
                }, onDismiss = {
                    privacyDialogVisible.value = false
                }, onAgree = {
                   TokenManager.savePrivacy(context,false)
                })
            }
        }

        // The button is inset 16.dp from the bottom-end corner, and the 56.dp size is clipped to a
        // circle.
        FloatingActionButton(
            onClick = {
                navController.navigate(Destination.Add.route)
            },
            Modifier
                .align(Alignment.BottomEnd)
                .padding(16.dp)
                .size(56.dp)
                .clip(CircleShape),
            containerColor = Color.THEME,
            contentColor = Color.White,
        ) {
            // painterResource loads the add drawable from resources within composition.
            val painter = painterResource(id = R.drawable.add)
            Icon(painter = painter, contentDescription = "添加")
        }
    }

}

// 仿搜索框
@Composable
fun SearchBox(hint: String, modifier: Modifier = Modifier) {
    // A 28.dp corner radius is more than half of the fixed 30.dp height, so Compose scales the
    // corners down and the border forms a full pill. The white backgrounds are not clipped to that
    // shape, so they stay rectangular.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(30.dp)
            .background(Color.White)
            .border(1.dp, Color.GRAY2, shape = RoundedCornerShape(28.dp))
            .background(Color.White)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon and hint share the 0xFF9E9E9E grey, and Arrangement.Center groups them in the
        // middle of the row.
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = "搜索图标",
            modifier = Modifier.size(15.dp),
            tint = Color(0xFF9E9E9E)
        )
        // This leaves only a 1.dp gap between the icon and the hint.
        Spacer(modifier = Modifier.width(1.dp))
        // A hint longer than the row stays on one line and ends in an ellipsis.
        Text(
            text = hint,
            color = Color(0xFF9E9E9E),
            style = MaterialTheme.typography.bodyMedium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}
