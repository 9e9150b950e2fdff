/*
 * Holds the logout button label as one RowScope composable lambda, created once and reusable as a
 * Button's content.
 */
package cn.selvolio.wushan.ui.theme.screen.user

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsSettingsScreenKt {
    // Logout button label
    internal val logoutButtonText: @Composable RowScope.() -> Unit = {
        Text("\u9000\u51fa\u767b\u5f55")
    }
}
