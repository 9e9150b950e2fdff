package cn.selvolio.wushan.ui.theme.screen.user

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * “我的”页顶部栏
 */
@Composable
fun UserTopBar() {
    Box(modifier = Modifier.fillMaxWidth().height(30.dp).background(Color.White), contentAlignment = Alignment.Center) {
        Text(text = "我的")
    }
}
