package cn.selvolio.wushan

import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.os.Handler
import androidx.compose.ui.platform.AndroidUiDispatcher
import java.nio.ByteBuffer
import kotlin.coroutines.ContinuationInterceptor
import androidx.activity.ComponentActivity
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** ui-test-manifest's manifest is not merged here: registers its ComponentActivity before a compose rule starts it. */
class ComponentActivityRule : UiDispatcherRule() {
    override fun before() {
        super.before()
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

/**
 * Robolectric's native graphics look up their JNI classes (java.nio buffers, FileDescriptor) once, at their first use.
 * When that first use is a picture that Coil decodes on a background thread, and Coil interrupts that thread because
 * the picture left the screen, the lookup fails and the native code aborts the whole test JVM. Makes the first use
 * here, on the main thread.
 */
fun readyNativeGraphics() = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4))

/** Restarts AndroidUiDispatcher (see restartUiDispatcher) and readies native graphics before each test. */
open class UiDispatcherRule : ExternalResource() {
    override fun before() {
        restartUiDispatcher()
        readyNativeGraphics()
    }
}
