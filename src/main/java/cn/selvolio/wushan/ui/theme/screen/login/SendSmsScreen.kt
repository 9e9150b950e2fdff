/*
 * Lets the user type a phone number and request a verification SMS through SmsViewModel, with a
 * close icon that pops the navigation back stack. The typed number lives in a remembered state
 * holder that both the text field and the button read. The button hands that holder and the view
 * model to SendSmsTask, run in a composition-bound coroutine. The view model's smsState is read
 * during composition, so each change recomposes the screen and the when block reacts to it.
 */
package cn.selvolio.wushan.ui.theme.screen.login

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import cn.selvolio.wushan.component.ShowToast
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.viewmodel.SmsViewModel
import kotlinx.coroutines.launch

@Composable
fun SendSmsScreen(navController: NavHostController, viewModel: SmsViewModel = viewModel()) {
    // The holder itself, not its string, goes to SendSmsTask, so the task sees whatever the field
    // holds when it runs.
    var phone = remember { mutableStateOf("") }
    val sendSmsState by viewModel.smsState
    // Coroutines launched from this scope are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // This runs on every recomposition, so the toast call repeats for as long as the state stays
    // Success, not only once per send.
    when (sendSmsState) {
        is NetworkResult.Loading -> { /* show nothing */
        }

        is NetworkResult.Success -> {
            ShowToast("验证已发送")
        }

        is NetworkResult.Error -> {
        }
    }
    Scaffold(
        topBar = {
            Column(modifier = Modifier.padding(10.dp)) {
                Image(
                    imageVector = Icons.Filled.Close,
                    contentDescription = "",
                    modifier = Modifier.clickable {
                        navController.popBackStack()
                    })
            }
        },
        content = { paddings ->
            Column(modifier = Modifier.padding(paddings)) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(15.dp), horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Reading phone.value here and in the button's enabled check makes each
                    // keystroke recompose both the field and the button.
                    OutlinedTextField(
                        value = phone.value,
                        onValueChange = { phone.value = it },
                        modifier = Modifier
                            .fillMaxWidth(),
                        label = { Text("输入手机号") },
                        keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Phone),
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    // Only length is checked: ten characters keep the button disabled, the
                    // eleventh enables it, and a twelfth disables it again.
                    Button(
                        onClick = {
                            scope.launch(block = SendSmsTask(viewModel, phone))
                        },
                        modifier = Modifier
                            .fillMaxWidth(),
                        enabled = phone.value.length == 11
                    ) {
                        Text("发送验证码")
                    }
                }
            }
        })
}
