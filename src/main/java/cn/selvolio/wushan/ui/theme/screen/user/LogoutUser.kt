package cn.selvolio.wushan.ui.theme.screen.user

import cn.selvolio.wushan.viewmodel.UserViewModel

/**
 * 注销用户方法
 *
 * 这个函数使用Kotlin协程实现，主要用于用户登出操作它通过调用用户视图模型中的logout方法来实现登出功能
 *
 * @param viewModel 用户视图模型，包含用于登出的业务逻辑
 */
suspend fun logoutUser(viewModel: UserViewModel) {
    // 调用用户视图模型中的登出方法，执行登出操作
    viewModel.logout()
}
