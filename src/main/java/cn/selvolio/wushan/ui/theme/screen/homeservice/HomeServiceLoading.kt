/*
 * Two spinner layouts: a full-width box of fixed 300dp height for a detail page that is still
 * loading, and a box that fills all available space for list areas.
 */
package cn.selvolio.wushan.ui.theme.screen.homeservice

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * 详情加载中
 */
@Composable
fun HomeServiceLoading() {
    // The fixed height keeps the loading area the same size whether or not the parent bounds its
    // height.
    Box(modifier = Modifier.fillMaxWidth().height(300.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}

/**
 * 列表区域内居中的加载指示
 */
@Composable
fun ListLoadingIndicator() {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}
