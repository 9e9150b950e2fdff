/*
 * Shows one home-service listing fetched by id. The composable gets a HomeServiceViewModel, asks
 * it once to load the record, and renders whatever NetworkResult its homeServiceState holds at
 * that moment. The LazyColumn shows one of three things: a loading row; the poster's info, an
 * image pager and the text body; or an error message. A top bar offers back navigation and a
 * bottom bar dials the listing's phone number. The number is kept in local remembered state, so
 * the dial button has a value before the load succeeds and picks up the loaded number afterwards.
 */
package cn.selvolio.wushan.ui.theme.screen.homeservice

import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBackIosNew
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import cn.selvolio.wushan.component.ImagePager
import cn.selvolio.wushan.component.DialPhoneButton
import cn.selvolio.wushan.component.PersonInfo
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.viewmodel.HomeServiceViewModel

@Composable
fun HomeServiceDetailScreen(navController: NavHostController, id: Long) {
    // viewModel() scopes the instance to the current ViewModelStoreOwner, so recompositions reuse
    // the same view model and its loaded state.
    val vm: HomeServiceViewModel = viewModel()

    // Placeholder number used until a Success result overwrites it; remember keeps it across
    // recompositions but not after the screen leaves composition.
    var phoneNumber by remember { mutableStateOf("10000000000") }

    Log.d("接收参数", id.toString())

    // Reading value here subscribes this composable to the state, so each new result triggers a
    // recomposition.
    val homeServiceState = vm.homeServiceState.value

    // Keyed on Unit, so select runs once per entry into composition rather than on every
    // recomposition; a new id while on screen does not trigger another load.
    LaunchedEffect(Unit) {
        vm.select(id)
    }
    // Restarts whenever the result object changes and copies the phone number from a Success;
    // Loading and Error leave the previous number in place.
    LaunchedEffect(homeServiceState) {
        when (val result = homeServiceState) {
            is NetworkResult.Success -> {
                phoneNumber = result.data.phoneNumber
            }

            else -> {

            }
        }
    }
    Scaffold(topBar = {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 10.dp, end = 10.dp)
                .height(40.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(Icons.Filled.ArrowBackIosNew,
                "",
                modifier = Modifier.clickable {
                    // Returns to whichever destination pushed this screen onto the navigation
                    // stack.
                    navController.popBackStack()
                })
            Text("同城详情")
            // A fully transparent text still takes up layout space, balancing the back icon so
            // that SpaceBetween keeps the title between two equal-width ends.
            Text("占位", modifier = Modifier.alpha(0f))
        }
    }, bottomBar = {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(70.dp)
                .padding(10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) lets the dial button take the row's whole remaining width.
            DialPhoneButton(phoneNumber, Modifier.weight(1f))
        }
    }) { contentPadding ->

        LazyColumn(
            modifier = Modifier
                .padding(contentPadding)
                .fillMaxSize(),
            state = rememberLazyListState()
        ) {
            // Each NetworkResult variant contributes its own items to the list, so only one
            // branch's rows are shown at a time.
            when (val result = homeServiceState) {
                is NetworkResult.Loading -> {
                    item {
                        HomeServiceLoading()
                    }
                }

                is NetworkResult.Success -> {
                    // Image URLs arrive as one semicolon-joined string, so "a.jpg;b.jpg" becomes
                    // ["a.jpg", "b.jpg"] and gives two pager pages.
                    val workImages = result.data.workImages.split(";")
                    phoneNumber = result.data.phoneNumber
                    val createDate = result.data.createDate
                    val textContent = result.data.textContent

                    item {
                        PersonInfo(
                            result.data.nickname,
                            result.data.avatar,
                            createDate
                        )
                    }

                    item {
                        ImagePager(
                            workImages,
                            280.dp,
                            Modifier.fillMaxWidth()
                        )
                    }

                    item {
                        Column(
                            modifier = Modifier.padding(
                                start = 15.dp,
                                top = 10.dp,
                                end = 15.dp,
                                bottom = 20.dp
                            ),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            Text(textContent)
                        }
                    }
                }

                is NetworkResult.Error -> {
                    item {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(200.dp)
                                .padding(16.dp),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text("加载失败，请重试")
                            Text(
                                result.message ?: "未知错误",
                                modifier = Modifier.padding(top = 8.dp)
                            )
                        }
                    }
                }
            }
        }
    }
}
