/*
 * Wraps content in MaterialTheme using one fixed light colour scheme built from the app's theme
 * colours.
 */
package cn.selvolio.wushan.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Colour roles not listed here keep the defaults from lightColorScheme.
 */
private val LightColors = lightColorScheme(
    primary = THEME,
    onPrimary = Color.White,
    secondary = THEME,
    background = Color.White,
    surface = Color.White,
    surfaceVariant = GRAY3,
)

@Composable
fun HappyWushanTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = LightColors, content = content)
}
