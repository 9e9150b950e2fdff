package cn.selvolio.wushan.ui.theme.screen.user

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
import androidx.compose.material3.Button
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import cn.selvolio.wushan.component.ShowToast
import cn.selvolio.wushan.component.text.CustomTextField
import cn.selvolio.wushan.component.text.InputType
import cn.selvolio.wushan.model.UserParams
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.viewmodel.UserViewModel
import kotlinx.coroutines.launch

// 重置当前账号的密码
@Composable
fun ResetPasswordScreen(navController: NavHostController, viewModel: UserViewModel = viewModel()) {
    val scope = rememberCoroutineScope()
    var password by remember { mutableStateOf("") }
    var confirm by remember { mutableStateOf("") }
    var isValid by remember { mutableStateOf(false) }
    var isLoading by remember { mutableStateOf(false) }

    when (val state = viewModel.userState.value) {
        is NetworkResult.Success -> {
            ShowToast("密码已修改")
            LaunchedEffect(state) { navController.popBackStack() }
        }

        is NetworkResult.Error -> {
            LaunchedEffect(state) { isLoading = false }
            ShowToast(state.message.toString())
        }

        NetworkResult.Loading -> {}
    }

    Scaffold(topBar = {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 10.dp, end = 10.dp).height(40.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(Icons.Default.ArrowBackIosNew, "返回", Modifier.clickable { navController.popBackStack() })
            Text("重置密码")
            Text("设置", modifier = Modifier.alpha(0f))
        }
    }) { paddingValues ->
        Column(modifier = Modifier.padding(paddingValues).padding(16.dp)) {
            CustomTextField(
                InputType.Password, "密码长度6-18位字母数字组合",
                onValidationResult = { isValid = it }, onValueChange = { password = it })
            CustomTextField(InputType.Password, "再次输入新密码", onValueChange = { confirm = it })
            if (confirm.isNotEmpty() && confirm != password) {
                Text("两次输入的密码不一致", color = Color.Red)
            }
            Button(
                onClick = {
                    isLoading = true
                    scope.launch(block = ResetPasswordTask(viewModel, UserParams(password)))
                },
                modifier = Modifier.fillMaxWidth().padding(top = 30.dp),
                enabled = isValid && password == confirm && !isLoading
            ) {
                Text(if (isLoading) "提交中..." else "确定")
            }
        }
    }
}
