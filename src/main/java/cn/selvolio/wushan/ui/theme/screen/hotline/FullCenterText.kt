/*
 * Centres a gray text in a Box that uses fillMaxSize. fillMaxSize can only fill bounded
 * constraints, so inside an unbounded parent such as a vertical scroll the box shrinks to the
 * text.
 */
package cn.selvolio.wushan.ui.theme.screen.hotline

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * 占满父布局并居中显示的提示文字
 */
@Composable
fun FullCenterText(text: String) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(text = text, color = Color.Gray)
    }
}
