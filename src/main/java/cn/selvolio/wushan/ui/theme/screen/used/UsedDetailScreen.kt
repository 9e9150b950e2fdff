/*
 * Shows the detail page for one used-item record chosen by id. On first composition it asks
 * UsedViewModel to load that record, then renders whatever the view model's usedState currently
 * holds. The top bar pops the navigation back stack, and the bottom bar holds a dial button. The
 * button's number lives in local phone state, which the Success branch fills once data arrives.
 * Loading and Error states leave the list empty.
 */
package cn.selvolio.wushan.ui.theme.screen.used

import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBackIosNew
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController

import cn.selvolio.wushan.component.DialPhoneButton
import cn.selvolio.wushan.component.ImagePager
import cn.selvolio.wushan.component.PersonInfo
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.viewmodel.UsedViewModel

@Composable
fun UsedDetailScreen(
    controller: NavHostController,
    id: Long
) {
    // viewModel() scopes the instance to the current ViewModelStoreOwner, so recompositions reuse
    // the same UsedViewModel and its loaded state.
    val viewModel = viewModel<UsedViewModel>()
    // Holds the number for the dial button; remember keeps it across recompositions, and it keeps
    // its initial value until the Success branch writes data.phoneNumber.
    val phone = remember { mutableStateOf("") }
    Log.d("接收参数", id.toString())
    // Reading .value here subscribes this composable to usedState, so each change recomposes it
    // and the when below picks the new branch.
    val usedState = viewModel.usedState.value
    // The Unit key runs select once per entry into composition; recomposition does not relaunch
    // it, and a new id alone would not trigger a reload.
    LaunchedEffect(Unit) {
        viewModel.select(id)
    }
    Scaffold(
        topBar = {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(start = 10.dp, end = 10.dp)
                    .height(40.dp),
                Arrangement.SpaceBetween,
                Alignment.CenterVertically
            ) {
                Image(
                    imageVector = Icons.Filled.ArrowBackIosNew,
                    contentDescription = "",
                    modifier = Modifier.clickable {
                        // Returns to the previous destination by removing this one from the
                        // controller's back stack.
                        controller.popBackStack()
                    }
                )
                Text(text = "二手详情")
                // Invisible text balances the back icon so SpaceBetween keeps the title in the
                // middle.
                Text(text = "占位", modifier = Modifier.alpha(0f))
            }
        },
        bottomBar = {
            Row(
                Modifier
                    .fillMaxWidth()
                    .height(70.dp)
                    .padding(10.dp),
                Arrangement.Start, Alignment.CenterVertically
            ) {
                // weight(1f) lets the button take all remaining row width.
                DialPhoneButton(phone.value, Modifier.weight(1f))
            }
        }
    ) { paddingValues ->
        val scrollState = rememberLazyListState()
        LazyColumn(
            modifier = Modifier
                .padding(paddingValues)
                .fillMaxSize(),
            state = scrollState
        ) {
            // The whole detail sits in one lazy item, so it scrolls as a single block.
            item {
                when (usedState) {
                    is NetworkResult.Loading -> {}
                    is NetworkResult.Success -> {
                        val data = usedState.data
                        // Copies the number into phone so the bottom bar, composed outside this
                        // list, can show it.
                        phone.value = data.phoneNumber
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // Images arrive as one semicolon-joined string; for example
                            // "a.jpg;b.jpg" yields two pager pages.
                            val images = data.images.split(";")
                            PersonInfo(data.nickname, data.avatar,data.createDate)
                            ImagePager(images, 280.dp, Modifier.fillMaxWidth())
                            Column(
                                modifier = Modifier
                                    .padding(start = 15.dp, top = 10.dp, end = 15.dp),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start
                            ) {
                                Text(text = data.content)
                            }
                        }
                    }

                    is NetworkResult.Error -> {}
                }
            }
        }
    }
}
