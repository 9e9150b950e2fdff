/*
 * Drives MainActivity into the login screens and checks phone-code login, password login, an
 * expired token and the input rules. start launches the activity and taps a path of texts. Fields
 * are addressed by their order among editable nodes. Toasts are read through ShadowToast, and
 * server-side state, such as the last SMS code or a logout, is set or read through TestServer
 * directly.
 */
package cn.selvolio.wushan.jobs

import android.os.Looper
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import cn.selvolio.wushan.MainActivity
import cn.selvolio.wushan.MyApp
import cn.selvolio.wushan.TestServer
import cn.selvolio.wushan.UiDispatcherRule
import cn.selvolio.wushan.waitFor
import cn.selvolio.wushan.waitText
import cn.selvolio.wushan.model.UserParams
import cn.selvolio.wushan.utils.TokenManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Issue 10, login: 我的 -> 登录 -> phone code or password, token kept and sent; consent, phone, code rules. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class LoginJobsTest {
    @get:Rule(order = 0)
    val uiDispatcher = UiDispatcherRule()

    /**
     * Unlike the feeds test, this rule keeps Compose's default test dispatcher.
     */
    @get:Rule(order = 1)
    val rule = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<MyApp>()

    /**
     * TestServer.server is referenced before launch; its value is not used. Each text in path is
     * clicked in order, for example "我的", "登录/注册", "手机号登录/注册".
     */
    private fun start(vararg path: String) {
        TestServer.server
        TokenManager.savePrivacy(context, false)
        ActivityScenario.launch(MainActivity::class.java)
        rule.waitForIdle()
        path.forEach { rule.onNodeWithText(it).performClick() }
    }

    /**
     * Index follows tree order among editable nodes: 0 is the phone field and 1 the code or
     * password field on both login screens.
     */
    private fun field(i: Int) = rule.onAllNodes(hasSetTextAction())[i]
    // 网络结果经主线程 Looper 送回：等待时让它运转

    @Test
    fun phoneCodeLoginRegistersTheNumberAndProfileShowsTheUser() {
        // The first tap on "手机号登录/注册" comes before consent, so it only brings up the consent
        // prompt checked next.
        start("我的", "登录/注册", "手机号登录/注册")
        rule.onNodeWithText("请先勾选同意后在进行登录").assertExists()
        rule.onNodeWithContentDescription("未勾选").performClick()
        // With the box ticked, the same button now opens the phone form.
        rule.onNodeWithText("手机号登录/注册").performClick()
        field(0).performTextInput("13500000001")
        rule.onNodeWithText("获取验证码").performClick()
        rule.waitFor { ShadowToast.getTextOfLatestToast() == "验证码已发送" }
        val code = TestServer.server.lastSmsCode("13500000001")
        // A code guaranteed to be wrong: if the real one is "000000" it sends "111111", otherwise
        // "000000".
        field(1).performTextInput(if (code == "000000") "111111" else "000000")
        rule.onNodeWithText("登录").performClick()
        rule.waitFor { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        rule.waitForIdle()
        // After a rejected code the login button must be usable again without re-entering the
        // number.
        rule.onNodeWithText("登录").assertIsEnabled()
        field(1).performTextReplacement(code)
        rule.onNodeWithText("登录").performClick()
        rule.waitText("房屋租售")
        // Success leaves a token stored locally.
        assertNotNull(TokenManager.getToken(context))
        rule.onNodeWithText("我的").performClick()
        rule.waitText("用户0001")
    }

    @Test
    fun passwordLoginNeedsConsentAndTheRightPassword() {
        // Registers the number by code login, sets its password to abc123, then drops the local
        // token so the app starts logged out.
        TestServer.login(context, "13500000002")
        runBlocking { TestServer.api().resetPassword(UserParams("abc123")) }
        TokenManager.deleteToken(context)
        start("我的", "登录/注册", "密码登录")
        // With both fields empty, the login button is disabled.
        rule.onNodeWithText("登录").assertIsNotEnabled() // 手机号、密码为空
        field(0).performTextInput("13500000002")
        field(1).performTextInput("abc999")
        // The password is wrong on purpose; before consent the tap only shows the prompt.
        rule.onNodeWithText("登录").performClick()
        rule.onNodeWithText("请先勾选同意后在进行登录").assertExists()
        // The only toggleable node is the consent checkbox.
        rule.onNode(isToggleable()).performClick()
        rule.onNodeWithText("登录").performClick()
        rule.waitText("密码错误")
        field(1).performTextReplacement("abc123")
        rule.onNodeWithText("登录").performClick()
        rule.waitText("房屋租售")
        rule.onNodeWithText("我的").performClick()
        rule.waitText("用户0002")
    }

    @Test
    fun anExpiredTokenShowsTheLoginEntryAgain() {
        TestServer.login(context, "13500000003")
        start("我的")
        rule.waitText("用户0003")
        runBlocking { TestServer.api().logout() } // 服务端让 token 失效，本地仍留着它
        // Switching tabs away and back makes the profile reload against the server, which now
        // rejects the token.
        rule.onNodeWithText("主页").performClick()
        rule.onNodeWithText("我的").performClick()
        rule.waitFor { rule.onAllNodesWithText("用户0003").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("登录/注册").performClick()
        rule.onNodeWithText("登录体验更多").assertExists()
    }

    @Test
    fun phoneLoginWantsAValidNumberAndASixDigitCode() {
        start("我的", "登录/注册")
        rule.onNodeWithContentDescription("未勾选").performClick()
        rule.onNodeWithText("手机号登录/注册").performClick()
        // A number starting with 12 fails the format rule: the message shows and the code button
        // stays disabled.
        field(0).performTextInput("12500000001")
        rule.onNodeWithText("请输入正确的手机号格式").assertExists()
        rule.onNodeWithText("获取验证码").assertIsNotEnabled()
        field(0).performTextReplacement("13500000004")
        rule.onNodeWithText("获取验证码").assertIsEnabled()
        // Five digits keep login disabled; the sixth digit enables it.
        field(1).performTextInput("12345")
        rule.onNodeWithText("登录").assertIsNotEnabled()
        field(1).performTextInput("6")
        rule.onNodeWithText("登录").assertIsEnabled()
    }
}
