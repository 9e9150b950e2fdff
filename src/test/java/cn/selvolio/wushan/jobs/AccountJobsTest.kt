/*
 * Walks the account pages of MainActivity against the stub server. start logs a phone in by SMS
 * when given one, stores the privacy flag as agreed and launches the activity. tap waits for each
 * label before clicking it, so a list of labels walks through the app page by page. Data the pages
 * should show is made beforehand through the ApiService as the logged-in user, and outcomes are
 * checked both on screen and by asking the server again. Pages that no button reaches are composed
 * on their own, by route, inside a fresh NavHost.
 */
package cn.selvolio.wushan.jobs

import androidx.compose.ui.test.assertIsFocused
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import cn.selvolio.wushan.MainActivity
import cn.selvolio.wushan.MyApp
import cn.selvolio.wushan.TestServer
import cn.selvolio.wushan.UiDispatcherRule
import cn.selvolio.wushan.answerPicker
import cn.selvolio.wushan.png
import cn.selvolio.wushan.waitFor
import cn.selvolio.wushan.waitText
import cn.selvolio.wushan.model.User
import cn.selvolio.wushan.model.UserParams
import cn.selvolio.wushan.navigation.Destination
import cn.selvolio.wushan.ui.theme.HappyWushanTheme
import cn.selvolio.wushan.ui.theme.screen.login.SendSmsScreen
import cn.selvolio.wushan.ui.theme.screen.user.PublishScreen
import cn.selvolio.wushan.utils.TokenManager
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Issue 10: profile, user info, my posts, settings, account, feedback, about pages, sendSms and publish routes. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AccountJobsTest {
    @get:Rule(order = 0)
    val uiDispatcher = UiDispatcherRule()

    @get:Rule(order = 1)
    val rule = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<MyApp>()
    /**
     * The property is lazy, so the server starts, and the base URL is set, only when a test first
     * needs the API.
     */
    private val api by lazy { TestServer.api() }

    private fun start(phone: String? = null): ActivityScenario<MainActivity> {
        TestServer.server
        // False stores the privacy agreement, so no privacy dialog covers the pages.
        TokenManager.savePrivacy(context, false)
        // Logging in before launch means the activity starts with the token and user id already
        // stored.
        phone?.let { TestServer.login(context, it) }
        return ActivityScenario.launch(MainActivity::class.java).also { rule.waitForIdle() }
    }

    // 网络结果经主线程 Looper 送回：等待时让它运转
    private fun tap(vararg labels: String) = labels.forEach { rule.waitText(it); rule.onNodeWithText(it).performClick(); rule.waitForIdle() }
    /**
     * Returns the i-th node that takes text input, in the order the semantics tree lists them.
     */
    private fun field(i: Int) = rule.onAllNodes(hasSetTextAction())[i]
    /**
     * Only the phone and password are filled in; a code of 0 is the success the tests look for.
     */
    private fun passwordLogin(phone: String, password: String) = runBlocking { api.login(User("", 0, phone, "", "", password)) }

    /**
     * Builds one multipart image part named file, which the save calls below upload.
     */
    private fun part() = listOf(MultipartBody.Part.createFormData("file", "0.jpg", png().toRequestBody("image/*".toMediaType())))

    private fun pickImage(scenario: ActivityScenario<MainActivity>) = scenario.onActivity { answerPicker(it, 1) }

    private fun loadedUrl(scenario: ActivityScenario<MainActivity>): String? {
        // Searches the view tree depth-first from the window's decor view and takes the first
        // WebView it finds, or null when there is none.
        fun find(v: View): WebView? = v as? WebView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        var url: String? = null
        // onActivity runs the block on the main thread, so the URL is passed out through the
        // captured variable.
        scenario.onActivity { url = find(it.window.decorView)?.let { w -> shadowOf(w).lastLoadedUrl } }
        return url
    }

    @Test
    fun profileShowsTheUserAndUserInfoSavesAvatarAndName() {
        val scenario = start("13500000010")
        tap("我的")
        rule.waitText("用户0010")
        rule.onNodeWithText("设置").assertExists()
        rule.onNodeWithText("我的发布").assertExists()
        rule.onAllNodesWithText("话题").assertCountEquals(2) // 底栏与“我的话题”入口
        tap("用户0010", "头像")
        // Saving stays disabled until a new avatar has been picked.
        rule.onNodeWithText("保存").assertIsNotEnabled()
        pickImage(scenario)
        rule.waitFor { rule.onAllNodes(hasText("保存") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        tap("保存")
        rule.waitText("我的发布")
        // The server now stores an https address for the uploaded avatar.
        assertTrue(runBlocking { api.getUserInfo() }.data!!.avatarUrl.startsWith("https://"))
        tap("用户0010", "用户名")
        // The name dialog opens with its text field already focused.
        rule.onNode(hasSetTextAction()).assertIsFocused()
        rule.onNodeWithText("请输入新用户名").performTextInput("新名字10")
        tap("确定", "保存")
        rule.waitText("我的发布")
        rule.waitText("新名字10")
        assertEquals("新名字10", runBlocking { api.getUserInfo() }.data!!.username)
    }

    @Test
    fun myPostsShowsOwnPostsByTabAndDeleteRemovesOne() {
        // The login happens before any page opens, so the posts below are made as this user; start
        // then finds the token already stored.
        TestServer.login(context, "13500000011")
        runBlocking {
            api.saveHouse(part(), "我的房甲11"); api.saveHouse(part(), "我的房乙11")
            api.saveUsed(part(), "我的二手11", 0); api.saveActivities("标题11", "我的图文11", part())
            api.saveHomeService(part(), "我的同城11", 0); api.saveAgriculture(part(), "我的农产11")
        }
        start()
        tap("我的")
        rule.waitText("用户0011")
        tap("我的发布")
        rule.waitText("我的房甲11")
        // The delete button is the clickable node that holds a delete icon next to this post's
        // text. The unmerged tree is needed because, in the merged tree, the icon is merged into
        // the button and is not matched as a child.
        rule.onNode(hasClickAction() and hasAnyChild(hasContentDescription("删除")) and hasAnySibling(hasText("我的房甲11")),
            useUnmergedTree = true).performClick()
        rule.waitFor { rule.onAllNodesWithText("我的房甲11").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("我的房乙11").assertExists()
        // The server's first page of this user's houses now holds only the post that was left.
        assertEquals(listOf("我的房乙11"), runBlocking { api.myHousePage(1, 20) }.data!!.list.map { it.detail })
        for ((tab, text) in listOf("二手闲置" to "我的二手11", "图文" to "我的图文11", "同城" to "我的同城11", "农产品" to "我的农产11")) {
            tap(tab)
            rule.waitText(text)
        }
    }

    @Test
    fun logoutLeadsBackToTheLoginEntry() {
        start("13500000012")
        tap("我的")
        rule.waitText("用户0012")
        tap("设置", "退出登录")
        // Logging out lands on the home page with the token cleared.
        rule.waitText("房屋租售")
        assertNull(TokenManager.getToken(context))
        tap("我的", "登录/注册")
        rule.waitText("登录体验更多")
    }

    @Test
    fun resetPasswordMakesTheNewPasswordLogIn() {
        TestServer.login(context, "13500000013")
        // A known password is set through the API first, so the old one can be tried after the
        // reset.
        runBlocking { api.resetPassword(UserParams("old123a")) }
        start()
        tap("我的")
        rule.waitText("用户0013") // 设置页按资料是否已载入决定去向
        tap("设置", "账号设置", "重置账号密码")
        // The two fields take the new password and its repeat.
        field(0).performTextInput("new123a")
        field(1).performTextInput("new123a")
        tap("确定")
        // Confirming returns to the account settings page, where the deletion entry is shown.
        rule.waitText("账号注销")
        assertEquals(0, passwordLogin("13500000013", "new123a").code)
        assertEquals("密码错误", passwordLogin("13500000013", "old123a").msg)
    }

    @Test
    fun deleteAccountAsksFirstAndTheAccountNoLongerLogsIn() {
        TestServer.login(context, "13500000014")
        runBlocking { api.resetPassword(UserParams("pw1234a")) }
        start()
        tap("我的")
        rule.waitText("用户0014")
        // The first deletion dialog is dismissed with the cancel choice, and the account can still
        // log in afterwards.
        tap("设置", "账号设置", "账号注销", "我手滑了")
        rule.onNodeWithText("确定要注销账号吗？").assertDoesNotExist()
        assertEquals(0, passwordLogin("13500000014", "pw1234a").code)
        tap("账号注销", "我已确定")
        rule.waitText("房屋租售")
        assertNull(TokenManager.getToken(context))
        // Any nonzero code counts as a refused login.
        assertTrue(passwordLogin("13500000014", "pw1234a").code != 0)
    }

    @Test
    fun feedbackRefusesEmptyTextAndSendsTextWithImages() {
        val scenario = start("13500000015")
        tap("我的")
        rule.waitText("用户0015")
        tap("设置", "意见反馈", "提交")
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast())
        field(0).performTextInput("反馈内容15")
        val clickable = { rule.onAllNodes(hasClickAction()).fetchSemanticsNodes().size }
        val before = clickable()
        // The add-picture button is the first clickable node that is not a text field, the submit
        // button or the back button.
        rule.onAllNodes(hasClickAction() and !hasSetTextAction() and !hasText("提交") and !hasContentDescription("返回"))
            .onFirst().performClick()
        pickImage(scenario)
        rule.waitFor { clickable() > before } // 压缩后的图片带着删除按钮进了网格
        tap("提交")
        // After the thanks toast, the page closes back to settings.
        rule.waitFor { ShadowToast.getTextOfLatestToast() == "感谢您的反馈" }
        rule.waitText("关于")
    }

    @Test
    fun aboutShowsTheVersionAndItsPagesLoadTheirAddresses() {
        val scenario = start()
        tap("我的", "设置", "关于")
        rule.waitText("Version 1.0")
        for ((entry, url) in listOf("用户协议" to "https://m.site.example/agree", "隐私政策" to "https://m.site.example/privacy",
                "陇ICP备2021000742号-3A" to "https://beian.miit.gov.cn/")) {
            tap(entry)
            // Each entry opens a page whose WebView loads the expected address.
            assertEquals(url, loadedUrl(scenario))
            // Back returns to the about page before the next entry is tried.
            rule.onNodeWithContentDescription("Back").performClick()
            rule.waitText("Version 1.0")
        }
    }

    /** Routes no button reaches: composed as MainScreen registers them, inside the theme with a real NavHostController. */
    private fun route(route: String, screen: @androidx.compose.runtime.Composable (androidx.navigation.NavHostController) -> Unit) =
        start().onActivity {
            // The activity's content is replaced by a NavHost that holds only the given route, as
            // its start destination.
            it.setContent { HappyWushanTheme { val nav = rememberNavController(); NavHost(nav, route) { composable(route) { screen(nav) } } } }
        }

    @Test
    fun sendSmsScreenSendsACode() {
        route(Destination.SendSmsScreen.route) { SendSmsScreen(it) }
        // Sending stays disabled until a phone number is entered.
        rule.onNodeWithText("发送验证码").assertIsNotEnabled()
        field(0).performTextInput("13500000017")
        tap("发送验证码")
        rule.waitFor { ShadowToast.getTextOfLatestToast() == "验证已发送" }
        // The server has recorded a six-character code for this number.
        assertEquals(6, TestServer.server.lastSmsCode("13500000017").length)
    }

    @Test
    fun publishScreenListsHousesActivitiesUsedAndServices() {
        // The posts made here through the API as this user are what the publish screen should
        // list.
        TestServer.login(context, "13500000016")
        runBlocking {
            api.saveHouse(part(), "公开房16"); api.saveActivities("公开图文16", "内容16", part())
            api.saveUsed(part(), "公开二手16", 0); api.saveHomeService(part(), "公开同城16", 0)
        }
        route(Destination.PublishScreen.route) { PublishScreen(it) }
        rule.waitText("公开房16")
        for ((tab, text) in listOf("活动" to "公开图文16", "二手" to "公开二手16", "家政" to "公开同城16")) {
            tap(tab)
            rule.waitText(text)
        }
    }
}
