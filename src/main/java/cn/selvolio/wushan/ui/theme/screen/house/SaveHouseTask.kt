package cn.selvolio.wushan.ui.theme.screen.house

import cn.selvolio.wushan.viewmodel.HouseViewModel
import kotlinx.coroutines.CoroutineScope
import okhttp3.MultipartBody

// Coroutine body that saves a house with its uploaded parts and encoded content.
internal class SaveHouseTask(
    private val viewModel: HouseViewModel,
    private val parts: List<MultipartBody.Part>,
    private val encodedContent: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.save(parts, encodedContent)
    }
}
