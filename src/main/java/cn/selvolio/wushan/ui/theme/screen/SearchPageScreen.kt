/*
 * Shows a search screen: a top bar with a text field and a search button, above a tabbed area
 * whose five pages each show a category screen filtered by the current keyword. SearchPageScreen
 * keeps the keyword and a search counter in remembered state. SearchPage hands the submitted text
 * to onSearch, which stores it as the keyword and bumps the counter so the key block rebuilds the
 * visible page. The keyword flows back into SearchPage as initialText and resets its field.
 * Emptying the field, by deleting or by the close button, pops the back stack instead of
 * searching.
 */
package cn.selvolio.wushan.ui.theme.screen

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import cn.selvolio.wushan.component.tab.HomeTopTabBar
import cn.selvolio.wushan.component.tab.TabItem
import cn.selvolio.wushan.ui.theme.GRAY2
import cn.selvolio.wushan.ui.theme.GRAY3
import cn.selvolio.wushan.ui.theme.screen.activities.ActivitiesScreen
import cn.selvolio.wushan.ui.theme.screen.homeservice.HomeServiceScreen
import cn.selvolio.wushan.ui.theme.screen.hotline.HotlineScreen
import cn.selvolio.wushan.ui.theme.screen.house.HouseScreen
import cn.selvolio.wushan.ui.theme.screen.used.UsedScreen

/**
 * The navigation argument keyword seeds the shown keyword, and later searches replace it. If the
 * argument itself changes, the LaunchedEffect puts the argument back, which overwrites any keyword
 * submitted since.
 */
