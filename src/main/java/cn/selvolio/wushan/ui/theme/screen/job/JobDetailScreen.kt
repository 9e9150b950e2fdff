/*
 * Shows one job's details loaded by id through JobViewModel. The effect asks the view model to
 * select the id, and the screen renders whatever jobState holds. Only a Success shows content and
 * the dial-phone bottom bar; while loading or on error both stay empty.
 */
package cn.selvolio.wushan.ui.theme.screen.job

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBackIosNew
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import cn.selvolio.wushan.component.DialPhoneButton
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.viewmodel.JobViewModel

@Composable
fun JobDetailScreen(navController: NavHostController, id: Long) {
    val viewModel = viewModel<JobViewModel>()
    // Reading the value here subscribes the screen, so it recomposes when the result of select
    // arrives.
    val jobState = viewModel.jobState.value
    // Keyed on id: it runs when the screen enters composition and again only if id changes, not on
    // every recomposition.
    LaunchedEffect(id) {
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
                Image(Icons.Filled.ArrowBackIosNew, "", Modifier.clickable { navController.popBackStack() })
                Text("职位详情")
                // Invisible but space-taking, so the title stays centred between the arrow and
                // this text.
                Text("占位", modifier = Modifier.alpha(0f))
            }
        },
        bottomBar = {
            if (jobState is NetworkResult.Success) {
                Row(modifier = Modifier.fillMaxWidth().height(70.dp).padding(10.dp)) {
                    // weight(1f) lets the dial button take the full row width inside the 10 dp
                    // padding.
                    DialPhoneButton(jobState.data.phone, Modifier.weight(1f))
                }
            }
        }
    ) { paddingValues ->
        if (jobState is NetworkResult.Success) {
            val job = jobState.data
            Column(modifier = Modifier.padding(paddingValues).padding(15.dp)) {
                Text(job.jobName, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                Text(
                    job.salary.ifEmpty { "面议" },
                    modifier = Modifier.padding(top = 5.dp, bottom = 5.dp),
                    color = Color.Red,
                    style = MaterialTheme.typography.bodyMedium
                )
                Text(job.jobAddress, style = MaterialTheme.typography.bodySmall)
                Text(job.createDate, color = Color.Gray, style = MaterialTheme.typography.bodySmall)
                Text(job.jobDetail, modifier = Modifier.padding(top = 10.dp))
            }
        }
    }
}
