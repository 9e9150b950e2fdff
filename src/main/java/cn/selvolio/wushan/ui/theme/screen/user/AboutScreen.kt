/*
 * Builds the About page: a top bar with a back arrow and a title, above a grey column of tappable
 * rows, each navigating to a Destination route, followed by the installed app version. Every
 * navigation goes through the passed NavHostController, while AppVersion reads the version from
 * the package manager by itself.
 */
package cn.selvolio.wushan.ui.theme.screen.user

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import cn.selvolio.wushan.navigation.Destination

@Composable
fun AboutScreen(navController: NavHostController) {
    Scaffold(
        topBar = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 10.dp, end = 10.dp)
                    .height(40.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    imageVector = Icons.Default.ArrowBackIosNew,
                    contentDescription = "返回",
                    modifier = Modifier.clickable {
                        // Pops the current entry, so the back arrow returns to the screen that
                        // navigated here.
                        navController.popBackStack()
                    }
                )
                Text(text = "关于")
                // This text is invisible but still measured, so SpaceBetween places the title
                // between two items instead of pushing it to the right edge.
                Text(text = "设置", modifier = Modifier.alpha(0.0f))
            }
        }
    ) {
        // Applying the Scaffold's content padding first keeps the rows below the custom top bar.
        Column(
            modifier = Modifier
                .padding(it)
                .fillMaxSize()
                .background(Color(0xFFF2F3F7)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Spacer(modifier = Modifier.height(7.dp))
            ListItem(title = "用户协议", onClick = {
                navController.navigate(Destination.AgreementScreen.route)
            })
            // The half-dp spacers leave thin gaps between the rows in the column.
            Spacer(modifier = Modifier.height(0.5f.dp))
            ListItem(title = "隐私政策", onClick = {
                navController.navigate(Destination.PrivacyScreen.route)
            })
            Spacer(modifier = Modifier.height(0.5f.dp))
            ListItem(title = "陇ICP备2021000742号-3A", onClick = {
                navController.navigate(Destination.BeiAnScreen.route)
            })
            AppVersion()
        }
    }
}

@Composable
fun AppVersion() {
    val context = LocalContext.current
    // remember keeps the looked-up name across recompositions, so the package manager is queried
    // once while this composable stays in the composition.
    val versionName = remember {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 10.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        // If versionName is null, the template renders the word null after Version.
        Text(text = "Version $versionName")
    }
}
