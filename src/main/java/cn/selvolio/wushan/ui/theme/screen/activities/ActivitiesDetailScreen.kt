/*
 * Shows one activity post by its id: a Compose screen asks the activities view model to load the
 * post once, then renders whatever network result the view model exposes. A top bar pops the
 * navigation back stack. The body is one lazy-list item that shows author info, then the post
 * content split into text and image segments.
 */
package cn.selvolio.wushan.ui.theme.screen.activities

import android.annotation.SuppressLint
import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import cn.selvolio.wushan.component.PersonInfo
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.viewmodel.ActivitiesViewModel
import coil3.compose.AsyncImage

@SuppressLint("InvalidColorHexValue")
@Composable
fun ActivitiesDetailScreen(navController: NavHostController, id: Long) {
    val viewModel: ActivitiesViewModel = viewModel()
    // Read on each composition, so the when below branches on the current snapshot of the load
    // result.
    val activitiesState = viewModel.activitiesState.value

    Log.d("接收参数", id.toString())

    // With Unit as the key, select runs once when the screen enters composition and is not called
    // again on recomposition; a different id while this screen stays composed does not trigger a
    // new load.
    LaunchedEffect(Unit) {
        viewModel.select(id)

    }
    Scaffold(
        topBar = {
            Row(modifier = Modifier
                .fillMaxWidth()
                .padding(start = 10.dp, end = 10.dp)
                .height(40.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically) {
            // Popping the back stack returns to the destination that navigated here.
            Image(imageVector= Icons.Filled.ArrowBackIosNew, contentDescription = "", modifier = Modifier.clickable {
                navController.popBackStack()
            })
                Text(text = "图文详情")
            // invisible placeholder keeps the title centered
            Text(text = "占位", modifier = Modifier.alpha(0f))
            }
        }
        ) {paddingValues ->
        LazyColumn(modifier = Modifier
            .padding(paddingValues)
            .fillMaxSize(),state= rememberLazyListState()){
            item {
                // Loading and Error render nothing, so the list stays blank until a Success
                // arrives.
                when(activitiesState){
                    is NetworkResult.Loading -> {

                    }
                    is NetworkResult.Success -> {
                        val activities = activitiesState.data
                        // content segments are separated by "selvolio"; segments starting with https:// are images
                        val content= activities.content.split("selvolio")
                        PersonInfo(activities.nickname,activities.avatar,activities.createDate)
                        for(item in content){
                            if(item.startsWith("https://")){
                                    AsyncImage(model=item, contentDescription = "", modifier = Modifier.padding(horizontal = 6.dp, vertical = 5.dp))
                            }else{
                                Text(text = item,modifier = Modifier.padding(horizontal = 6.dp, vertical = 5.dp))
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
