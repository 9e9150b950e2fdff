/*
 * Keeps one composable lambda that draws ListEmpty, built once with composableLambdaInstance and
 * cast to the plain (Composer, Int) function type so callers can reuse the same instance.
 */
package cn.selvolio.wushan.ui.theme.screen.group

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import cn.selvolio.wushan.component.ListEmpty

object ComposableSingletons {
    object GroupScreen {
        // Placeholder content shown when the group list has no items
        @Suppress("UNCHECKED_CAST")
        internal val emptyContent: (Composer, Int) -> Unit = composableLambdaInstance(
            key = 2102384494,
            tracked = false,
            block = @Composable {
                // Takes no arguments and reads no state, so the shared lambda draws the same thing
                // every time.
                ListEmpty()
            }
        ) as (Composer, Int) -> Unit
    }
}
