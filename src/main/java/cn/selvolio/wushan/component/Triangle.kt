/*
 * Draws a triangle in a square Compose canvas, pointing in one of four directions and either
 * filled or outlined. The Direction enum picks which three corners the path joins. The path is
 * rebuilt in pixels on every draw from the single size value.
 */
package cn.selvolio.wushan.component

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun Triangle(
    modifier: Modifier = Modifier,
    color: Color = Color.Black,
    size: Dp = 24.dp,
    isFilled: Boolean = true, // 是否填充
    direction: Direction = Direction.RIGHT // 默认为向右的三角形
) {
    // The caller's modifier comes first and this size is appended, so the canvas is square and
    // width and height both equal size in pixels.
    Canvas(
        modifier = modifier.size(size),
        onDraw = {
            val width = size.toPx()
            val height = size.toPx()

            // 定义三角形路径
            val path = Path().apply {
                when (direction) {
                    Direction.RIGHT -> {
                        // 向右的三角形
                        moveTo(0f, 0f)
                        lineTo(0f, height)
                        // The tip sits at the middle of the right edge; with a 48 px canvas it
                        // lands at (48, 24).
                        lineTo(width, height / 2)
                    }

                    Direction.LEFT -> {
                        // 向左的三角形
                        moveTo(width, 0f)
                        lineTo(width, height)
                        lineTo(0f, height / 2)
                    }

                    Direction.UP -> {
                        // 向上的三角形
                        moveTo(0f, height)
                        lineTo(width / 2, 0f)
                        lineTo(width, height)
                    }

                    Direction.DOWN -> {
                        // 向下的三角形
                        moveTo(0f, 0f)
                        lineTo(width / 2, height)
                        lineTo(width, 0f)
                    }
                }
                // close() adds the third side back to the start point, which the stroked outline
                // needs.
                close()
            }

            // 根据 isFilled 绘制填充或描边
            drawPath(
                path = path,
                color = color,
                style = if (isFilled) Fill else Stroke(width = 2f)
            )
        }
    )
}

enum class Direction { RIGHT, LEFT, UP, DOWN }
