/*
 * A full-width row with 16 dp padding and a 32 dp spinner centred in it. It takes the list's
 * width, not the whole screen, so it fits as one item in a lazy list.
 */
package cn.selvolio.wushan.ui.theme.screen.message

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * 消息列表的加载指示
 */
@Composable
fun PagingListLoadingItem() {
    Box(modifier = Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(modifier = Modifier.size(32.dp))
    }
}
