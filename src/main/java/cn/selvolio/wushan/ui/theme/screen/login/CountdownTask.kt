/*
 * Lowers the shared remaining-time state by one each second, then clears the counting-down flag,
 * so a UI that reads both updates live.
 */
package cn.selvolio.wushan.ui.theme.screen.login

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Counts the remaining time down once per second, then ends the countdown.
internal class CountdownTask(
    private val remainingTimeState: MutableIntState,
    private val isCountingDownState: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Starting at 60, the loop runs 60 times, about 60 seconds; a value of 0 or below clears
        // the flag at once.
        while (remainingTimeState.intValue > 0) {
            delay(1000L)
            remainingTimeState.intValue = remainingTimeState.intValue - 1
        }
        isCountingDownState.value = false
    }
}
