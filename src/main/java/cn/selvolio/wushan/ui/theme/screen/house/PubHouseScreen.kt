/*
 * Publishes a house listing from the images picked in the image grid and a typed description. The
 * top-bar button checks both inputs, turns the image URIs into multipart parts, URL-encodes the
 * description and launches SaveHouseTask, which calls the house view model's save. The screen then
 * reacts to houseState: success returns to the home route and an error shows a long toast. Both
 * clear the local isLoading flag that disables the button and shows the loading indicator.
 */
package cn.selvolio.wushan.ui.theme.screen.house

import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBackIosNew
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import cn.selvolio.wushan.component.AdaptiveTextField
import cn.selvolio.wushan.component.CommonLoadingIndicator
import cn.selvolio.wushan.component.gridview.ImageGridScreen
import cn.selvolio.wushan.component.gridview.ImageGridViewModel
import cn.selvolio.wushan.component.gridview.ImageGridViewModelFactory
import cn.selvolio.wushan.navigation.Destination
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.utils.CommUtils
import cn.selvolio.wushan.viewmodel.HouseViewModel
import java.net.URLEncoder
import kotlinx.coroutines.launch

@Composable
fun PubHouseScreen(navController: NavHostController, viewModel: HouseViewModel = viewModel()) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val isLoading = remember { mutableStateOf(false) }
    val detail = remember { mutableStateOf("") }
    // The images checked and uploaded at click time are read from this instance.
    val imageGridViewModel = viewModel<ImageGridViewModel>(factory = ImageGridViewModelFactory(4))

    // Each effect is keyed on the state object, so it runs once for each new Success or Error
    // rather than on every recomposition.
    when (val houseState = viewModel.houseState.value) {
        is NetworkResult.Success -> LaunchedEffect(houseState) {
            isLoading.value = false
            // popUpTo the home route removes the destinations above home, this form included, so
            // pressing back from home does not return here.
            navController.navigate(Destination.Home.route) { popUpTo(Destination.Home.route) }
        }

        is NetworkResult.Error -> LaunchedEffect(houseState) {
            isLoading.value = false
            Toast.makeText(context, houseState.message, Toast.LENGTH_LONG).show()
        }

        // Nothing to do here: the click has already set isLoading.
        NetworkResult.Loading -> {}
    }

    Scaffold(
        topBar = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(60.dp)
                    .padding(start = 10.dp, top = 10.dp, end = 15.dp, bottom = 10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Back stays available even while saving.
                Image(Icons.Default.ArrowBackIosNew, "", Modifier.clickable { navController.popBackStack() })
                Text("发布房产", style = MaterialTheme.typography.titleMedium)
                // The description is checked first, then the images. A failed check returns from
                // the click before isLoading is set, so the button stays enabled. Only an empty
                // description is rejected; whitespace passes. The parts are built on the main
                // thread before the coroutine starts.
                Button(
                    onClick = {
                        if (detail.value.isEmpty()) {
                            Toast.makeText(context, "描述不能为空", Toast.LENGTH_SHORT).show()
                            return@Button
                        }
                        if (imageGridViewModel.images.isEmpty()) {
                            Toast.makeText(context, "请选择图片", Toast.LENGTH_SHORT).show()
                            return@Button
                        }
                        isLoading.value = true
                        val imageParts = CommUtils.getMultipartBodyFromUri(context, imageGridViewModel.images.map { it.uri as Uri })
                        val encodedDetail = URLEncoder.encode(detail.value, "UTF-8")
                        scope.launch(block = SaveHouseTask(viewModel, imageParts, encodedDetail))
                    },
                    modifier = Modifier.width(60.dp).height(30.dp),
                    enabled = !isLoading.value,
                    shape = RoundedCornerShape(5.dp),
                    contentPadding = PaddingValues(1.dp),
                    content = ComposableSingletonsPubHouseScreen.publishButtonText
                )
            }
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .imePadding()
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            ImageGridScreen(4)
            // Every edit is written back to detail, which the click handler reads.
            AdaptiveTextField(detail.value, { detail.value = it }, 500.dp, 300.dp, Modifier.fillMaxWidth())
        }
    }

    // Composed after the Scaffold, so the indicator draws on top of it.
    if (isLoading.value) {
        CommonLoadingIndicator()
    }
}
