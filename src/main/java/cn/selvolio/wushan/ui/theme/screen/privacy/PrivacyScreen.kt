/*
 * Shows the privacy policy web page through WebViewScreen and leaves it through navigation.
 */
package cn.selvolio.wushan.ui.theme.screen.privacy

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

import cn.selvolio.wushan.component.WebViewScreen

/**
 * 隐私政策界面
 *
 * @param navController 导航控制器
 */
@Composable
fun PrivacyScreen(navController: NavHostController) {
    WebViewScreen("https://m.site.example/privacy") {
        // Pops this screen off the back stack when WebViewScreen invokes the lambda; the returned
        // Boolean is ignored.
        navController.popBackStack()
    }
}
