/*
 * Hosts the app's single navigation graph inside a Material 3 Scaffold and decides when the bottom
 * navigation bar is drawn. MainScreen creates one NavController and observes its current back
 * stack entry as Compose state, so every change of screen recomposes it with a new route string.
 * That route is checked against a fixed set of destinations to show or hide BottomNavBar, which
 * drives the same controller. NavHost renders the matching screen beneath the bar, inset by the
 * Scaffold's padding. Every screen gets the shared navController, and screens with arguments get
 * them read from the back stack entry, typed, and in some cases URL-decoded before being passed
 * on.
 */
package cn.selvolio.wushan.ui.theme.screen

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import cn.selvolio.wushan.navigation.BottomNavBar
import cn.selvolio.wushan.navigation.Destination
import cn.selvolio.wushan.ui.theme.screen.activities.ActivitiesDetailScreen
import cn.selvolio.wushan.ui.theme.screen.activities.ActivitiesScreen
import cn.selvolio.wushan.ui.theme.screen.activities.PubActivitiesScreen
import cn.selvolio.wushan.ui.theme.screen.agriculture.AgricultureDetailScreen
import cn.selvolio.wushan.ui.theme.screen.agriculture.PubAgricultureScreen
import cn.selvolio.wushan.ui.theme.screen.group.GroupScreen
import cn.selvolio.wushan.ui.theme.screen.homeservice.HomeServiceDetailScreen
import cn.selvolio.wushan.ui.theme.screen.homeservice.PubHomeServiceScreen
import cn.selvolio.wushan.ui.theme.screen.homeservice.Text2ImageGenerateScreen
import cn.selvolio.wushan.ui.theme.screen.homeservice.Text2ImageScreen
import cn.selvolio.wushan.ui.theme.screen.homeservice.Text2ImageSelectionScreen
import cn.selvolio.wushan.ui.theme.screen.house.HouseDetailScreen
import cn.selvolio.wushan.ui.theme.screen.house.PubHouseScreen
import cn.selvolio.wushan.ui.theme.screen.job.JobDetailScreen
import cn.selvolio.wushan.ui.theme.screen.job.PubJobScreen
import cn.selvolio.wushan.ui.theme.screen.login.LoginUIScreen
import cn.selvolio.wushan.ui.theme.screen.login.PasswordLoginScreen
import cn.selvolio.wushan.ui.theme.screen.login.PhoneLoginScreen
import cn.selvolio.wushan.ui.theme.screen.login.SendSmsScreen
import cn.selvolio.wushan.ui.theme.screen.message.TopicMessageScreen
import cn.selvolio.wushan.ui.theme.screen.myposts.MyPostsScreen
import cn.selvolio.wushan.ui.theme.screen.privacy.AgreementScreen
import cn.selvolio.wushan.ui.theme.screen.privacy.PrivacyScreen
import cn.selvolio.wushan.ui.theme.screen.topic.MyTopicScreen
import cn.selvolio.wushan.ui.theme.screen.topic.PubTopicScreen
import cn.selvolio.wushan.ui.theme.screen.topic.TopicDetailScreen
import cn.selvolio.wushan.ui.theme.screen.topic.TopicHomeScreen
import cn.selvolio.wushan.ui.theme.screen.used.PubUsedScreen
import cn.selvolio.wushan.ui.theme.screen.used.UsedDetailScreen
import cn.selvolio.wushan.ui.theme.screen.user.AboutScreen
import cn.selvolio.wushan.ui.theme.screen.user.AccountScreen
import cn.selvolio.wushan.ui.theme.screen.user.BeiAnScreen
import cn.selvolio.wushan.ui.theme.screen.user.FeedbackScreen
import cn.selvolio.wushan.ui.theme.screen.user.ProfileScreen
import cn.selvolio.wushan.ui.theme.screen.user.PublishScreen
import cn.selvolio.wushan.ui.theme.screen.user.ResetPasswordScreen
import cn.selvolio.wushan.ui.theme.screen.user.SearchScreen
import cn.selvolio.wushan.ui.theme.screen.user.SettingsScreen
import cn.selvolio.wushan.ui.theme.screen.user.UserInfoScreen
import java.net.URLDecoder
import java.nio.charset.StandardCharsets

