/*
 * Renders a phone-number login form with a button that requests an SMS code and a button that
 * submits the phone and code, both through SmsViewModel. Local state drives the form: it sets the
 * busy flags before calling the ViewModel, and clears them when the ViewModel's send or check
 * state turns to an error, or, for sending, to success. A successful check stores the token and
 * user id, then navigates to the home route and clears the back stack. A 60-second countdown,
 * advanced by a relaunching effect, blocks repeated code requests.
 */
package cn.selvolio.wushan.ui.theme.screen.login

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import cn.selvolio.wushan.component.ShowToast
import cn.selvolio.wushan.navigation.Destination
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.utils.TokenManager
import cn.selvolio.wushan.viewmodel.SmsViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Field and button enabling derive from phone and code on each recomposition. The busy flags block
 * repeated taps until a result or the countdown clears them.
 */
@Composable
fun PhoneLoginScreen(
    navController: NavHostController,
    viewModel: SmsViewModel = viewModel()
) {
    var phone by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    var countdown by remember { mutableIntStateOf(0) }
    // True for the whole resend countdown, from the tap until countdown reaches 0; it is separate
    // from showSendingLoading, which only covers the send request.
    var showCodeLoading by remember { mutableStateOf(false) }
    var showLoginLoading by remember { mutableStateOf(false) }
    var showSendingLoading by remember { mutableStateOf(false) }
    var phoneNumberError by remember { mutableStateOf<String?>(null) }
    
    // Both results are read during composition, so the branches below run again on every
    // recomposition while a result is held, not just once per change.
    val smsState = viewModel.smsState.value
    val loginState = viewModel.checkState.value
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val keyboardController = LocalSoftwareKeyboardController.current

    // The Loading branches do nothing; the busy flags were already set in the click handlers
    // before the ViewModel call.
    when (smsState) {
        is NetworkResult.Loading -> {

        }
        is NetworkResult.Success -> {
            // Clearing the sending flag here lets the button label fall back from the sending text
            // once a reply arrives, whether it succeeded or failed.
            showSendingLoading = false
            ShowToast(smsState.data)
        }
        is NetworkResult.Error -> {
            showSendingLoading = false
            ShowToast(smsState.message.toString())
        }
    }

    when (loginState) {
        is NetworkResult.Loading -> {

        }
        is NetworkResult.Success -> LaunchedEffect(loginState) {
            TokenManager.saveToken(context, loginState.data.token)
            TokenManager.saveUserId(context, loginState.data.userId)
            navController.navigate(Destination.Home.route) {
                // Popping up to and including the graph's start destination removes the login
                // screens, so Back from home does not return here.
                popUpTo(navController.graph.startDestinationId) {
                    inclusive = true
                }
            }
        }
        is NetworkResult.Error -> {
            // The reset runs inside an effect keyed on the error, so the state write happens once
            // per error instead of during composition itself.
            LaunchedEffect(loginState) { showLoginLoading = false }
            ShowToast(loginState.message.toString())
        }
    }

    // The length check and the regex both require 11 digits, starting with 1 and then a digit from
    // 3 to 9. For example, 13812345678 passes, while 12812345678 fails on its second digit.
    fun validatePhoneNumber(number: String) =
        number.length == 11 && number.matches(Regex("^1[3-9]\\d{9}$"))

    Scaffold(
        topBar = {
            Column(modifier = Modifier.padding(10.dp)) {
                Image(
                    imageVector = Icons.Filled.Close,
                    contentDescription = "",
                    modifier = Modifier.clickable {
                        keyboardController?.hide()
                        navController.popBackStack()
                    }
                )
            }
        }
    ) { paddingValues ->
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier.padding(paddingValues),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(15.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Non-digits are stripped before storing, so pasted text such as 138-1234-5678
                    // becomes 13812345678.
                    OutlinedTextField(
                        value = phone,
                        onValueChange = { newValue ->
                            val filteredValue = newValue.filter { char -> char.isDigit() }
                            phone = filteredValue
                            
                            phoneNumberError = when {
                                // A partial number under 11 digits shows no error, so the message
                                // does not appear while the user is still typing.
                                filteredValue.isEmpty() -> null
                                // Longer input is still stored, for example 13 digits, and only
                                // flagged here; the phone-validity checks below then stay false,
                                // which keeps both buttons disabled.
                                filteredValue.length > 11 -> "手机号不能超过11位"
                                filteredValue.length == 11 && !validatePhoneNumber(filteredValue) -> "请输入正确的手机号格式"
                                else -> null
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text("请输入手机号") },
                        keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Phone),
                        isError = phoneNumberError != null,
                        supportingText = { phoneNumberError?.let { Text(it, color = Color.Red) } },
                        singleLine = true
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // An edit that would make the code longer than 6 digits is ignored, and
                        // the previous value is kept rather than truncated.
                        OutlinedTextField(
                            value = code,
                            onValueChange = { newValue ->
                                val filteredValue = newValue.filter { char -> char.isDigit() }
                                if (filteredValue.length <= 6) code = filteredValue
                            },
                            modifier = Modifier.weight(1f),
                            placeholder = { Text("请输入验证码") },
                            keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Number),
                            singleLine = true
                        )

                        Spacer(modifier = Modifier.width(8.dp))
                        // Computed from the current phone on each recomposition; both button
                        // enablings depend on it.
                        val isPhoneValid = phone.length == 11 && validatePhoneNumber(phone)
                        val codeButtonText = when {
                            // The countdown label wins over the sending label. Because both flags
                            // are set together on tap, the countdown text shows at once, even
                            // while the request is in flight.
                            showCodeLoading -> "重新获取(${countdown}s)"
                            showSendingLoading -> "发送中..."
                            else -> "获取验证码"
                        }
                        Button(
                            onClick = {
                                if (!showCodeLoading && isPhoneValid) {
                                    keyboardController?.hide()
                                    showSendingLoading = true
                                    showCodeLoading = true
                                    countdown = 60
                                    // The coroutine belongs to rememberCoroutineScope, so it is
                                    // cancelled if this screen leaves composition.
                                    scope.launch {
                                        viewModel.send(phone)
                                    }
                                }
                            },
                            modifier = Modifier.width(120.dp),
                            enabled = !showCodeLoading && !showSendingLoading && isPhoneValid
                        ) {
                            Text(codeButtonText)
                        }
                    }

                    Spacer(modifier = Modifier.height(24.dp))


                    val isPhoneValid = phone.length == 11 && validatePhoneNumber(phone)
                    // Login requires exactly 6 code digits, a valid phone and no login already
                    // running; the flag is cleared only by the error branch, since success
                    // navigates away.
                    val isLoginEnabled = code.length == 6 && isPhoneValid && !showLoginLoading
                    Button(
                        onClick = { 
                            if (isLoginEnabled) {
                                keyboardController?.hide()
                                // Setting the flag first disables the button and shows the overlay
                                // before the check starts.
                                showLoginLoading = true
                                scope.launch { viewModel.check(phone, code)  }
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = isLoginEnabled
                    ) {
                        Text(if (showLoginLoading) "登录中..." else "登录")
                    }

                    // The effect is keyed on countdown, so each decrement restarts it. Starting
                    // from 60, it waits one second and drops to 59, then 58, and so on. At 0 it
                    // clears showCodeLoading, which removes this effect and re-enables the code
                    // button if the phone is still valid.
                    if (showCodeLoading) {
                        // Ticks the resend countdown once per second
                        LaunchedEffect(countdown) {
                            if (countdown > 0) {
                                delay(1000)
                                countdown--
                            } else {
                                showCodeLoading = false
                            }
                        }
                    }
                }
            }
            
            // Declared after the form inside the same Box, so the dimmed overlay draws on top of
            // the form while a login is running.
            if (showLoginLoading) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.5f)),
                    contentAlignment = Alignment.Center
                ) {
                    // A fixed 120dp white card centred on the overlay holds the spinner and the
                    // logging-in label.
                    Box(
                        modifier = Modifier
                            .size(120.dp)
                            .background(
                                Color.White,
                                RoundedCornerShape(12.dp)
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(40.dp),
                                color = Color.Blue
                            )
                            Spacer(modifier = Modifier.height(12.dp))
                            Text(
                                text = "登录中...",
                                color = Color.Black
                            )
                        }
                    }
                }
            }
        }
    }
}
