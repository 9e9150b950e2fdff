/*
 * Default composables for paged-list states: an error message with a retry button, a small spinner
 * while more items load, and a note that the list has ended.
 */
package cn.selvolio.wushan.component.refresh

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 加载失败：错误信息与重试按钮
 */
@Composable
fun DefaultErrorContent(message: String, onRetry: () -> Unit) {
    // Full width with 16dp padding and an 8dp gap keeps the message centred above the button.
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = message, color = Color.Gray, fontSize = 14.sp)
        // The button content is a prebuilt composable lambda held by
        // ComposableSingletonsCommonComponentsKt rather than one written inline here.
        Button(onClick = onRetry, content = ComposableSingletonsCommonComponentsKt.retryButtonText)
    }
}

/**
 * 加载更多时的加载指示
 */
@Composable
fun DefaultLoading() {
    Box(modifier = Modifier.fillMaxWidth().padding(12.dp), contentAlignment = Alignment.Center) {
        // The 24dp size and 2dp stroke keep the load-more footer compact.
        CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
    }
}

/**
 * 列表已全部加载
 */
@Composable
fun DefaultEndOfListContent() {
    Box(modifier = Modifier.fillMaxWidth().padding(12.dp), contentAlignment = Alignment.Center) {
        // The gray 12sp text matches the gray style of the error message, only smaller.
        Text(text = "没有更多了", color = Color.Gray, fontSize = 12.sp)
    }
}