@Composable
fun MainScreen() {
    // rememberNavController keeps one controller across recompositions, so the bottom bar, the
    // graph builder and NavHost all work on the same back stack. A controller created without
    // remember would be replaced on every recomposition and navigation state would be lost.
    val navController = rememberNavController()
    // Collecting the entry as State makes MainScreen recompose after each navigation, which is
    // what lets showBottomBar follow the visible screen.
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    // destination.route is the route pattern registered with composable(), not the filled-in path,
    // so a detail screen matches its Destination route whatever id it was opened with. Before
    // NavHost has set its graph the entry is null, and then every comparison in the chain is true,
    // so the bar is shown.
    val currentRoute = navBackStackEntry?.destination?.route

    // 以下页面隐藏底部导航栏
    val showBottomBar = currentRoute != Destination.PubJob.route
            && currentRoute != Destination.LoginUI.route
            && currentRoute != Destination.PasswordLogin.route
            && currentRoute != Destination.PubHouse.route
            && currentRoute != Destination.Add.route
            && currentRoute != Destination.PubHomeService.route
            && currentRoute != Destination.Used.route
            && currentRoute != Destination.Settings.route
            && currentRoute != Destination.JobDetail.route
            && currentRoute != Destination.UsedDetail.route
            && currentRoute != Destination.ActivitiesDetail.route
            && currentRoute != Destination.HouseDetail.route
            && currentRoute != Destination.HomeServiceDetail.route
            && currentRoute != Destination.PubActivitiesScreen.route
            && currentRoute != Destination.PrivacyScreen.route
            && currentRoute != Destination.AgreementScreen.route
            && currentRoute != Destination.AboutScreen.route
            && currentRoute != Destination.BeiAnScreen.route
            && currentRoute != Destination.PublishScreen.route
            && currentRoute != Destination.ResetPasswordScreen.route
            && currentRoute != Destination.SearchScreen.route
            && currentRoute != Destination.SearchPageScreen.route
            && currentRoute != Destination.Text2ImageScreen.route
            && currentRoute != Destination.Text2ImageGenerateScreen.route
            && currentRoute != Destination.Text2ImageSelectionScreen.route
            && currentRoute != Destination.UserInfoScreen.route
            && currentRoute != Destination.PhoneLoginScreen.route
            && currentRoute != Destination.AccountScreen.route
            && currentRoute != Destination.TopicDetailScreen.route
            && currentRoute != Destination.TopicHomeScreen.route
            && currentRoute != Destination.PubUsed.route
            && currentRoute != Destination.AgricultureDetail.route
            && currentRoute != Destination.PubAgriculture.route
            && currentRoute != Destination.MyTopicScreen.route
            && currentRoute != Destination.MyPosts.route
            && currentRoute != Destination.TopicMessage.route


    // Scaffold reports the bottom bar's height through innerPadding. On excluded routes the bar
    // slot stays empty, so that padding shrinks and the content gets the freed space.
    Scaffold(
        bottomBar = {
            if (showBottomBar) {
                // The bar appears only for routes outside the exclusion chain above, such as Home
                // and Profile. A newly registered destination shows the bar until its route is
                // added to that chain.
                BottomNavBar(navController)
            }
        },
        containerColor = MaterialTheme.colorScheme.background // 使用纯色背景
    ) { innerPadding ->
        // 创建通用的 NavGraph 构建器
        val navGraphBuilder: NavGraphBuilder.() -> Unit = remember(navController) {
            {
                // HomeScreen, AddScreen and SearchPageScreen are used without an import, so Kotlin
                // resolves them from this same package. Home is also the startDestination given to
                // NavHost below.
                composable(Destination.Home.route) { HomeScreen(navController) }
                composable(Destination.Add.route) { AddScreen(navController) }
                composable(Destination.Profile.route) { ProfileScreen(navController) }
                composable(Destination.PubJob.route) { PubJobScreen(navController) }
                // Detail routes declare id as a Long with default 0L, and Bundle.getLong yields 0
                // for an absent key, so a missing id still opens the screen with 0. The let skips
                // the screen only when the entry has no arguments bundle at all. The same pattern
                // repeats for the house, used, activities, home-service and agriculture detail
                // routes.
                composable(
                    Destination.JobDetail.route,
                    arguments = listOf(navArgument("id") {
                        type = NavType.LongType
                        defaultValue = 0L
                    })
                ) { backStackEntry ->
                    backStackEntry.arguments?.getLong("id")?.let {
                        JobDetailScreen(navController, it)
                    }
                }
                composable(Destination.LoginUI.route) { LoginUIScreen(navController) }
                composable(Destination.PasswordLogin.route) { PasswordLoginScreen(navController) }
                composable(Destination.PubHouse.route) { PubHouseScreen(navController) }
                composable(
                    Destination.HouseDetail.route,
                    arguments = listOf(navArgument("id") {
                        type = NavType.LongType
                        defaultValue = 0L
                    })
                ) { backStackEntry ->
                    backStackEntry.arguments?.getLong("id")?.let {
                        HouseDetailScreen(navController, it)
                    }
                }
                composable(Destination.PubHomeService.route) { PubHomeServiceScreen(navController) }
                composable(Destination.PubUsed.route) { PubUsedScreen(navController) }
                composable(
                    Destination.UsedDetail.route,
                    arguments = listOf(navArgument("id") {
                        type = NavType.LongType
                        defaultValue = 0L
                    })
                ) { backStackEntry ->
                    backStackEntry.arguments?.getLong("id")?.let {
                        UsedDetailScreen(navController, it)
                    }
                }
                // isLogin is a Boolean defaulting to false, and getBoolean also returns false for
                // a missing key, so SettingsScreen gets false unless the caller put true into the
                // route.
                composable(
                    Destination.Settings.route,
                    arguments = listOf(navArgument("isLogin") {
                        type = NavType.BoolType; defaultValue = false
                    })
                ) { backStackEntry ->
                    backStackEntry.arguments?.getBoolean("isLogin")
                        ?.let { SettingsScreen(navController, it) }
                }
                composable(
                    Destination.ActivitiesDetail.route,
                    arguments = listOf(navArgument("id") {
                        type = NavType.LongType
                        defaultValue = 0L
                    })
                ) { backStackEntry ->
                    backStackEntry.arguments?.getLong("id")?.let {
                        ActivitiesDetailScreen(navController, it)
                    }
                }
                composable(Destination.PubActivitiesScreen.route) {
                    PubActivitiesScreen(navController)
                }
                composable(
                    Destination.HomeServiceDetail.route,
                    arguments = listOf(navArgument("id") {
                        type = NavType.LongType
                        defaultValue = 0L
                    })
                ) { backStackEntry ->
                    backStackEntry.arguments?.getLong("id")?.let {
                        HomeServiceDetailScreen(navController, it)
                    }
                }
                composable(Destination.PhoneLoginScreen.route) {
                    PhoneLoginScreen(navController)
                }
                composable(Destination.SendSmsScreen.route) {
                    // SendSmsScreen is not part of the exclusion chain, so the bottom bar remains
                    // visible on this page.
                    SendSmsScreen(navController)
                }


                // The static pages from here through SearchScreen take only the controller. All of
                // them except FeedbackScreen appear in the exclusion chain, so in this group only
                // the feedback page keeps the bottom bar.
                composable(Destination.PrivacyScreen.route) {
                    PrivacyScreen(navController)
                }

                composable(Destination.AgreementScreen.route) {
                    AgreementScreen(navController)
                }
                composable(Destination.AboutScreen.route) {
                    AboutScreen(navController)
                }
                composable(Destination.BeiAnScreen.route) {
                    BeiAnScreen(navController)
                }
                composable(Destination.AccountScreen.route) {
                    AccountScreen(navController)
                }
                composable(Destination.PublishScreen.route) {
                    PublishScreen(navController)
                }
                composable(Destination.ResetPasswordScreen.route) {
                    ResetPasswordScreen(navController)
                }
                composable(Destination.UserInfoScreen.route) {
                    UserInfoScreen(navController)
                }
                composable(Destination.FeedbackScreen.route) {
                    FeedbackScreen(navController)
                }
                composable(Destination.SearchScreen.route) {
                    SearchScreen(navController)
                }
                composable(
                    Destination.Text2ImageGenerateScreen.route
                ) {
                    // This generate route declares no arguments, unlike the two Text2Image routes
                    // after it, and passes only the controller.
                    Text2ImageGenerateScreen(navController)
                }
                // Both arguments are strings with an empty default, so getString returns a value
                // whenever the bundle exists. The screen is skipped only if either value comes
                // back null.
                composable(
                    Destination.Text2ImageScreen.route,
                    arguments = listOf(navArgument("imagePath") {
                        type = NavType.StringType
                        defaultValue = ""
                    }, navArgument("initialText") {
                        type = NavType.StringType
                        defaultValue = ""
                    })
                ) { backStackEntry ->
                    val encodedImagePath = backStackEntry.arguments?.getString("imagePath")
                    val encodedInitialText = backStackEntry.arguments?.getString("initialText")
                    if (encodedImagePath != null && encodedInitialText != null) {
                        // Callers must URL-encode both values when building the route, because
                        // they are decoded here with URLDecoder in UTF-8. For example, an encoded
                        // path "a%2Fimg.png" becomes "a/img.png", and a "+" becomes a space. A
                        // stray "%" or a bad hex escape makes decode throw
                        // IllegalArgumentException during composition.
                        val imagePath =
                            URLDecoder.decode(encodedImagePath, StandardCharsets.UTF_8.name())
                        val initialText =
                            URLDecoder.decode(encodedInitialText, StandardCharsets.UTF_8.name())
                        // The decoded initialText is handed over as the screen's initialText.
                        Text2ImageScreen(navController, imagePath = imagePath, initialText = initialText)
                    }
                }
                // 选图页面路由
                composable(
                    Destination.Text2ImageSelectionScreen.route,
                    arguments = listOf(navArgument("imagePath") {
                        type = NavType.StringType
                        defaultValue = ""
                    }, navArgument("initialText") {
                        type = NavType.StringType
                        defaultValue = ""
                    })
                ) { backStackEntry ->
                    val encodedImagePath = backStackEntry.arguments?.getString("imagePath")
                    val encodedInitialText = backStackEntry.arguments?.getString("initialText")
                    if (encodedImagePath != null && encodedInitialText != null) {
                        // This route uses the same decoding and parameter names as the Text2Image
                        // route above, so callers encode arguments for both routes the same way.
                        val imagePath = URLDecoder.decode(encodedImagePath, StandardCharsets.UTF_8.name())
                        val initialText = URLDecoder.decode(encodedInitialText, StandardCharsets.UTF_8.name())
                        Text2ImageSelectionScreen(navController, imagePath = imagePath, initialText = initialText)
                    }
                }
                composable(
                    Destination.SearchPageScreen.route,
                    arguments = listOf(navArgument("keyword") {
                        type = NavType.StringType
                        defaultValue = ""
                    })
                ) { backStackEntry ->
                    val keyword = backStackEntry.arguments?.getString("keyword")
                    if (keyword != null) {
                        SearchPageScreen(navController, keyword)
                    }
                }
                composable(
                    Destination.TopicHomeScreen.route,
                    arguments = listOf(
                        navArgument("id") {
                            type = NavType.LongType
                            defaultValue = 0L
                        },
                        navArgument("groupName") {
                            type = NavType.StringType
                            defaultValue = ""
                        })
                ) { backStackEntry ->
                    val id = backStackEntry.arguments?.getLong("id")
                    val groupName = backStackEntry.arguments?.getString("groupName")
                    if (id != null && groupName != null) {
                        // Arguments are passed by position, with id second and groupName third.
                        TopicHomeScreen(navController, id, groupName)
                    }
                }
                // TopicDetail 页面路由
                composable(
                    Destination.TopicDetailScreen.route,
                    arguments = listOf(
                        navArgument("id") {
                            type = NavType.LongType
                            defaultValue = 0L
                        },
                        navArgument("msgId") {
                            type = NavType.LongType
                            defaultValue = 0L
                        },
                        navArgument("show") {
                            type = NavType.BoolType
                            defaultValue = false
                        }
                    )
                ) { backStackEntry ->
                    val id = backStackEntry.arguments?.getLong("id")
                    val msgId = backStackEntry.arguments?.getLong("msgId")
                    val show = backStackEntry.arguments?.getBoolean("show")
                    if (id != null && msgId != null && show != null) {
                        // Named arguments map the route's show flag onto initialShowBottomSheet.
                        // msgId defaults to 0L like id, so an entry without a message id still
                        // opens the topic, with msgId 0.
                        TopicDetailScreen(
                            navController = navController,
                            id = id,
                            initialShowBottomSheet = show,
                            msgId = msgId
                        )
                    }
                }
                // PubTopicScreen is outside the exclusion chain, so the bottom bar stays visible
                // on this route.
                composable(
                    Destination.PubTopicScreen.route,
                        arguments = listOf(
                            navArgument("id") {
                                type = NavType.LongType
                                defaultValue = 0L
                            },
                        )
                ) { backStackEntry ->
                    val id = backStackEntry.arguments?.getLong("id")
                    // The route argument named "id" is the group (type) id of the new topic.
                    if (id != null) {
                        PubTopicScreen(navController = navController, id = id)
                    }
                }
                // 群聊/活动
                composable(Destination.Group.route) {
                    // Group and Activities take no route arguments and, being outside the
                    // exclusion chain, keep the bottom bar.
                    GroupScreen(navController = navController)
                }
                composable(Destination.Activities.route) {
                    // ActivitiesScreen is called by position with the plain Modifier companion,
                    // the controller, and an empty string literal as its third argument.
                    ActivitiesScreen(Modifier, navController, "")
                }
                // 农贸土特产相关页面
                composable(Destination.PubAgriculture.route) {
                    PubAgricultureScreen(navController = navController)

                }
                composable(
                    Destination.AgricultureDetail.route,
                    arguments = listOf(navArgument("id") {
                        type = NavType.LongType
                        defaultValue = 0L
                    })
                ) { backStackEntry ->
                    backStackEntry.arguments?.getLong("id")?.let {
                        // The agriculture detail follows the same Long id pattern as the other
                        // detail routes, so a missing id reaches the screen as 0.
                        AgricultureDetailScreen(navController, it)
                    }
                }
                // MyPosts, MyTopicScreen and TopicMessage take only the controller. All three are
                // in the exclusion chain, so they hide the bottom bar.
                composable(Destination.MyPosts.route) { MyPostsScreen(navController) }
                composable(Destination.MyTopicScreen.route) { MyTopicScreen(navController = navController) }
                composable(Destination.TopicMessage.route) { TopicMessageScreen(navController) }
            }
        }

        // NavHost keys graph creation on the builder instance. Remembering the builder per
        // navController means that when showBottomBar flips and the Scaffold recomposes, the graph
        // is not rebuilt. Navigating to a route string that none of the composable() calls
        // registered makes navigate throw IllegalArgumentException.
        NavHost(
            navController = navController,
            startDestination = Destination.Home.route,
            modifier = Modifier.padding(innerPadding),
            builder = navGraphBuilder
        )
    }

}
