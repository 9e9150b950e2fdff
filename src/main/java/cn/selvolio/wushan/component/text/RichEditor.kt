/*
 * Builds the Compose screen for writing an image-and-text note: a title field followed by an
 * ordered list of ContentBlock items, each either a text block or an image block. The caller owns
 * the block list; every add, edit or delete builds a new list and passes it back through
 * onBlocksChanged, so the screen only shows what the caller feeds back in. The top bar handles
 * navigation and publishing, opens the image picker and appends an empty text block. After blocks
 * are added, the list scrolls down and the new text block gets focus through a FocusRequester map
 * keyed by block id. deleteBlock is the shared removal helper.
 */
package cn.selvolio.wushan.component.text

import android.net.Uri
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.imeNestedScroll
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBackIosNew
import androidx.compose.material.icons.outlined.BrokenImage
import androidx.compose.material.icons.outlined.Create
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import cn.selvolio.wushan.component.richtext.ContentBlock
import cn.selvolio.wushan.matisse.MyMatisseViewModel
import cn.selvolio.wushan.ui.theme.GRAY3
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade
import github.leavesczy.matisse.MatisseContract
import github.leavesczy.matisse.MediaType
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 图文笔记编辑器（支持多图+多文本块混合）
 * @param blocks 当前编辑的内容块列表
 * @param onBlocksChanged 块列表变化回调
 * @param onTitle 标题变化回调
 * @param onClick 发布回调
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun RichTextEditor(
    blocks: List<ContentBlock>,
    onBlocksChanged: (List<ContentBlock>) -> Unit,
    onTitle: (String) -> Unit,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    navController: NavHostController,
) {
    val visibilityState = remember { mutableIntStateOf(1) }
    // The list holds the title at index 0, the blocks at 1..blocks.size and a trailing spacer
    // after them, so index blocks.size is always the last block.
    val lazyListState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // FocusRequesters are kept by block id so that code outside the list item (the add-text
    // handler) can focus a block once it has been composed.
    val focusRequesters = remember { mutableMapOf<String, FocusRequester>() }
    // The title is held locally and also reported through onTitle, so the field keeps its text
    // across recompositions without needing the caller's value.
    val titleState = remember { mutableStateOf("") }
    // 内容块数量变化时滚动到底部
    LaunchedEffect(blocks.size) {
        // The effect restarts only when the block count changes, whether from an add or a delete;
        // typing in a block does not trigger a scroll.
        if (blocks.isEmpty()) return@LaunchedEffect
        // 短暂延迟（等组件布局完成）再强制对齐到底部
        delay(200)
        // With 3 blocks, the indices are title 0, blocks 1 to 3 and spacer 4, so scrolling to item
        // 3 brings the newest block into view.
        lazyListState.animateScrollToItem(blocks.size)
    }

    // 图片选择
    val matisseViewModel = viewModel<MyMatisseViewModel>()
    // Picked images are appended after the existing blocks in the order the picker returns them; a
    // null result (picker cancelled) leaves the list unchanged.
    val mediaPickerLauncher =
        rememberLauncherForActivityResult(contract = MatisseContract()) { resources ->
            val newBlocks = blocks.toMutableList()
            // Each resource is appended to the same growing copy, and that copy is reported and
            // scrolled to after each append.
            resources?.forEach { resource ->
                // 添加图片块
                newBlocks.add(ContentBlock.ImageBlock(uri = resource.uri))
                onBlocksChanged(newBlocks.toList())
                coroutineScope.launch {
                    lazyListState.animateScrollToItem(newBlocks.size)
                }
            }
        }

    Scaffold(topBar = {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // 顶部栏
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 10.dp, end = 10.dp, bottom = 10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                val backIcon = Icons.Default.ArrowBackIosNew
                // The keyboard is hidden and focus cleared before popping the back stack, so the
                // IME does not stay open over the previous screen.
                Image(imageVector = backIcon, contentDescription = "", modifier = Modifier.clickable {
                    keyboardController?.hide()   // 关闭软键盘
                    focusManager.clearFocus()    // 清除焦点
                    navController.popBackStack()
                })
                Text(text = "发布图文")
                // -- 右侧菜单/发布
                Button(
                    onClick = {
                        Log.d("activities", "图文发布")
                        keyboardController?.hide()   // 关闭软键盘
                        focusManager.clearFocus()    // 清除焦点
                        onClick()
                    },
                    shape = RoundedCornerShape(5.dp),
                    modifier = Modifier
                        .width(50.dp)
                        .height(30.dp),
                    contentPadding = PaddingValues(
                        1.dp
                    )
                ) {
                    ComposableSingletonsRichEditorKt.publishButtonText(this)
                }
            }
            // This second row is the insert toolbar: the first icon adds images and the second
            // adds an empty text block.
            Row(
                modifier = Modifier.padding(
                    start = 15.dp, top = 0.dp, end = 0.dp, bottom = 0.dp
                ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Icon(
                    imageVector = Icons.Outlined.BrokenImage,
                    contentDescription = "",
                    modifier = Modifier.clickable {
                        // The picker request is built by MyMatisseViewModel and limited to images.
                        mediaPickerLauncher.launch(
                            matisseViewModel.buildMatisse(
                                mediaType = MediaType.ImageOnly,
                            )
                        )
                    }
                )
                Spacer(Modifier.width(10.dp))
                Icon(
                    imageVector = Icons.Outlined.Create,
                    contentDescription = "",
                    modifier = Modifier.clickable {
                        // The new block is built from the list captured in this composition, so it
                        // lands at the end of the blocks as they were last shown.
                        val newBlocks = blocks.toMutableList()
                        newBlocks.add(ContentBlock.TextBlock())
                        onBlocksChanged(newBlocks)
                        // 新文本块添加后，自动滚动 + 聚焦
                        coroutineScope.launch {
                            // The scroll suspends, which gives the caller's new list time to
                            // recompose and create the new block's FocusRequester through
                            // getOrPut.
                            lazyListState.animateScrollToItem(newBlocks.size)
                            // If the new block's item has not been composed yet, no requester
                            // exists and the safe call simply skips focusing.
                            focusRequesters[newBlocks.last().id]?.requestFocus()
                        }
                    }
                )
            }
            Spacer(Modifier.height(10.dp))
        }
    }) { paddingValues ->
        Box(
            modifier = Modifier
                .padding(paddingValues)
                .fillMaxSize()
                .imeNestedScroll(),
            contentAlignment = Alignment.TopStart
        ) {
            // Padding for the navigation bar and the IME keeps the last block above the keyboard
            // while it is being typed in.
            LazyColumn(
                modifier = modifier
                    .fillMaxSize()
                    .padding(horizontal = 8.dp)
                    .navigationBarsPadding()
                    .imePadding(),
                state = lazyListState, reverseLayout = false,
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Lazy item keys must be unique across the whole list, so "title" shares a key
                // space with every block id.
                item(key = "title") {
                    // The title is capped at 30 characters; every change is stored locally and
                    // forwarded to onTitle.
                    CustomTextField(
                        inputType = InputType.Normal,
                        label = "请输入标题",
                        initialValue = titleState.value,
                        maxLength = 30,
                        onValueChange = {
                            titleState.value = it
                            onTitle(it)
                        },
                    )
                }
                // 列表渲染
                itemsIndexed(
                    items = blocks,
                    key = { _, block -> block.id } // 仅用 id 作为 key，不解构
                ) { _, block ->
                    when (block) {
                        is ContentBlock.TextBlock -> {
                            // getOrPut creates a requester the first time a text block is composed
                            // and reuses it afterwards, so the same block keeps the same
                            // requester.
                            val focusRequester = focusRequesters.getOrPut(block.id) { FocusRequester() }
                            // An edit rebuilds the list and replaces only the entry whose id
                            // matches, copying this block with the new text; all other blocks pass
                            // through unchanged.
                            EditableTextBlock(
                                focusRequester = focusRequester,
                                block = block,
                                onTextChanged = { text ->
                                    onBlocksChanged(blocks.map { if (it.id == block.id) block.copy(text = text) else it })
                                },
                                onDelete = { deleteBlock(block.id, blocks, onBlocksChanged) }
                            )
                        }

                        is ContentBlock.ImageBlock -> ImageBlockItem(
                            uri = block.uri,
                            onDelete = { deleteBlock(block.id, blocks, onBlocksChanged) }
                        )
                    }
                }
                // A trailing item after the blocks gives scrolling room below the last block.
                item(content = ComposableSingletonsRichEditorKt.spacerItem)
            }
            // The prompt is drawn over the LazyColumn in the same Box, so the title field stays
            // visible and usable while there are no blocks.
            if (blocks.isEmpty()) {
                // 显示空状态提示
                EmptyStatePrompt(modifier = Modifier.align(Alignment.Center))
            }
        }
    }
}