@Composable
fun SearchPageScreen(navController: NavHostController, keyword: String) {
    // remember reads keyword only on the first composition, so later argument values reach this
    // state only through the LaunchedEffect below.
    var searchKeyword by remember { mutableStateOf(keyword) }
    // Only a change in this value matters, because it is used solely as the key for the tab
    // content. Searching the same word twice leaves searchKeyword unchanged, but the counter still
    // moves from 1 to 2, so the page state is thrown away and rebuilt.
    var searchCount by remember { mutableIntStateOf(0) }

    // 当 keyword 改变时更新 searchKeyword
    LaunchedEffect(keyword) {
        searchKeyword = keyword
    }
    // Runs on every recomposition of this function, so the same keyword can be logged many times.
    Log.d("search", keyword)
    // 定义分类列表
    val tabs = remember {
        // The list position of each tab is the page index matched in the when below: 0 is houses,
        // 1 is used goods, 2 is same-city, 3 is picture posts and 4 is hotlines. Reordering the
        // list needs the same change in the branches.
        listOf(
            TabItem("房屋租售"),
            TabItem("二手物品"),
            TabItem("同城"),
            TabItem("图文"),
            TabItem("便民电话")
        )
    }

    // 主页面布局
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
    ) {
        // 搜索栏
        SearchPage(
            initialText = searchKeyword,
            onBackClicked = { navController.popBackStack() },
            onSearch = { newKeyword ->
                // 更新搜索关键字
                searchKeyword = newKeyword
                searchCount++ // 触发页面刷新
                Log.d("SearchPage", "搜索关键字: $newKeyword")
            },
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight(),
            navController = navController
        )


        // Tab 分类栏
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .background(Color.GRAY2)
        ) {
            // The trailing lambda gets the index of the page to draw. Each page reads
            // searchKeyword, so a new keyword recomposes it even without the key change.
            HomeTopTabBar(
                tabs = tabs,
                modifier = Modifier.fillMaxSize()
            ) { page ->
                // 以 searchCount 为键，每次搜索都重建页面内容
                key(searchCount) {
                    // Every branch passes the same navController and the current searchKeyword, so
                    // all five categories always filter on one shared keyword.
                    when (page) {
                        0 -> {
                            HouseScreen(navController = navController, keyword = searchKeyword)
                        }

                        1 -> {
                            UsedScreen(navController, keyword = searchKeyword)
                        }

                        2 -> {
                            HomeServiceScreen(navController, keyword = searchKeyword)
                        }

                        3 -> {
                            ActivitiesScreen(navController = navController, keyword = searchKeyword)
                        }

                        4 -> {
                            HotlineScreen(navController, keyword = searchKeyword)
                        }

                        else -> {
                            // Any index past 4, for example a sixth tab added without a branch,
                            // draws an empty Box.
                            Box {

                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Keeps its own editable copy of the text and submits it only when the search button is tapped.
 * navController is used directly here to leave the screen when the text becomes empty.
 */
@Composable
fun SearchPage(
    initialText: String = "",
    onBackClicked: () -> Unit,
    onSearch: (String) -> Unit,
    modifier: Modifier = Modifier,
    navController: NavHostController
) {
    // TextFieldValue carries the cursor and selection along with the text. remember uses
    // initialText only on the first composition.
    var searchText by remember { mutableStateOf(TextFieldValue(initialText)) }

    // 当 initialText 变化时，同步更新 searchText
    LaunchedEffect(initialText) {
        // Each new initialText, such as the keyword just submitted through onSearch, replaces the
        // whole field value, including its selection.
        searchText = TextFieldValue(initialText)
    }

    Column(modifier = modifier) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // In SearchPageScreen this callback pops the back stack, so it leaves the same way as
            // emptying the field.
            IconButton(onClick = onBackClicked) {
                Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
            }

            Spacer(modifier = Modifier.width(1.dp))

            // weight(1f) gives this pill all the width left between the back button and the search
            // button. The 30.dp height clipped to CircleShape gives it rounded ends.
            Surface(
                modifier = Modifier
                    .weight(1f)
                    .height(30.dp)
                    .clip(CircleShape),
                color = Color.GRAY3
            ) {
                Row(
                    modifier = Modifier.padding(horizontal = 5.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = Icons.Default.Search,
                        contentDescription = "搜索",
                        modifier = Modifier.size(15.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f)
                    )
                    Spacer(modifier = Modifier.width(2.dp))

                    // The field takes every edit, but when an edit leaves it empty the back stack
                    // is popped at once. For example, with "ab" entered, two backspaces leave the
                    // search page rather than showing an empty field.
                    BasicTextField(
                        value = searchText,
                        onValueChange = {
                            searchText = it
                            if (it.text.isEmpty()) {
                                navController.popBackStack()
                            }
                        },
                        modifier = Modifier
                            .weight(1f)
                            .padding(vertical = 5.dp),
                        textStyle = MaterialTheme.typography.bodyMedium.copy(
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        ),
                        singleLine = true,
                        cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
                        decorationBox = { innerTextField ->
                            if (searchText.text.isEmpty()) {
                                // The placeholder is drawn only while the text is empty.
                                // innerTextField() below must still be called on every pass, or
                                // the editable text is not drawn.
                                Text(
                                    text = "搜索",
                                    color = LocalContentColor.current.copy(alpha = 0.7f),
                                    style = MaterialTheme.typography.bodyMedium
                                )
                            }
                            innerTextField()
                        }
                    )

                    // Shown only while there is text. The click both clears the text and pops the
                    // back stack, the same result as deleting every character.
                    if (searchText.text.isNotEmpty()) {
                        IconButton(onClick = {
                            searchText = TextFieldValue("")
                            navController.popBackStack()
                        }) {
                            Icon(
                                imageVector = Icons.Default.Close,
                                contentDescription = "清除",
                                modifier = Modifier.size(15.dp),
                                tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f)
                            )
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.width(1.dp))

            // Sends the current text unchanged, with no trimming. An empty field cannot reach
            // here, because emptying it has already left the screen.
            TextButton(onClick = { onSearch(searchText.text) }) {
                Text(
                    text = "搜索",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.primary
                )
            }
        }
    }
}


/**
 * The text typed here stays inside this composable. Callers receive only the surface click through
 * onSearchClicked, with no text argument.
 */
@Composable
fun XiaohongshuSearchBar(
    modifier: Modifier = Modifier,
    hint: String = "搜索",
    onSearchClicked: () -> Unit = {},
) {
    // Starts empty every time the composable enters composition, because nothing seeds it from
    // outside.
    var searchText by remember { mutableStateOf(TextFieldValue("")) }

    // 整体容器
    Surface(
        onClick = onSearchClicked,
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 40.dp)
            .clip(CircleShape),
        color = MaterialTheme.colorScheme.surfaceVariant,
        contentColor = MaterialTheme.colorScheme.onSurfaceVariant
    ) {
        // The 16.dp horizontal padding keeps the icon clear of the rounded ends made by the
        // CircleShape clip.
        Row(
            modifier = Modifier.padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 搜索图标
            Icon(
                imageVector = Icons.Default.Search,
                contentDescription = "搜索",
                tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f)
            )

            Spacer(modifier = Modifier.width(8.dp))

            // 提示文本
            if (searchText.text.isEmpty()) {
                // The hint is a separate Text placed before the field, not a decoration inside it.
                // While the text is empty the hint takes row width, and the weighted field gets
                // what is left.
                Text(
                    text = hint,
                    color = LocalContentColor.current.copy(alpha = 0.7f),
                    style = MaterialTheme.typography.bodyMedium
                )
            }

            // 输入框
            BasicTextField(
                value = searchText,
                onValueChange = { searchText = it },
                modifier = Modifier
                    .weight(1f)
                    .padding(vertical = 10.dp),
                textStyle = MaterialTheme.typography.bodyMedium.copy(
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                ),
                singleLine = true,
                cursorBrush = SolidColor(MaterialTheme.colorScheme.primary)
            )
        }
    }
}

/**
 * Draws the same pill as XiaohongshuSearchBar but holds no text state and no input field. The hint
 * is always shown, and the only interaction is the surface click passed to onSearchClicked.
 */
@Composable
fun XiaohongshuSearchButton(
    modifier: Modifier = Modifier,
    hint: String = "搜索",
    onSearchClicked: () -> Unit,
) {


    // 整体容器
    Surface(
        onClick = onSearchClicked,
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 40.dp)
            .clip(CircleShape),
        color = MaterialTheme.colorScheme.surfaceVariant,
        contentColor = MaterialTheme.colorScheme.onSurfaceVariant
    ) {
        // The layout matches XiaohongshuSearchBar so the two can stand in for each other without
        // shifting the icon or hint.
        Row(
            modifier = Modifier.padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 搜索图标
            Icon(
                imageVector = Icons.Default.Search,
                contentDescription = "搜索",
                tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f)
            )

            // The 8.dp gap matches the spacing in XiaohongshuSearchBar, so the hint lines up with
            // the text position there.
            Spacer(modifier = Modifier.width(8.dp))

            // 提示文本

            Text(
                text = hint,
                color = LocalContentColor.current.copy(alpha = 0.7f),
                style = MaterialTheme.typography.bodyMedium
            )


        }
    }
}
