/*
 * Shows one agricultural product's details, loaded by id through AgricultureViewModel. The
 * composable starts the load once, then redraws from the view model's result state: a poster
 * header, an image pager and the detail text appear only on success. The phone number from that
 * result is copied into local state so the bottom-bar dial button can use it.
 */
package cn.selvolio.wushan.ui.theme.screen.agriculture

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
import cn.selvolio.wushan.component.DialPhoneButton
import cn.selvolio.wushan.component.ImagePager
import cn.selvolio.wushan.component.PersonInfo
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.viewmodel.AgricultureViewModel

@Composable
fun AgricultureDetailScreen(
    navController: NavHostController,
    id: Long,
) {
    // viewModel() returns the instance held by the current ViewModelStoreOwner, so it survives
    // recomposition rather than being recreated on every pass.
    val model: AgricultureViewModel = viewModel()
    Log.d("接收参数",id.toString())
    var phoneNumber by remember { mutableStateOf("") }
    val agricultureState = model.agricultureState.value
    // Keyed on Unit, so select runs only when the screen first enters composition; a later change
    // of id alone does not reload.
    LaunchedEffect(Unit) {
        model.select(id)
    }
    Scaffold(
        topBar = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 10.dp, end = 10.dp)
                    .height(40.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Image(imageVector = Icons.Filled.ArrowBackIosNew,
                    contentDescription = "",
                    modifier = Modifier
                        .clickable {
                            // Removes this screen from the navigation back stack, returning to the
                            // previous destination.
                            navController.popBackStack()
                        }
                )
                Text("农产品详情")
                // An invisible copy of a text keeps three children in the SpaceBetween row, so the
                // title sits between the back icon and an equal-width slot instead of being pushed
                // to the far edge.
                Text("占位", modifier = Modifier.alpha(0f))
            }
        },
        bottomBar = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(70.dp)
                    .padding(10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // weight(1f) makes the button take all the row width left after padding.
                DialPhoneButton(phoneNumber, modifier = Modifier.weight(1f))
            }
        }) {
        // Applies the Scaffold's inner padding so the list is not drawn under the top and bottom
        // bars.
        LazyColumn(modifier = Modifier
            .padding(it)
            .fillMaxWidth(), state = rememberLazyListState()
        ) {
            item {
                // Loading and Error draw nothing, leaving the list empty.
                when (agricultureState) {
                    is NetworkResult.Loading -> {
                    }

                    is NetworkResult.Success -> {
                        val data = agricultureState.data
                        // Written during composition on each Success pass; this updates the state
                        // that the bottom bar reads.
                        phoneNumber = data.phoneNumber
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // Image addresses are semicolon-separated, so "a.jpg;b.jpg" gives two
                            // pages, and a trailing semicolon adds an empty entry.
                            val list = data.images.split(";")
                            PersonInfo(data.nickname,data.avatar,data.createDate)
                            ImagePager(list, height = 280.dp, modifier = Modifier.fillMaxWidth() )
                            Column(modifier = Modifier.padding(start = 15.dp,top=10.dp,end=15.dp)) {
                                Text(text =data.detail)
                            }

                        }

                    }

                    is NetworkResult.Error -> {
                    }
                }


            }
        }
    }


}
