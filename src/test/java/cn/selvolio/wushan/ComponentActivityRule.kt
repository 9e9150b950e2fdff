package cn.selvolio.wushan

import android.content.pm.ActivityInfo
import androidx.activity.ComponentActivity
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** ui-test-manifest's manifest is not merged here: registers its ComponentActivity before a compose rule starts it. */
class ComponentActivityRule : ExternalResource() {
    override fun before() {
        shadowOf(RuntimeEnvironment.getApplication().packageManager).addOrUpdateActivity(
            ActivityInfo().apply { name = ComponentActivity::class.java.name; packageName = "cn.selvolio.wushan" })
    }
}
