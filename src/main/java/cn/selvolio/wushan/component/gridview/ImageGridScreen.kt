/*
 * Shows a four-column grid of picked images, each with a remove button, plus a trailing add tile
 * that opens the Matisse image-only picker. ImageGridScreen owns the picker launcher and wires
 * ImageGridViewModel's image list and removeImage into ImageGrid. Picker results go first to
 * MyMatisseViewModel, then are trimmed to the remaining capacity and added one by one through
 * addCompressedImage. ImageGrid renders the items and shows AddButton only while the count is
 * below maxSelection.
 */
package cn.selvolio.wushan.component.gridview

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.selvolio.wushan.matisse.MyMatisseViewModel
import cn.selvolio.wushan.ui.theme.GRAY3
import coil3.compose.rememberAsyncImagePainter
import coil3.request.ImageRequest
import coil3.request.crossfade
import github.leavesczy.matisse.MatisseContract
import github.leavesczy.matisse.MediaResource
import github.leavesczy.matisse.MediaType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun ImageGridScreen(
    maxSelection: Int,
    viewModel: ImageGridViewModel = viewModel(factory = ImageGridViewModelFactory(maxSelection)),
) {
    // Builds the picker request when the add tile is tapped and is also handed every raw picker
    // result, including null.
    val matisseViewModel: MyMatisseViewModel = viewModel()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // A null result skips adding anything to the grid.
    val launcher = rememberLauncherForActivityResult(
        contract = MatisseContract(),
        onResult = { resources: List<MediaResource>? ->
            matisseViewModel.mediaPickerResult(resources)
            resources?.let { selectedMedia ->
                val remain = maxSelection - viewModel.images.size
                // Each kept resource gets its own coroutine, so the images are processed
                // independently rather than as a single batch.
                selectedMedia.take(remain).forEach { resource ->
                    scope.launch(Dispatchers.Main) { // 压缩完回到主线程逐张加入网格
                        addCompressedImage(context, resource, viewModel)
                    }
                }

            }
        },
    )

    val image = viewModel.images

    // All tiles use a fixed 80.dp size.
    ImageGrid(
        images = image,
        onRemove = viewModel::removeImage,
        onAddClick = { launcher.launch(matisseViewModel.buildMatisse(MediaType.ImageOnly)) },
        gridItemSize = 80.dp,
        maxSelection = maxSelection,
    )
}

@Composable
private fun ImageGrid(
    images: List<ImageItem>,
    onRemove: (String) -> Unit,
    onAddClick: () -> Unit,
    gridItemSize: Dp,
    maxSelection: Int,
) {
    LazyVerticalGrid(
        columns = GridCells.Fixed(4),
        modifier = Modifier
            .fillMaxWidth()
            .padding(2.dp),
    ) {
        // 显示已选图片
        // ImageGridItemContent 是 @Composable LazyGridItemScope.(Int) -> Unit 编译后的形式
        @Suppress("UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS")
        items(images.size, itemContent = ImageGridItemContent(images, onRemove, gridItemSize.value) as @Composable LazyGridItemScope.(Int) -> Unit)

        // 添加按钮
        item {
            // The add item is always emitted, but it draws nothing once the grid is full, e.g. 9
            // images with maxSelection 9.
            if (images.size < maxSelection) {
                AddButton(onAddClick, gridItemSize)
            }
        }
    }
}


/**
 * Draws one picked image as a square of the given size with 4.dp padding, cropped and clipped to
 * 8.dp rounded corners. The image is loaded asynchronously from item.uri with a crossfade. A 24.dp
 * close button pinned to the top-right corner reports item.id to onRemove, so removal is keyed by
 * id rather than by grid position.
 */
@Composable
internal fun ImageItemContent(
    item: ImageItem,
    onRemove: (String) -> Unit,
    size: Dp,
) {
    Box(
        modifier = Modifier
            .padding(4.dp)
            .size(size),
        contentAlignment = Alignment.TopStart
    ) {
        val context = LocalContext.current
        Image(
            painter = rememberAsyncImagePainter(
                model = ImageRequest.Builder(context)
                    .data(item.uri)
                    .crossfade(true)
                    .build()
            ),
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(8.dp)),
            contentScale = ContentScale.Crop,
        )

        IconButton(
            onClick = { onRemove(item.id) },
            modifier = Modifier
                .align(Alignment.TopEnd)
                .size(24.dp),
            content = {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = null,
                )
            }
        )
    }
}

/**
 * Draws the add tile with the same padding, size and corner radius as an image tile, so it lines
 * up with the images in the grid. It uses a GRAY3 background with a plus icon and forwards taps to
 * onClick.
 */
@Composable
private fun AddButton(onClick: () -> Unit, size: Dp) {
    Surface(
        onClick = onClick,
        modifier = Modifier
            .padding(4.dp)
            .size(size)
            .clip(RoundedCornerShape(8.dp)),
        color = Color.GRAY3,
        content = {
            Icon(
                imageVector = Icons.Default.Add,
                contentDescription = null,
            )
        }
    )
}
