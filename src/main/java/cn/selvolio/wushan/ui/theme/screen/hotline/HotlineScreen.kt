/*
 * Shows a paged, clickable list of hotline entries filtered by a keyword, with a call icon on each
 * entry that opens the phone dialer. The keyword goes into the view model, and the screen renders
 * whatever pages the view model's pager emits. Each card shows the entry's name and address;
 * tapping the card only logs its id. When there are no results, a centred message says that no
 * hotline information was found for the township.
 */
package cn.selvolio.wushan.ui.theme.screen.hotline

import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.paging.compose.collectAsLazyPagingItems
import cn.selvolio.wushan.component.refresh.PagingList
import cn.selvolio.wushan.model.Hotline
import cn.selvolio.wushan.ui.theme.GRAY1
import cn.selvolio.wushan.viewmodel.HotlineViewModel

@Composable
fun HotlineScreen(navController: NavHostController, viewModel: HotlineViewModel = viewModel(),keyword: String) {
    val context = LocalContext.current
    // Keyed on keyword, so updateKeyword runs on first composition and again only when the keyword
    // changes, not on every recomposition.
    LaunchedEffect(keyword){
        viewModel.updateKeyword(keyword)
    }
    // Turns the view model's paging flow into items that Compose can read; new pages or a refresh
    // cause recomposition.
    val hotlinePager = viewModel.hotlinePager.collectAsLazyPagingItems()
    // The item lambda gets a nullable Hotline, so every use below guards with let.
    PagingList(
        Modifier,
        hotlinePager,
        emptyContent = {
            FullCenterText(text = "没有找到该乡的热线信息")
        },
    ) { hotline: Hotline? ->
        Column(
            modifier = Modifier
                .padding(5.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(Color.White)
                .clickable {
                    // Tapping the card only writes the entry's id to the debug log; it does not
                    // navigate.
                    hotline?.let { Log.d("HotlineScreen", it.id.toString()) }
                }) {
            Row(
                modifier = Modifier
                    .background(Color.White, RoundedCornerShape(5.dp))
                    .fillMaxWidth()
                    .padding(horizontal = 10.dp, vertical = 15.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) makes the text column take the remaining row width, which keeps the
                // call icon at the end of the row.
                Column(
                    modifier = Modifier
                        .weight(1f)
                ) {
                    // For a null item the card and icon still draw, but the text column stays
                    // empty.
                    hotline?.let {
                        Text(
                            text = it.name,
                            fontSize = 18.sp,
                            fontWeight = FontWeight(900)
                        )
                        Spacer(modifier = Modifier.height(5.dp))
                        Text(
                            text = it.address,
                            color = Color.GRAY1,
                            fontSize = 14.sp
                        )
                    }
                }
                Icon(
                    Icons.Default.Call,
                    contentDescription = "",
                    modifier = Modifier.clickable {
                        // 创建一个意图来打开拨号界面
                        val dialIntent = Intent(Intent.ACTION_DIAL).apply {
                            // For a phone of 12345 the data becomes tel:12345 and the dialer opens
                            // with that number filled in. ACTION_DIAL needs no call permission,
                            // because the user still has to press call. For a null item no data is
                            // set, so the dialer opens without a number.
                            hotline?.let { this.data = Uri.parse("tel:" + it.phone) }
                        }
                        context.startActivity(dialIntent)
                    },
                    tint = MaterialTheme.colorScheme.primary
                )
            }
        }
    }
}
