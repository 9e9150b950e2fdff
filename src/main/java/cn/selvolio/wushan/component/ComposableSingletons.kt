package cn.selvolio.wushan.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBackIosNew
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal object ComposableSingletons {
    val lambda1302452703: @Composable () -> Unit = {
        Text("请输入新用户名")
    }


    val lambda383517162: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "关闭",
            modifier = Modifier.size(32.dp),
            tint = Color.White
        )
    }

    val lambda1991996343: @Composable RowScope.() -> Unit = {
        Text("取消")
    }

    val lambda1647489540: @Composable RowScope.() -> Unit = {
        Text("确认修改")
    }

    val lambda491980210: @Composable () -> Unit = {
        Icon(Icons.Default.ArrowBackIosNew, "返回")
    }

    val lambda1461718517: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Settings,
            contentDescription = "设置"
        )
    }

    val lambda528533259: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .width(32.dp)
                .height(4.dp)
                .background(
                    MaterialTheme.colorScheme.onSurfaceVariant,
                    RoundedCornerShape(2.dp)
                )
                .padding(top = 8.dp)
        )
    }

    val lambda817845378: @Composable RowScope.() -> Unit = {
        Text("确认")
    }

    val lambda718339924: @Composable () -> Unit = {
        Text("夜间模式")
    }

    val lambda472460049: @Composable () -> Unit = {
        Switch(
            checked = false,
            onCheckedChange = {}
        )
    }
}
