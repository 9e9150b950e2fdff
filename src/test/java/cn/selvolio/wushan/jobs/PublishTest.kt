/*
 * Runs the publish flows through MainActivity: the add menu, the four image-plus-text categories,
 * the mixed text and image activity post, and text to image. Tests log in by phone, open a
 * category through the home + button and answer the picker with real PNGs. After publishing they
 * follow the post into its feed tab and detail. backPresses then confirms how many screens
 * publishing left on the back stack.
 */
package cn.selvolio.wushan.jobs

import cn.selvolio.wushan.backPresses
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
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
import cn.selvolio.wushan.answerPicker
import cn.selvolio.wushan.forgetFileProviderRoots
import cn.selvolio.wushan.tapLoggedIn
import cn.selvolio.wushan.waitText
import cn.selvolio.wushan.utils.TokenManager
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Issue 8: the publish jobs through MainActivity (add menu, house / used / home service / agriculture, activity, text to image). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class PublishTest {
    @get:Rule(order = 0)
    val uiDispatcher = UiDispatcherRule()

    @get:Rule(order = 1)
    val rule = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<MyApp>()
    private lateinit var scenario: ActivityScenario<MainActivity>
    private val tag = System.nanoTime().toString().takeLast(6)

    // 文字生成图片所选的图也经 FileProvider 分享
    @Before
    fun forgetRoots() = forgetFileProviderRoots()

    /**
     * A null phone skips login, for the logged-out menu test.
     */
    private fun start(phone: String?) {
        TestServer.server
        TokenManager.savePrivacy(context, false)
        phone?.let { TestServer.login(context, it) }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.waitForIdle()
    }

    /** Lets network answers arrive (compose idling does not track OkHttp). */
    private fun settle() = repeat(3) { Thread.sleep(300); rule.waitForIdle() }

    /** Home's + button, then a category of the add menu (after the menu's login check has come back). */
    private fun openPublish(category: String) {
        rule.onNodeWithContentDescription("添加").performClick()
        rule.waitForIdle()
        rule.tapLoggedIn(scenario, "发布信息") { rule.onNodeWithText(category) }
    }

    /** Taps [button] and answers the picker's ACTION_GET_CONTENT with [count] real PNGs. */
    private fun pick(button: SemanticsNodeInteraction, count: Int) {
        button.performClick()
        // The picker intent is answered on the activity with count images.
        scenario.onActivity { answerPicker(it, count) }
        rule.waitForIdle()
    }

    // 图片网格的添加格子：可点击、无文字无描述的那一格
    private val addTile = SemanticsMatcher("image grid add tile") {
        // The add tile is clickable but has no role, text, content description or editable text.
        it.config.contains(SemanticsProperties.Role).not() && hasClickAction().matches(it) &&
            listOf(SemanticsProperties.Text, SemanticsProperties.ContentDescription, SemanticsProperties.EditableText)
                .none { p -> it.config.contains(p) }
    }

    private val removeButton = SemanticsMatcher("image remove button") {
        // Remove buttons carry the Button role and no text, which keeps them apart from text
        // buttons.
        it.config.getOrNull(SemanticsProperties.Role) == Role.Button && !it.config.contains(SemanticsProperties.Text)
    }

    /**
     * Flattens a node depth-first: its texts, otherwise one "图片" per empty content description,
     * then its children's tokens. A node with ["a"] and a child described "" yields ["a", "图片"].
     */
    private fun tokens(n: SemanticsNode): List<String> =
        (n.config.getOrNull(SemanticsProperties.Text)?.map { it.text }
            ?: n.config.getOrNull(SemanticsProperties.ContentDescription)?.filter { it.isEmpty() }?.map { "图片" }
            ?: emptyList()) + n.children.flatMap { tokens(it) }

    @Test
    fun addMenuListsEveryCategoryAndSendsTheLoggedOutToLogin() {
        start(null)
        rule.onNodeWithContentDescription("添加").performClick()
        settle()
        // "同城便民信息" is the subtitle of both 同城 and 发文字, so subtitles are matched with onFirst.
        for ((title, sub) in listOf("二手" to "二手闲置", "图文" to "新店开业、商家活动，优惠打折", "房产" to "房产租售",
            "同城" to "同城便民信息", "农产品" to "农产品、土特产", "发文字" to "同城便民信息")) {
            rule.onNodeWithText(title).assertExists()
            rule.onNodeWithContentDescription(title).assertExists()
            rule.onAllNodes(hasText(sub)).onFirst().assertExists()
        }
        rule.onNodeWithText("房产").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("手机号登录/注册").assertExists()
    }

    @Test
    fun houseUsedHomeServiceAndAgriculturePostsShowInTheirFeedAndDetail() {
        start("13700000011")
        // 分类、发布页标题、发布按钮、首页标签、详情标题
        val jobs = listOf(
            listOf("房产", "发布房产", "发布", "房屋租售", "房产详情"),
            listOf("二手", "发布二手", "发送", "二手闲置", "二手详情"),
            listOf("同城", "同城发布", "发布", "同城", "同城详情"),
            listOf("农产品", "发布农产品", "发表", "农产品", "农产品详情"),
        )
        for ((category, screen, button, tab, detail) in jobs) {
            val text = "$screen 两张图 第$tag 条  说明"
            openPublish(category)
            rule.onNodeWithText(screen).assertExists()
            pick(rule.onNode(addTile), 2)
            // Two remove buttons mean both picked images are in the grid.
            rule.waitUntil(10_000) { rule.onAllNodes(removeButton).fetchSemanticsNodes().size == 2 }
            rule.onNode(hasSetTextAction()).performTextInput(text)
            rule.onNodeWithText(button).performClick()
            rule.waitText("幸福武山")
            rule.onNodeWithText(tab).performClick()
            rule.waitText(text)
            rule.onNodeWithText(text).performClick()
            rule.waitText(detail)
            // "1/2" is the pager counter for the two images.
            rule.waitText("1/2")
            rule.onNodeWithText(text).assertExists()
            rule.onAllNodesWithContentDescription("").onFirst().performClick() // 返回
            rule.waitText("幸福武山")
        }
        // 每次发布只回首页一次：启动时的首页之上各一个首页
        assertEquals(4, rule.backPresses(scenario))
    }

    @Test
    fun activityDetailShowsItsTextsAndImagesInTheOrderWritten() {
        start("13700000012")
        openPublish("图文")
        val (title, first, second) = listOf("图文标题 $tag", "第一段 文字 $tag", "第二段  文字 $tag")
        fun icon(i: Int) = rule.onAllNodesWithContentDescription("")[i] // 返回、选图、加文字
        // The sequence builds text, two pictures, a block to delete and a second text, then edits
        // the first text afterwards. This checks that later edits and deletions change the right
        // block.
        icon(2).performClick()
        rule.onAllNodes(hasSetTextAction())[1].performTextInput("先写后改")
        pick(icon(1), 2) // 一次选两张：两张都成图片块
        icon(2).performClick()
        rule.onAllNodes(hasSetTextAction())[2].performTextInput("要删掉的")
        icon(2).performClick()
        rule.onAllNodes(hasSetTextAction())[3].performTextInput(second)
        rule.onAllNodes(hasSetTextAction())[1].performTextReplacement(first)
        // The second 删除 control; the following assertion confirms it removed the "要删掉的" block.
        rule.onAllNodesWithContentDescription("删除")[1].performClick()
        rule.waitForIdle()
        rule.onNodeWithText("要删掉的").assertDoesNotExist()
        // 先不填标题被拒一次，填上再发：每段只发一次
        rule.onNodeWithText("发 布").performClick()
        rule.waitForIdle()
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast())
        rule.onAllNodes(hasSetTextAction())[0].performTextInput(title)
        rule.onNodeWithText("发 布").performClick()
        rule.waitText("幸福武山")
        rule.onNodeWithText("图文").performClick()
        rule.waitText(title)
        rule.onNodeWithText(title).performClick()
        rule.waitText(first)
        // 详情里按顺序：文字、图片（https 段落成图片，不是文字）、文字
        val shown = rule.onAllNodes(isRoot(), true).fetchSemanticsNodes().flatMap { tokens(it) }
        val i = shown.indexOf(first)
        // From the first paragraph on, the next four tokens must be text, both pictures, text.
        assertEquals(listOf(first, "图片", "图片", second), shown.subList(i, i + 4))
        assertEquals(1, shown.count { it == first })
        assertEquals(2, rule.backPresses(scenario)) // 详情、发布后回到的首页
    }

    @Test
    fun textToImageIsPublishedAsAHomeService() {
        start("13700000013")
        openPublish("发文字")
        val prompt = "今天 天气真好 $tag"
        rule.onNode(hasSetTextAction()).performTextInput(prompt)
        rule.onNodeWithText("生成配图").performClick()
        rule.waitText("选择配图")
        rule.onAllNodesWithContentDescription("配图").onFirst().performClick()
        rule.onNodeWithText("下一步").performClick()
        // The counter is the input's length over 100, Kotlin's String.length, so each Chinese
        // character and space counts as one.
        rule.waitText("${prompt.length}/100")
        val text = "$prompt 出门走走+晒太阳"
        rule.onNode(hasSetTextAction()).performTextReplacement(text)
        rule.waitText("${text.length}/100")
        rule.onNodeWithText("发布").performClick()
        rule.waitText("幸福武山")
        // The toast is checked after returning home, while it is still the latest one.
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast())
        rule.onNodeWithText("同城").performClick()
        rule.waitText(text)
    }
}
