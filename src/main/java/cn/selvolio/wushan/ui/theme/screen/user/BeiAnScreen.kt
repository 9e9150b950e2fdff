/*
 * Shows one fixed web page inside WebViewScreen for this navigation destination.
 */
package cn.selvolio.wushan.ui.theme.screen.user

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

import cn.selvolio.wushan.component.WebViewScreen

@Composable
fun BeiAnScreen(navController: NavHostController) {
    WebViewScreen("https://beian.miit.gov.cn/") {
        // Popping the back stack returns to the previous destination when WebViewScreen invokes
        // this lambda.
        navController.popBackStack()
    }
}
