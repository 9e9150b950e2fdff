/*
 * Shows a form for publishing an agriculture post, with an image grid and a text field under a top
 * bar that holds a back arrow and a publish button. The publish button checks the input, builds
 * multipart image parts and URL-encoded text, and launches SaveAgricultureTask with the
 * AgricultureViewModel. Each recomposition then reads the view model's agricultureState. An error
 * hides the loading overlay and shows a toast, and a success hides it and navigates to Home. The
 * local loading flag ties the button click to the overlay and to these results.
 */
package cn.selvolio.wushan.ui.theme.screen.agriculture

import android.annotation.SuppressLint
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import cn.selvolio.wushan.component.AdaptiveTextField
import cn.selvolio.wushan.component.CommonLoadingIndicator
import cn.selvolio.wushan.component.ShowToast
import cn.selvolio.wushan.component.gridview.ImageGridScreen
import cn.selvolio.wushan.component.gridview.ImageGridViewModel
import cn.selvolio.wushan.component.gridview.ImageGridViewModelFactory
import cn.selvolio.wushan.navigation.Destination
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.utils.CommUtils
import cn.selvolio.wushan.viewmodel.AgricultureViewModel
import java.net.URLEncoder
import kotlinx.coroutines.launch

@SuppressLint("UseKtx", "CheckResult")
@Composable
fun PubAgricultureScreen(navController: NavHostController,model:AgricultureViewModel = viewModel()) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Set true by the publish click and cleared only by the Error or Success branches, so the
    // overlay stays up while the state is Loading.
    var loading by remember {
        mutableStateOf(false)
    }
    // Set to 4 and never changed here; it caps the grid and goes to the factory, which is used
    // only when the grid view model is first created.
    var maxImages by remember {
        mutableIntStateOf(4)
    }
    var text by remember {
        mutableStateOf("")
    }

    val imageGridModel: ImageGridViewModel =
        viewModel(factory = ImageGridViewModelFactory(maxImages))

    val agricultureStateValue = model.agricultureState.value
    // Runs on every recomposition, so each branch acts on whatever result the view model holds at
    // that moment.
    when (agricultureStateValue) {
        is NetworkResult.Error -> {
            // Clearing the overlay here lets the user edit the post and press publish again.
            loading = false
            ShowToast(agricultureStateValue.message.toString())
        }

        NetworkResult.Loading -> {
            Log.d("Agriculture", "========执行中============")
        }

        is NetworkResult.Success -> {
            Log.d("used", "成功了")
            loading = false
            // Keyed on the Success value, so the navigation runs once for each new result rather
            // than on every recomposition.
            LaunchedEffect(agricultureStateValue) {
                navController.navigate(Destination.Home.route) {
                    // popUpTo(Home) without inclusive removes the entries above Home, so pressing
                    // back from Home does not return to this form.
                    popUpTo(Destination.Home.route)
                }
            }

        }
    }

    if (loading) {
        CommonLoadingIndicator()
    }


    Scaffold(
        topBar = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp)
                    .padding(start = 10.dp, end = 15.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Leaves the screen without sending anything; the text and chosen images are not
                // saved by this screen.
                Image(imageVector = Icons.Default.ArrowBackIosNew, contentDescription = "", modifier = Modifier.clickable {
                    navController.popBackStack()
                })
                Text(text="发布农产品")
                // The click checks the text first and then the images, so at most one toast shows.
                // Each grid entry's uri is cast to Uri before the parts are built. The text is
                // URL-encoded as UTF-8, so "a b" is sent as "a+b". The task runs in the remembered
                // scope, which is cancelled when this screen leaves composition.
                Button(
                    onClick = {
                        if (text.isEmpty()){
                            // isEmpty only rejects "", so text made only of spaces passes this
                            // check.
                            Toast.makeText(context,"内容不能为空",Toast.LENGTH_SHORT).show()
                            return@Button
                        }
                        if (imageGridModel.images.isEmpty()){
                            Toast.makeText(context,"请选择图片",Toast.LENGTH_SHORT).show()
                            return@Button
                        }

                        loading = true

                        val uris = imageGridModel.images.map { it.uri as Uri }

                        val imageParts = CommUtils.getMultipartBodyFromUri(context,uris)

                        val content = URLEncoder.encode(text, "UTF-8")
                        scope.launch(block = SaveAgricultureTask(model, imageParts, content))

                    },
                    shape = RoundedCornerShape(5.dp),
                    contentPadding = PaddingValues(1.dp),
                    modifier = Modifier
                        .width(50.dp)
                        .height(30.dp)
                ) {
                    Text(text = "发表")
                }
            }

        }
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            // padding(it) applies the Scaffold's inner padding so the content starts below the
            // 50dp top bar, and imePadding keeps the text field above the keyboard.
            Column(
                modifier = Modifier
                    .padding(it)
                    .imePadding()
                    .navigationBarsPadding()

            ) {
                ImageGridScreen(maxImages)

                // Equal min and max heights give the field a fixed 500dp height.
                AdaptiveTextField(
                    text = text,
                    onTextChange = {text = it},
                    minHeight = 500.dp,
                    maxHeight = 500.dp,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }


}
