/*
 * Drives MainActivity from launch against the in-process stub server. Each test calls start first,
 * which starts the server, sets the version the server is to report, stores the privacy flag and
 * launches the activity. Assertions then go through Compose nodes for the home tabs and bottom
 * bar, through the stored privacy flag, and through Robolectric shadows for the update dialog and
 * the intent its button starts. The version is a system property shared by the whole JVM, so
 * resetVersion clears it after every test.
 */
package cn.selvolio.wushan

import org.robolectric.shadows.ShadowBuild
import android.content.IntentFilter
import android.content.ComponentName
import android.app.AlertDialog
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import cn.selvolio.wushan.utils.TokenManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The start through MainActivity against the server of stubs/: home, bottom bar, privacy dialog, update check. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * Order 0 makes this the outer rule, wrapping the compose rule below.
     */
    @get:Rule(order = 0)
    val uiDispatcher = UiDispatcherRule()

    /**
     * An empty compose rule launches no activity of its own: start launches MainActivity, and the
     * rule then finds that activity's Compose content.
     */
    @get:Rule(order = 1)
    val rule = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<MyApp>()

    private fun start(consentGiven: Boolean = true, serverVersion: Int = 1): ActivityScenario<MainActivity> {
        // Reading the lazy server property starts the server and points the base-URL setting at it
        // before the activity creates any client.
        TestServer.server
        System.setProperty("stub.versionCode", serverVersion.toString())
        // The stored flag is the reverse of consent: false means the privacy dialog has been
        // agreed to, as the agreement test confirms.
        TokenManager.savePrivacy(context, !consentGiven)
        return ActivityScenario.launch(MainActivity::class.java).also { rule.waitForIdle() }
    }

    @After
    fun resetVersion() {
        System.clearProperty("stub.versionCode")
    }

    @Test
    fun homeShowsItsTabsAndTheBottomBarOpensTopicsAndProfile() {
        start()
        for (tab in listOf("房屋租售", "二手闲置", "同城", "图文", "农产品", "便民电话"))
            rule.onNodeWithText(tab).assertExists()
        rule.onNodeWithText("话题").performClick()
        rule.onNodeWithText("房屋租售").assertDoesNotExist()
        rule.onNodeWithText("我的").performClick()
        rule.onNodeWithText("设置").assertExists()
        rule.onNodeWithText("主页").performClick()
        rule.onNodeWithText("房屋租售").assertExists()
    }

    @Test
    fun privacyDialogOnFirstStartAndAgreeingKeepsItAway() {
        start(consentGiven = false)
        rule.onNodeWithText("欢迎使用幸福武山").assertExists()
        rule.onNodeWithText("同意").performClick()
        assertEquals(false, TokenManager.getPrivacy(context))
        // A second launch reads the stored flag afresh, and the dialog must not come back.
        ActivityScenario.launch(MainActivity::class.java)
        rule.waitForIdle()
        rule.onNodeWithText("欢迎使用幸福武山").assertDoesNotExist()
    }

    @Test
    fun aNewerServerVersionShowsTheUpdateDialogWhoseButtonOpensTheStore() {
        // 小米手机，装有小米应用商店：打开商店里本应用的详情页
        ShadowBuild.setBrand("Xiaomi")
        val store = ComponentName("com.xiaomi.market", "com.xiaomi.market.Main")
        // The package manager gets an activity in the store package that answers both a launcher
        // intent and a view intent with the market scheme, so the app can find the store when it
        // resolves either one.
        shadowOf(context.packageManager).apply {
            addActivityIfNotPresent(store)
            addIntentFilterForActivity(store, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
            addIntentFilterForActivity(store, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("market") })
        }
        // Version 2 is newer than the app's own, so the update dialog is already the latest
        // AlertDialog once start returns.
        start(serverVersion = 2).onActivity { activity ->
            val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
            assertEquals("发现新版本 1.0", shadowOf(dialog).title)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            val opened = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, opened.action)
            // The intent names the details page for this app's own package and is pinned to the
            // store package set up above.
            assertEquals("market://details?id=${context.packageName}", opened.dataString)
            assertEquals("com.xiaomi.market", opened.`package`)
        }
    }

    @Test
    fun noUpdateDialogWhenTheServerVersionIsNotNewer() {
        start(serverVersion = 1)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        // With the default consent, the flag stays false after launch.
        assertFalse(TokenManager.getPrivacy(context)!!)
    }
}
