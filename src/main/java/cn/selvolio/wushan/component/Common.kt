/*
 * Small composables shared by screens: a toast fired from composition, two empty-state
 * placeholders, a dialog that blocks while a request runs, a round checkbox icon and a top error
 * banner that hides itself. None of them keeps its own state. Checked state and banner visibility
 * belong to the caller and change only through the callbacks.
 */
package cn.selvolio.wushan.component

import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.outlined.Inbox
import androidx.compose.material.icons.outlined.RadioButtonUnchecked
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import cn.selvolio.wushan.ui.theme.THEME
import kotlinx.coroutines.delay

/**
 * 在组合中调用的 Toast：每条消息只弹一次，重组不会重复弹出
 */
@Composable
fun ShowToast(message: String) {
    val context = LocalContext.current
    // The effect is keyed on the text, so a different message restarts it and toasts again.
    // Showing the same text again requires it to leave composition and come back.
    LaunchedEffect(message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}

/**
 * 列表为空
 */
@Composable
fun ListEmpty() {
    // This placeholder fills only the width, for use as a list entry. EmptyStateScreen fills the
    // whole available size.
    Box(modifier = Modifier.fillMaxWidth().padding(vertical = 60.dp), contentAlignment = Alignment.Center) {
        Text(text = "暂无数据", color = Color.Gray, fontSize = 14.sp)
    }
}

/**
 * 空状态页：图标与提示
 */
@Composable
fun EmptyStateScreen() {
    Column(
        modifier = Modifier.fillMaxSize().padding(vertical = 60.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(Icons.Outlined.Inbox, contentDescription = null, modifier = Modifier.size(64.dp), tint = Color.LightGray)
        Text(text = "暂无内容", color = Color.Gray, fontSize = 14.sp, modifier = Modifier.padding(top = 8.dp))
    }
}

/**
 * 提交中的遮罩加载框，不可关闭
 */
@Composable
fun CommonLoadingIndicator() {
    // With an empty onDismissRequest and both dismiss flags off, back presses and outside taps do
    // nothing. The dialog goes away only when the caller stops composing it.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
    ) {
        CircularProgressIndicator(modifier = Modifier.size(48.dp), color = Color.White, strokeWidth = 4.dp)
    }
}

/**
 * 圆形勾选框
 */
@Composable
fun CustomCheckbox(checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // A tap reports !checked, but the icon changes only after the caller passes the new value back
    // in.
    Icon(
        imageVector = if (checked) Icons.Filled.CheckCircle else Icons.Outlined.RadioButtonUnchecked,
        contentDescription = if (checked) "已勾选" else "未勾选",
        tint = if (checked) Color.THEME else Color.Gray,
        modifier = Modifier.size(20.dp).clickable { onCheckedChange(!checked) }
    )
}

/**
 * 顶部提示条，显示 2 秒后自动关闭
 */
@Composable
fun TopSnackbar(message: String, visible: Boolean, onDismiss: () -> Unit) {
    // If the message changes while the banner is visible, the effect restarts the 2-second wait: A
    // at 0 s and B at 1.5 s dismiss at 3.5 s. If visible turns false first, the effect is
    // cancelled and onDismiss is not called.
    LaunchedEffect(visible, message) {
        if (visible) {
            delay(2000)
            onDismiss()
        }
    }
    // The offset lambdas return minus the full height, so the banner slides in from above the top
    // edge and slides back out the same way.
    AnimatedVisibility(visible = visible, enter = slideInVertically { -it }, exit = slideOutVertically { -it }) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.error)
                .padding(horizontal = 16.dp, vertical = 12.dp)
        ) {
            Text(text = message, color = Color.White, fontSize = 14.sp)
        }
    }
}
