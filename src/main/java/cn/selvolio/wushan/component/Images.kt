/*
 * Image helpers built on Coil's AsyncImage. ImagePager pages through a list of URLs and overlays a
 * page counter. SimpleCircularAsyncImage clips a single image to a circle, using placeholder and
 * error drawables the caller supplies. CircularImageWithPlaceholder fixes both drawables to the
 * avatar at a small list size.
 */
package cn.selvolio.wushan.component

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.selvolio.wushan.R
import coil3.compose.AsyncImage

/**
 * 左右滑动浏览多张图片，右下角显示页码
 */
@Composable
fun ImagePager(images: List<String>, height: Dp, modifier: Modifier = Modifier) {
    // The page-count lambda reads images.size each time it is called, so the pager follows a list
    // that changes length. An empty list gives zero pages.
    val pagerState = rememberPagerState { images.size }
    Box(modifier = modifier.height(height)) {
        // The content description is 1-based, so page 0 is described as 图片1.
        HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
            AsyncImage(
                model = images[page],
                contentDescription = "图片${page + 1}",
                modifier = Modifier.fillMaxSize(),
                placeholder = painterResource(R.drawable.placeholder_water_fall),
                contentScale = ContentScale.Crop
            )
        }
        // The counter is hidden for zero or one image. With three images and the second page
        // showing, it reads "2/3".
        if (images.size > 1) {
            // The outer 10dp padding sets the counter's distance from the corner. The background
            // is drawn next, and the inner padding then sizes the rounded pill around the text.
            Text(
                text = "${pagerState.currentPage + 1}/${images.size}",
                color = Color.White,
                fontSize = 12.sp,
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(10.dp)
                    .background(Color.Black.copy(alpha = 0.4f), RoundedCornerShape(10.dp))
                    .padding(horizontal = 8.dp, vertical = 2.dp)
            )
        }
    }
}

/**
 * 圆形网络图片，加载中与失败时显示给定图片
 */
@Composable
fun SimpleCircularAsyncImage(
    url: String,
    @DrawableRes placeholder: Int,
    @DrawableRes error: Int,
    modifier: Modifier = Modifier
) {
    AsyncImage(
        model = url,
        contentDescription = null,
        modifier = modifier.clip(CircleShape),
        placeholder = painterResource(placeholder),
        error = painterResource(error),
        contentScale = ContentScale.Crop
    )
}

/**
 * 列表项中的小圆形头像，默认头像占位
 */
@Composable
fun CircularImageWithPlaceholder(url: String) {
    // Padding comes before size, so the circle stays 36dp with an 8dp gap after it. The same
    // avatar drawable is shown while loading and after a failure.
    SimpleCircularAsyncImage(url, R.drawable.avatar, R.drawable.avatar, Modifier.padding(end = 8.dp).size(36.dp))
}
