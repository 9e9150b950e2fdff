/*
 * Layouts for list screens: a publisher header, a dial button, a waterfall card, a deletable post
 * row and a topic message row. Each one takes plain values or one model item, keeps no state, and
 * reports taps only through its lambdas. Every avatar shown goes through SimpleCircularAsyncImage,
 * with the avatar drawable used for both loading and failure.
 */
package cn.selvolio.wushan.component

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material3.Badge
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.selvolio.wushan.R
import cn.selvolio.wushan.model.MyListItem
import cn.selvolio.wushan.model.TopicMessageItem
import coil3.compose.AsyncImage

/**
 * 发布者信息：头像、昵称、发布时间
 */
@Composable
fun PersonInfo(nickname: String, avatar: String, createDate: String) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 15.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        SimpleCircularAsyncImage(avatar, R.drawable.avatar, R.drawable.avatar, Modifier.size(40.dp))
        Column(modifier = Modifier.padding(start = 10.dp)) {
            Text(text = nickname, fontWeight = FontWeight.Medium)
            Text(text = createDate, color = Color.Gray, fontSize = 12.sp)
        }
    }
}

/**
 * 拨打电话按钮：打开拨号界面并填入号码
 */
@Composable
fun DialPhoneButton(phone: String, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    Button(
        onClick = { context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))) },
        modifier = modifier
    ) {
        Icon(Icons.Filled.Call, contentDescription = null, modifier = Modifier.size(18.dp))
        Text(text = "拨打电话", modifier = Modifier.padding(start = 6.dp))
    }
}

/**
 * 瀑布流列表项：封面、标题、作者与浏览量
 */
@Composable
fun ListDetailView(image: String, title: String, avatar: String, nickname: String, views: Int) {
    Column {
        // fillMaxWidth with ContentScale.FillWidth makes the height follow each image's aspect
        // ratio, which gives waterfall cards uneven heights.
        AsyncImage(
            model = image,
            contentDescription = null,
            modifier = Modifier.fillMaxWidth(),
            placeholder = painterResource(R.drawable.placeholder_water_fall),
            error = painterResource(R.drawable.placeholder_water_fall),
            contentScale = ContentScale.FillWidth
        )
        // Titles longer than two lines end in an ellipsis.
        Text(
            text = title,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            fontSize = 14.sp,
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 5.dp)
        )
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 6.dp, end = 6.dp, bottom = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            SimpleCircularAsyncImage(avatar, R.drawable.avatar, R.drawable.avatar, Modifier.size(20.dp))
            // weight(1f) gives the nickname the space left over, so a long name is ellipsized
            // instead of pushing the view icon and count out of the row.
            Text(
                text = nickname,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                fontSize = 12.sp,
                color = Color.Gray,
                modifier = Modifier.weight(1f)
            )
            Icon(Icons.Outlined.Visibility, contentDescription = "浏览", modifier = Modifier.size(14.dp), tint = Color.Gray)
            // The count is printed unformatted, so 12345 shows as 12345.
            Text(text = "$views", fontSize = 12.sp, color = Color.Gray)
        }
    }
}

/**
 * 我的发布列表项：封面、内容与删除按钮
 */
@Composable
fun MyPostListItem(item: MyListItem, onDelete: () -> Unit) {
    // The cover is a fixed 80dp square, cropped to its rounded corners. The text takes the width
    // between the cover and the delete button.
    Row(modifier = Modifier.fillMaxWidth().padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
        AsyncImage(
            model = item.url,
            contentDescription = null,
            modifier = Modifier.size(80.dp).clip(RoundedCornerShape(4.dp)),
            placeholder = painterResource(R.drawable.placeholder_water_fall),
            error = painterResource(R.drawable.placeholder_water_fall),
            contentScale = ContentScale.Crop
        )
        Text(
            text = item.content,
            maxLines = 3,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f).padding(horizontal = 10.dp)
        )
        // onDelete is called straight from the tap; this row asks for no confirmation.
        IconButton(onClick = onDelete) {
            Icon(Icons.Outlined.Delete, contentDescription = "删除", tint = Color.Gray)
        }
    }
}

/**
 * 话题消息列表项：头像、昵称、消息内容与时间，未读时带红点
 */
@Composable
fun TopicMessageListItem(item: TopicMessageItem, onItemClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onItemClick).padding(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        SimpleCircularAsyncImage(item.avatar, R.drawable.avatar, R.drawable.avatar, Modifier.size(40.dp))
        Column(modifier = Modifier.weight(1f).padding(start = 10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(text = item.nickname, fontWeight = FontWeight.Medium, modifier = Modifier.padding(end = 6.dp))
                // The red dot appears only when reading is exactly 0; any other value shows no
                // dot.
                if (item.reading == 0) Badge()
            }
            Text(text = item.content, maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(vertical = 4.dp))
            Text(text = item.date, color = Color.Gray, fontSize = 12.sp)
        }
    }
}
