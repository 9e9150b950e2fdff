/*
 * Defines each app colour once as a top-level value and mirrors it as a Color.Companion extension
 * property that returns that same value.
 */
package cn.selvolio.wushan.ui.theme

import androidx.compose.ui.graphics.Color

// 主题色与三种灰色，既可直接使用（GRAY2），也可写作 Color.GRAY2
val THEME = Color(0xFF009688)
val GRAY1 = Color(0xFF666666)
val GRAY2 = Color(0xFFF5F5F5)
val GRAY3 = Color(0xFFEEEEEE)

val Color.Companion.THEME: Color get() = cn.selvolio.wushan.ui.theme.THEME
val Color.Companion.GRAY1: Color get() = cn.selvolio.wushan.ui.theme.GRAY1
val Color.Companion.GRAY2: Color get() = cn.selvolio.wushan.ui.theme.GRAY2
val Color.Companion.GRAY3: Color get() = cn.selvolio.wushan.ui.theme.GRAY3
