package cn.selvolio.wushan.ui.theme.screen.topic

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * 发布话题界面中复用的可组合内容
 */
object ComposableSingletonsPubTopicScreenKt {
    // 发布按钮文本
    internal val publishButtonText: @Composable RowScope.() -> Unit = {
        Text(text = "发布", letterSpacing = 4.sp)
    }

    // 标题输入框提示文本
    internal val titlePlaceholder: @Composable () -> Unit = {
        Text("请输入标题")
    }
}
