/*
 * Coroutine body that saves an activity: it joins the tags into one URL-encoded string, turns the
 * selected URIs into multipart parts, then passes both with the current title to the view model.
 */
package cn.selvolio.wushan.ui.theme.screen.activities

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import cn.selvolio.wushan.utils.CommUtils
import cn.selvolio.wushan.viewmodel.ActivitiesViewModel
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope

internal class SaveActivitiesTask(
    private val tags: List<String>,
    private val context: Context,
    private val uris: List<Uri>,
    private val model: ActivitiesViewModel,
    private val title: MutableState<String>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Tags are joined with the literal separator "selvolio" and then form-encoded as UTF-8, so
        // ["a b", "c"] becomes a+bselvolioc.
        val encodedContent = URLEncoder.encode(tags.joinToString("selvolio"), "UTF-8")
        val multipartBodies = CommUtils.getMultipartBodyFromUri(context, uris)
        // The title is read when the task runs, not when it is built.
        model.save(title.value, encodedContent, multipartBodies)
    }
}