/**
 * Shows one text block as an editable field in a GRAY3 card with a delete button in its top-right
 * corner; the text comes from block.text, and every edit is passed to onTextChanged rather than
 * stored here.
 */
@Composable
fun EditableTextBlock(
    modifier: Modifier = Modifier,
    focusRequester: FocusRequester,
    block: ContentBlock.TextBlock,
    onTextChanged: (String) -> Unit,
    onDelete: () -> Unit
) {
    Card(
        modifier = modifier, colors = CardDefaults.cardColors(
            containerColor = Color.GRAY3,
        ), elevation = CardDefaults.cardElevation(
            defaultElevation = 2.dp,
        )
    ) {
        Box(Modifier.fillMaxWidth()) {
            // The field is multi-line with no line limit, and with ImeAction.Default the Enter key
            // inserts a line break, so the empty onDone action has no visible effect.
            OutlinedTextField(
                value = block.text,
                onValueChange = onTextChanged,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(8.dp)
                    .focusRequester(focusRequester),
                placeholder = {
                    Text(
                        "开始输入..."
                    )
                },
                singleLine = false, maxLines = Int.MAX_VALUE,
                textStyle = MaterialTheme.typography.bodyLarge.copy(color = MaterialTheme.colorScheme.onSurface),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Text, imeAction = ImeAction.Default
                ),
                keyboardActions = KeyboardActions(onDone = {})
            )
            // The delete button overlays the text field's top-right corner inside the same Box.
            IconButton(
                onClick = onDelete,
                modifier = Modifier.align(Alignment.TopEnd)
            ) { ComposableSingletonsRichEditorKt.deleteTextIcon() }
        }
    }
}

