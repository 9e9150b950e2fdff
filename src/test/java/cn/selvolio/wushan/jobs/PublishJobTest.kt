/*
 * Hosts PubJobScreen and JobDetailScreen in a plain ComponentActivity inside a NavHost that starts
 * at the publish route, with Home reduced to a "主页" text. A test logs in, fills the form in screen
 * order and confirms. It then finds the job on the server by its unique name and navigates to its
 * detail by id. Validation and server refusals are checked through the latest toast, the
 * still-visible form title and the job's absence on the server.
 */
package cn.selvolio.wushan.jobs

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import cn.selvolio.wushan.ComponentActivityRule
import cn.selvolio.wushan.TestServer
import cn.selvolio.wushan.waitText
import cn.selvolio.wushan.model.Job
import cn.selvolio.wushan.navigation.Destination
import cn.selvolio.wushan.ui.theme.HappyWushanTheme
import cn.selvolio.wushan.ui.theme.screen.job.JobDetailScreen
import cn.selvolio.wushan.ui.theme.screen.job.PubJobScreen
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Issue 8: `pubJob` and `jobDetail/{id}`, which no button reaches: composed as MainScreen registers them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class PublishJobTest {
    @get:Rule(order = 0)
    val registerActivity = ComponentActivityRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<ComponentActivity>()
    private lateinit var nav: NavHostController
    /**
     * Each of the last six nanoTime digits indexes the numeral string, so "042" becomes "零四二". The
     * job name holds no ASCII digits.
     */
    private val name = "厨师" + System.nanoTime().toString().takeLast(6).map { "零一二三四五六七八九"[it - '0'] }.joinToString("")

    private fun open(phone: String) {
        // Logs in with the activity as context before composing, so the screens start with that
        // user's token in place.
        TestServer.login(rule.activity, phone)
        rule.setContent {
            HappyWushanTheme {
                nav = rememberNavController()
                NavHost(nav, Destination.PubJob.route) {
                    composable(Destination.Home.route) { Text("主页") }
                    composable(Destination.PubJob.route) { PubJobScreen(nav) }
                    // id is a Long with default 0; if arguments are null nothing is composed for
                    // the route.
                    composable(Destination.JobDetail.route, arguments = listOf(navArgument("id") {
                        type = NavType.LongType; defaultValue = 0L
                    })) { entry -> entry.arguments?.getLong("id")?.let { JobDetailScreen(nav, it) } }
                }
            }
        }
    }

    /** Fills 职位名、薪资、工作地点、描述 in screen order. */
    private fun fill(vararg texts: String) =
        texts.forEachIndexed { i, t -> if (t.isNotEmpty()) rule.onAllNodes(hasSetTextAction())[i].performTextInput(t) }

    /**
     * Looks only at the first 100 jobs of page 1 and matches by name. Null means no such job
     * there; it throws if the response has no data.
     */
    private fun serverJob(): Job? = runBlocking { TestServer.api().jobPage(1, 100) }.data!!.list.find { it.jobName == name }

    @Test
    fun aPublishedJobShowsInItsDetail() {
        open("13700000021")
        fill(name, "面议 每月 五千", "武山县 城关镇", "负责后厨 做饭\n包吃住")
        rule.onNodeWithText("确定").performClick()
        rule.waitText("主页")
        val id = serverJob()!!.id
        // Navigation must run on the UI thread.
        rule.runOnUiThread { nav.navigate("jobDetail/$id") }
        rule.waitText(name)
        for (t in listOf("面议 每月 五千", "武山县 城关镇", "负责后厨 做饭\n包吃住")) rule.onNodeWithText(t).assertExists()
        rule.onNodeWithText("拨打电话").performClick()
        val dial = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:13700000021", dial.data.toString())
    }

    @Test
    fun anEmptyPlaceIsRefusedWithItsMessageAndNothingIsSent() {
        open("13700000022")
        // Salary and place are left blank, yet the expected toast names only the place.
        fill(name, "", "", "描述")
        rule.onNodeWithText("确定").performClick()
        rule.waitForIdle()
        assertEquals("工作地点不能为空", ShadowToast.getTextOfLatestToast())
        // "职位发布" is the form's title, so the screen did not navigate away.
        rule.onNodeWithText("职位发布").assertExists()
        assertNull(serverJob())
    }

    @Test
    fun aServerRefusalIsShown() {
        open("13700000023")
        runBlocking { TestServer.api().logout() } // 在别处退出了登录：这台设备的 token 已失效
        // The place is filled this time, so validation passes and the request reaches the server
        // with the dead token.
        fill(name, "", "武山", "描述")
        rule.onNodeWithText("确定").performClick()
        // waitForIdle inside the condition lets UI work run between toast checks.
        rule.waitUntil(10_000) { rule.waitForIdle(); ShadowToast.getTextOfLatestToast() == "登录已失效，请重新登录" }
        rule.onNodeWithText("职位发布").assertExists()
        assertNull(serverJob())
    }
}
