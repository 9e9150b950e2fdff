/*
 * Holds composable lambdas for text labels, icons, a drag handle and a switch as properties of one
 * object, each created once with the object. Callers pass these instances into slot parameters
 * such as placeholders, icons and button content.
 */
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
    val usernamePlaceholder: @Composable () -> Unit = {
        Text("请输入新用户名")
    }


    /**
     * The tint is fixed to white and does not come from the theme. backIcon and settingsIcon
     * instead keep Icon's default tint.
     */
    val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "关闭",
            modifier = Modifier.size(32.dp),
            tint = Color.White
        )
    }

    /**
     * The RowScope receiver matches the content slot of Material buttons, which expects
     * RowScope.() -> Unit. The three button texts use this receiver, while the other lambdas here
     * have none.
     */
    val cancelButtonText: @Composable RowScope.() -> Unit = {
        Text("取消")
    }

    val confirmChangeButtonText: @Composable RowScope.() -> Unit = {
        Text("确认修改")
    }

    val backIcon: @Composable () -> Unit = {
        Icon(Icons.Default.ArrowBackIosNew, "返回")
    }

    val settingsIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Settings,
            contentDescription = "设置"
        )
    }

    /**
     * This draws a 32 by 4 dp bar. Its 2 dp corner radius is half the 4 dp height, which rounds
     * both ends fully.
     */
    val dragHandle: @Composable () -> Unit = {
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

    val confirmButtonText: @Composable RowScope.() -> Unit = {
        Text("确认")
    }

    val nightModeText: @Composable () -> Unit = {
        Text("夜间模式")
    }

    /**
     * Pairs with nightModeText as a separate slot lambda.
     */
    val nightModeSwitch: @Composable () -> Unit = {
        Switch(
            checked = false,
            onCheckedChange = {}
        )
    }
}
