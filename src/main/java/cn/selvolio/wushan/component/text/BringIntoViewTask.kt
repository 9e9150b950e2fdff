/*
 * The steps run in a fixed order inside one coroutine: wait, scroll the field into view, then show
 * the keyboard.
 */
package cn.selvolio.wushan.component.text

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * 将输入框滚动到可见区域并显示键盘的协程任务
 * @param bringIntoViewRequester 用于请求将视图滚动到可见区域的请求器
 * @param keyboardController 用于控制软键盘的控制器，可能为null
 */
internal class BringIntoViewTask(
    private val bringIntoViewRequester: BringIntoViewRequester,
    private val keyboardController: SoftwareKeyboardController?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The scroll is requested only after this 100 ms delay, and cancelling the coroutine
        // during the delay skips both the scroll and the keyboard.
        delay(100)
        bringIntoViewRequester.bringIntoView()
        // With a null controller the field is still scrolled into view, but no keyboard is shown.
        keyboardController?.show()
    }
}