/**
 * Shows one image block at full width and a fixed 240dp height with a delete button overlaid in
 * its top-right corner, so the list layout does not shift while the image loads.
 */
@Composable
fun ImageBlockItem(modifier: Modifier = Modifier, uri: Uri, onDelete: () -> Unit) {
    Card(
        modifier = modifier.fillMaxWidth(), elevation = CardDefaults.cardElevation(
            defaultElevation = 2.dp,
        )
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(240.dp)  // 固定图片高度，保持布局稳定
        ) {
            val context = LocalContext.current
            // The image is loaded from the URI with Coil and fades in; Crop fills the fixed box
            // and cuts off whatever overflows it.
            AsyncImage(
                model = ImageRequest.Builder(context).data(uri)
                    .crossfade(true)  // 淡入动画
                    .build(),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop   // 裁剪填充，保持比例
            )
            // The padding keeps the delete button inset from the cropped image's corner.
            IconButton(
                onClick = onDelete,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(4.dp)
            ) { ComposableSingletonsRichEditorKt.deleteImageIcon() }
        }
    }
}

/**
 * 空状态提示
 */
@Composable
private fun EmptyStatePrompt(
    modifier: Modifier = Modifier,
) {
    // A placeholder shown centred in the editor area while there are no content blocks, made of a
    // stock gallery drawable and a hint text pointing to the toolbar above.
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // 示例图示（可替换为自定义插画）
        Image(
            painter = painterResource(android.R.drawable.ic_menu_gallery),
            contentDescription = null,
            modifier = Modifier.size(120.dp)
        )

        Spacer(modifier = Modifier.height(16.dp))

        Text(
            text = "点击上方按钮编辑",
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

// 辅助函数
fun deleteBlock(
    id: String, currentBlocks: List<ContentBlock>, onBlocksChanged: (List<ContentBlock>) -> Unit
) {
    // Every block with a matching id is removed. If no block matches, an equal list is still
    // passed to the callback.
    onBlocksChanged(currentBlocks.filterNot { it.id == id })
}
