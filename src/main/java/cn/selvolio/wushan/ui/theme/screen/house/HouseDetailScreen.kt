/*
 * Shows the details of one house listing, looked up by the id passed in from navigation. On first
 * composition a coroutine asks HouseViewModel to load that id, and the body then branches on the
 * view model's NetworkResult state. Only Success draws content: the poster's info, an image pager
 * and the detail text. While that branch composes it copies the listing's phone number into local
 * state, which feeds the dial button in the bottom bar. The back arrow pops the navigation back
 * stack.
 */
package cn.selvolio.wushan.ui.theme.screen.house

import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import cn.selvolio.wushan.viewmodel.HouseViewModel

@Composable
fun HouseDetailScreen(navController: NavHostController, id: Long) {
    val viewModel = viewModel<HouseViewModel>()
    // This runs on every composition of the screen, not just once.
    Log.d("接收参数", id.toString())
    // The dial button gets an empty string until the Success branch has composed and written the
    // listing's number here.
    val phoneNumber = remember {
        mutableStateOf("")
    }
    val houseState = viewModel.houseState.value
    // With Unit as the key, select(id) runs once when the screen enters composition. A new id
    // passed to a screen that is already showing does not reload.
    LaunchedEffect(Unit) {
        viewModel.select(id)
    }
    Scaffold(
        topBar = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 10.dp, end = 10.dp)
                    .height(40.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Image(
                    imageVector = Icons.Filled.ArrowBackIosNew,
                    contentDescription = "",
                    modifier = Modifier.clickable {
                        navController.popBackStack()
                    }
                )
                Text("房产详情")
                // The fully transparent text balances the back icon under SpaceBetween, so the
                // title stays near the centre.
                Text(
                    "占位",
                    modifier = Modifier.alpha(0f)
                )
            }
        },
        bottomBar = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(70.dp)
                    .padding(10.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) lets the button take the row's width left after padding.
                DialPhoneButton(phoneNumber.value, Modifier.weight(1f))
            }
        }
    ) { paddingValue ->
        val modifier = Modifier
            .padding(paddingValue)
            .fillMaxWidth()
        // Remembering the list state keeps the scroll position across recompositions.
        val listState = rememberLazyListState()
        LazyColumn(modifier = modifier, state = listState) {
            // One item holds the whole content. Loading and Error draw nothing, so the list stays
            // empty in those states.
            item {
                when (houseState) {
                    is NetworkResult.Loading -> {}
                    is NetworkResult.Success -> {
                        val house = houseState.data
                        phoneNumber.value = house.phoneNumber
                        Column {
                            // Splitting on ";" turns "a.jpg;b.jpg" into two entries. An empty
                            // images string gives a list with a single empty entry.
                            var images = house.images.split(";")
                            PersonInfo(
                                house.nickname,
                                house.avatar,
                                house.createDate
                            )
                            ImagePager(
                                images, 280.dp, Modifier.fillMaxWidth()
                            )
                            Column(
                                modifier = Modifier.padding(
                                    start = 15.dp, top = 10.dp, end = 15.dp
                                )
                            ) {
                                Text(house.detail)
                            }
                        }
                    }

                    is NetworkResult.Error -> {}
                }
            }

        }
    }
}
