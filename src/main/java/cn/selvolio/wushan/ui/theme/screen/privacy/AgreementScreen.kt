/*
 * Shows the user agreement web page through WebViewScreen and leaves it through navigation.
 */
package cn.selvolio.wushan.ui.theme.screen.privacy

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

import cn.selvolio.wushan.component.WebViewScreen

/**
 * 用户协议界面
 *
 * @param navController 导航控制器
 */
@Composable
fun AgreementScreen(navController: NavHostController) {
    WebViewScreen("https://m.site.example/agree") {
        // Pops this screen off the back stack when WebViewScreen invokes the lambda; the returned
        // Boolean is ignored.
        navController.popBackStack()
    }
}
