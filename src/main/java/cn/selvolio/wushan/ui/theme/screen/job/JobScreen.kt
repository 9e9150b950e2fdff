/*
 * Shows a paged list of job postings from the view model's pager and opens a detail route when a
 * row is tapped. The pager flow is collected into lazy paging items that PagingList renders,
 * handing each item to the row lambda, which draws a white card with name, salary and address.
 */
package cn.selvolio.wushan.ui.theme.screen.job

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.paging.compose.collectAsLazyPagingItems

import cn.selvolio.wushan.component.refresh.PagingList
import cn.selvolio.wushan.viewmodel.JobViewModel

/**
 * The view model defaults to the one obtained through viewModel(), so callers normally pass only
 * the nav controller.
 */
@Composable
fun JobScreen(viewModel: JobViewModel = viewModel(), navController: NavHostController) {
    PagingList(
        lazyPagingItems = viewModel.jobPager.collectAsLazyPagingItems(),
        emptyContent = { }
    ) { item ->
        if (item != null) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White)
                    .padding(start = 5.dp, end = 5.dp)
                    .clickable {
                        // The route is the prefix plus the id, so id 42 gives "jobDetail/42",
                        // which must match a destination registered on this controller.
                        navController
                            .navigate("jobDetail/" + item.id)
                    },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The 10dp padding sits inside the clickable area, so taps on the padding also
                // open the detail.
                Column(
                    modifier = Modifier
                        .padding(10.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = item.jobName,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    Text(
                        item.salary,
                        modifier = Modifier.padding(top = 5.dp, bottom = 5.dp),
                        color = Color.Red,
                        style = MaterialTheme.typography.bodyMedium
                    )
                    Text(item.jobAddress, style = MaterialTheme.typography.bodySmall)
                }
            }
            // Leaves a 1dp gap after every card, which separates neighbouring cards.
            Spacer(modifier = Modifier.height(1.dp))
        }
    }
}
