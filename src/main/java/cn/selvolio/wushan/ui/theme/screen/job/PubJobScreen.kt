/*
 * Renders a form for posting a job and submits it through JobViewModel. As the user types, the
 * values are written straight into the Job held by jobInfo. The confirm button checks the required
 * fields, then launches SaveJobTask in a coroutine scope tied to this composition. The view
 * model's jobState decides what happens next: an error shows its message, loading adds nothing,
 * and success navigates to the home route.
 */
package cn.selvolio.wushan.ui.theme.screen.job

import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowBackIosNew
import androidx.compose.material3.Button
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import cn.selvolio.wushan.component.ShowToast
import cn.selvolio.wushan.component.text.ChineseTextField
import cn.selvolio.wushan.component.text.MultiLineTextEditor
import cn.selvolio.wushan.model.Job
import cn.selvolio.wushan.navigation.Destination
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.viewmodel.JobViewModel
import kotlinx.coroutines.launch

@Composable
fun PubJobScreen(navController: NavHostController) {
    // The state keeps one Job for as long as the screen stays in composition. The field callbacks
    // below assign its properties in place rather than replacing the value, so the click handler
    // reads whatever was last typed.
    val jobInfo = remember {
        mutableStateOf(Job())
    }
    val model: JobViewModel = viewModel()
    // Reading jobState through a delegate makes this composable recompose whenever the save
    // request moves between loading, error and success.
    val jobState by model.jobState
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    when (jobState) {
        is NetworkResult.Error -> {
            // The explicit cast is needed because jobState is a delegated property, so the
            // is-check above cannot smart cast it.
            ShowToast((jobState as NetworkResult.Error<*>).message.toString())
        }

        NetworkResult.Loading -> {
        }

        is NetworkResult.Success -> LaunchedEffect(jobState) {
            // Running inside LaunchedEffect keyed on jobState makes the navigation fire once per
            // new Success value rather than on every recomposition. popUpTo(Home) pops the entries
            // above Home, so the form is not left on the back stack.
            navController.navigate(Destination.Home.route) {
                popUpTo(Destination.Home.route)
            }
        }
    }
    Scaffold(
        modifier = Modifier.padding(16.dp),
        topBar = {
            Row(
                horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically
            ) {
                Image(imageVector = Icons.Outlined.ArrowBackIosNew,
                    contentDescription = "",
                    modifier = Modifier.clickable {
                        // The back arrow leaves the form without saving anything.
                        navController.popBackStack()
                    })
                Spacer(Modifier.width(10.dp))
                Text("职位发布")
            }
        }, bottomBar = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The checks run in order: job name, work address, description. The first empty
                // one shows a short toast and returns from the click without saving. Salary is
                // never checked, so an empty salary is submitted as is. A value of only spaces is
                // not equal to "" and passes. Once all checks pass, the block built by SaveJobTask
                // from the model and jobInfo runs in scope, which is cancelled if the screen
                // leaves composition.
                Button(
                    onClick = {
                        if (jobInfo.value.jobName == "") {
                            Toast.makeText(context, "职位名不能为空", Toast.LENGTH_SHORT).show()
                            return@Button
                        }
                        if (jobInfo.value.jobAddress == "") {
                            Toast.makeText(context, "工作地点不能为空", Toast.LENGTH_SHORT).show()
                            return@Button
                        }
                        if (jobInfo.value.jobDetail == "") {
                            Toast.makeText(context, "描述不能为空", Toast.LENGTH_SHORT).show()
                            return@Button
                        }
                        scope.launch(block = SaveJobTask(model, jobInfo))
                    },
                    content = { Text(text = "确定") },
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    ) { scaffoldPadding ->
        Column(
            modifier = Modifier
                .padding(scaffoldPadding)
                .padding(top = 40.dp)
                .verticalScroll(rememberScrollState())
                .imePadding()
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The regex requires one or more characters in the range U+4E00 to U+9FA5. For
            // example, "司机" matches, while "司机1" or an empty string does not. Names are also
            // capped at 40 characters.
            ChineseTextField(
                maxLength = 40,
                modifier = Modifier.padding(bottom = 8.dp),
                placeholder = "职位名",
                validationRegex = "^[\\u4E00-\\u9FA5]+\$".toRegex(),
                regexErrorMessage = "只能输入中文汉字"
            ) {
                jobInfo.value.jobName = it
            }
            ChineseTextField(
                maxLength = 20, modifier = Modifier.padding(bottom = 8.dp), placeholder = "薪资不填为面议"
            ) {
                // The salary field gets no regex, so any text up to 20 characters is stored.
                jobInfo.value.salary = it
            }
            Spacer(Modifier.width(10.dp))
            ChineseTextField(
                maxLength = 40,
                modifier = Modifier.padding(bottom = 8.dp),
                placeholder = "工作地点",
            ) {
                // The address has no pattern, only a 40-character cap, and is the second required
                // field.
                jobInfo.value.jobAddress = it
            }
            Spacer(Modifier.width(10.dp))
            // Text up to 500 characters goes directly into jobDetail, the last field the confirm
            // button requires.
            MultiLineTextEditor(
                maxLength = 500,
                modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
                onTextChange = { jobInfo.value.jobDetail = it },
                textStyle = TextStyle.Default.copy(fontSize = 16.sp)
            )
        }
    }
}
