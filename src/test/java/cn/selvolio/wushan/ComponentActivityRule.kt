package cn.selvolio.wushan

import android.content.pm.ActivityInfo
import android.os.Handler
import androidx.compose.ui.platform.AndroidUiDispatcher
import kotlin.coroutines.ContinuationInterceptor
import androidx.activity.ComponentActivity
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** ui-test-manifest's manifest is not merged here: registers its ComponentActivity before a compose rule starts it. */
class ComponentActivityRule : ExternalResource() {
    override fun before() {
        restartUiDispatcher()
        shadowOf(RuntimeEnvironment.getApplication().packageManager).addOrUpdateActivity(
            ActivityInfo().apply { name = ComponentActivity::class.java.name; packageName = "cn.selvolio.wushan" })
    }
}

/**
 * Robolectric drops the main looper's messages between tests: a dispatch of AndroidUiDispatcher (which paging's
 * LazyPagingItems uses) posted at a test's end never runs and leaves it waiting forever. Re-posts its dispatch.
 */
fun restartUiDispatcher() {
    val d = AndroidUiDispatcher.Main[ContinuationInterceptor]!!
    val field = { name: String -> d.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(d) }
    (field("handler") as Handler).post(field("dispatchCallback") as Runnable)
}

/** Restarts AndroidUiDispatcher before each test (see restartUiDispatcher). */
class UiDispatcherRule : ExternalResource() {
    override fun before() = restartUiDispatcher()
}
