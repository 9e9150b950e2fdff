/*
 * Drives MainActivity under Robolectric with the Compose test APIs to check the home feeds, detail
 * pages, hotline dialing, search and retry after a failed load. Each test that needs posts first
 * logs in a phone number and creates them synchronously through TestServer's api. It then launches
 * the activity and waits for text that is actually displayed. Titles carry a six-digit tag, so
 * this run's posts can be told apart from others on the same server. Dial intents are read back
 * from the activity's Robolectric shadow, and back presses go through the activity's back
 * dispatcher.
 */
package cn.selvolio.wushan.jobs

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import cn.selvolio.wushan.MainActivity
import cn.selvolio.wushan.MyApp
import cn.selvolio.wushan.TestServer
import cn.selvolio.wushan.UiDispatcherRule
import cn.selvolio.wushan.loadedPictures
import cn.selvolio.wushan.png
import cn.selvolio.wushan.waitLoaded
import cn.selvolio.wushan.utils.TokenManager
import java.net.URLEncoder
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Home feeds, details, hotline and search through MainActivity against the server of stubs/ (issue 7). */
@OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class, ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class FeedsJobsTest {
    // 默认的 UnconfinedTestDispatcher 让 SearchScreen 的协程在 DataStore 的线程上继续（navigate 要求主线程）：改用排队执行的调度器
    @get:Rule(order = 0)
    val uiDispatcher = UiDispatcherRule()

    /**
     * Order 1 puts this rule inside UiDispatcherRule, so the dispatcher swap is already in place
     * when composition starts. StandardTestDispatcher queues coroutines rather than running them
     * eagerly.
     */
    @get:Rule(order = 1)
    val rule = createEmptyComposeRule(kotlinx.coroutines.test.StandardTestDispatcher())

    private val context = ApplicationProvider.getApplicationContext<MyApp>()
    private val api = TestServer.api()
    /**
     * The last six digits of nanoTime, for example "房源123456-41", keep this run's seeded titles
     * apart from older posts.
     */
    private val tag = System.nanoTime().toString().takeLast(6)
    private lateinit var scenario: ActivityScenario<MainActivity>

    private fun parts(vararg names: String) = names.map {
        MultipartBody.Part.createFormData("file", it, png().toRequestBody("image/*".toMediaType()))
    }

    /**
     * URLEncoder encodes in form style, so a space becomes "+"; the save endpoints are passed
     * encoded text.
     */
    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

    /** Logs [phone] in (posting needs a user) and seeds through the server's endpoints. */
    private fun <T> seed(phone: String, block: suspend () -> T): T {
        // Login runs before the block. runBlocking then runs the seeding calls to completion and
        // returns their value, such as the list of Triples in the detail test.
        TestServer.login(context, phone)
        return runBlocking { block() }
    }

    private fun launch() {
        // Set before ActivityScenario.launch so the flag is already stored when MainActivity
        // starts.
        TokenManager.savePrivacy(context, false)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // Lets the first composition settle, so lookups that follow find the initial screen.
        rule.waitForIdle()
    }

    /** Waits until [text] is on screen (a page of the tab pager that is kept off screen does not count). */
    private fun waitFor(text: String) = rule.waitUntil(10_000) {
        // Checks each matching node by index and passes if any one is displayed. Failing that for
        // 10 000 ms makes waitUntil throw a timeout.
        rule.onAllNodesWithText(text).run { (0 until fetchSemanticsNodes().size).any { get(it).isDisplayed() } }
    }

    /**
     * onNodeWithText needs exactly one match, so this fails if the text is on screen twice.
     * Waiting first keeps the click from racing the node's appearance.
     */
    private fun click(text: String) = waitFor(text).also { rule.onNodeWithText(text).performClick() }

    private fun tab(name: String) = click(name).also {
        // Waits for the node with that name to report selected, so the pager has switched before
        // content checks run.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(name) and isSelected()).fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * Robolectric's nextStartedActivity takes the oldest recorded intent off the queue, so each
     * call consumes one. It returns null if nothing was started.
     */
    private fun lastDial(): Intent? {
        var intent: Intent? = null
        scenario.onActivity { intent = shadowOf(it).nextStartedActivity }
        return intent
    }

    private fun back() = scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }.also { rule.waitForIdle() }

    /** From Home's search field: types [keyword] and submits it. */
    private fun search(keyword: String) {
        // Tapping the home search field opens the search screen; "常用搜索" marks it as ready before
        // input.
        click("幸福武山")
        waitFor("常用搜索")
        rule.onNode(hasSetTextAction()).performTextInput(keyword)
        // The IME action submits the keyword, the same as the keyboard's search key.
        rule.onNode(hasSetTextAction()).performImeAction()
        rule.waitForIdle()
    }

    /** On the result page: replaces the keyword and searches again. */
    private fun newKeyword(keyword: String) {
        // Replacement clears the old keyword; performTextInput would append to it.
        rule.onNode(hasSetTextAction()).performTextReplacement(keyword)
        click("搜索")
        rule.waitForIdle()
    }

    @Test
    fun homeTabsShowTheirFeedsAndScrollingLoadsTheNextPage() {
        // Forty-one houses against a first page of 40: houses 41 down to 2 show first, and house 1
        // only arrives with the next page.
        seed("13900000701") {
            for (i in 1..41) api.saveHouse(parts("0.jpg"), enc("房源$tag-$i"))
            for (i in 1..3) api.saveUsed(parts("0.jpg"), enc("二手$tag-$i"), 0)
            api.saveHomeService(parts("0.jpg"), enc("同城$tag"), 0)
            api.saveActivities("图文$tag", enc("正文$tag"), parts("0.jpg"))
            api.saveAgriculture(parts("0.jpg"), enc("农产品$tag"))
        }
        launch()
        waitFor("房源$tag-41")
        rule.onNodeWithText("房源$tag-1").assertDoesNotExist()
        // 首次加载 40 条；滚到末尾才加载下一页
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)).performScrollToIndex(40)
        waitFor("房源$tag-1")
        tab("二手闲置")
        for (i in 1..3) waitFor("二手$tag-$i") // 首页的三条在初次打开时都在
        // 便民电话 has nothing seeded; its check relies on the built-in "报警电话" entry.
        for ((tab, text) in listOf("同城" to "同城$tag", "图文" to "图文$tag", "农产品" to "农产品$tag", "便民电话" to "报警电话")) {
            tab(tab)
            waitFor(text)
        }
    }

    @Test
    fun detailsShowAuthorDateImagesAndTextAndDialTheNumber() {
        // The author name expected below is "用户" plus the last four digits of this number, here
        // "用户0702".
        val phone = "13900000702"
        // 标签、发布日期、图片地址
        val posts = seed(phone) {
            // Each Triple holds the tab to open, the createDate the detail must show and the
            // coverImage URL it must load, all taken from the server's save responses.
            listOf(
                api.saveHouse(parts("0.jpg"), enc("房详$tag")).data!!.run { Triple("房屋租售", createDate, coverImage) },
                api.saveUsed(parts("0.jpg"), enc("二手详$tag"), 0).data!!.run { Triple("二手闲置", createDate, coverImage) },
                api.saveHomeService(parts("0.jpg"), enc("同城详$tag"), 0).data!!.run { Triple("同城", createDate, coverImage) },
                api.saveAgriculture(parts("0.jpg"), enc("农详$tag")).data!!.run { Triple("农产品", createDate, coverImage) },
            )
        }
        val activityPicture = seed(phone) {
            // The body puts the uploaded picture's name, between separators, inside the two
            // paragraphs. The detail check later expects text, picture, text in that order.
            api.saveActivities("图文详$tag", enc("段一${tag}selvolio1.jpgselvolio段二$tag"), parts("1.jpg")).data!!.coverImage
        }
        launch()
        // Index i ties each Triple to its title prefix; both lists are in the same order.
        for ((i, td) in posts.withIndex()) {
            val text = listOf("房详", "二手详", "同城详", "农详")[i] + tag
            tab(td.first)
            waitFor(text)
            loadedPictures().clear() // 列表的封面是同一张图：详情须自己加载
            click(text)
            // The server's createDate string shows up only on the detail page, so seeing it
            // confirms the detail opened.
            waitFor(td.second)
            rule.onNodeWithText("用户0702").assertExists()
            rule.onNodeWithText(text).assertExists()
            rule.onNodeWithContentDescription("图片1").assertExists()
            rule.waitLoaded(td.third)
            click("拨打电话")
            // The dial target is the poster's own phone, the number used for seeding.
            assertEquals("tel:$phone", lastDial()!!.data.toString())
            // Returns to the list so the next iteration's tab switch starts from the home tabs.
            back()
        }
        tab("图文")
        waitFor("图文详$tag")
        loadedPictures().clear()
        click("图文详$tag")
        waitFor("段二$tag")
        rule.onNodeWithText("用户0702").assertExists()
        rule.waitLoaded(activityPicture)
        // 文字与图片按发布时的顺序排列
        val blocks = rule.onAllNodes(hasText("段一$tag") or hasText("段二$tag") or hasContentDescription(""), true)
            .fetchSemanticsNodes().map { it.config.getOrNull(SemanticsProperties.Text)?.first()?.text ?: "图" }
        // windowed(3) finds the exact run paragraph one, picture, paragraph two anywhere in the
        // list. The list itself is the failure message.
        assertTrue(blocks.toString(), blocks.windowed(3).contains(listOf("段一$tag", "图", "段二$tag")))
    }

    @Test
    fun hotlineListsDialsAndFiltersByKeyword() {
        launch()
        tab("便民电话")
        waitFor("报警电话")
        // In the unmerged tree this clicks the clickable sibling of "报警电话", which is that row's
        // dial control.
        rule.onNode(hasClickAction() and hasAnySibling(hasText("报警电话")), true).performClick()
        assertEquals("tel:110", lastDial()!!.data.toString())
        // 没有匹配的关键字：各页显示空视图
        search("无此$tag")
        waitFor("暂无数据")
        // The result page's tab is "二手物品", not the home tab "二手闲置".
        tab("二手物品")
        waitFor("暂无数据")
        tab("便民电话")
        waitFor("没有找到该乡的热线信息")
        // A keyword that does match a hotline replaces the empty view and filters out the other
        // entries.
        newKeyword("急救")
        waitFor("急救中心")
        rule.onNodeWithText("报警电话").assertDoesNotExist()
    }

    @Test
    fun searchKeepsHistoryAndFiltersTabsAndANewKeywordShowsNewResults() {
        val k1 = "搜甲$tag"
        val k2 = "搜乙$tag"
        // k1 gets a house and a used item and k2 only a house, so each keyword's results differ
        // per tab.
        seed("13900000703") {
            api.saveHouse(parts("0.jpg"), enc("$k1 房"))
            api.saveHouse(parts("0.jpg"), enc("$k2 房"))
            api.saveUsed(parts("0.jpg"), enc("$k1 二手"), 0)
        }
        launch()
        search(k1)
        waitFor("$k1 房")
        rule.onNodeWithText("$k2 房").assertDoesNotExist()
        tab("二手物品")
        waitFor("$k1 二手")
        tab("房屋租售")
        // Starts from the house tab so the k2 result is checked where k1's house was.
        newKeyword(k2)
        waitFor("$k2 房")
        rule.onNodeWithText("$k1 房").assertDoesNotExist()
        // 历史在重启后仍在；可删一条、可清空；常用搜索直接搜索并记入历史
        scenario.close()
        // A fresh launch after closing the scenario, so history found now must have been stored,
        // not held in memory.
        launch()
        click("幸福武山")
        waitFor(k1)
        // The clickable sibling of the k1 history entry is its delete control.
        rule.onNode(hasClickAction() and hasAnySibling(hasText(k1)), true).performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithText(k1).fetchSemanticsNodes().isEmpty() }
        click("出租")
        waitFor("二手物品")
        back()
        // "出租" is counted twice: once under common searches and once as the new history entry it
        // created.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("出租").fetchSemanticsNodes().size == 2 }
        rule.onNodeWithContentDescription("清空").performClick()
        // The "搜索历史" heading disappears once history is empty.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("搜索历史").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun anEmptyKeywordDoesNothing() {
        launch()
        click("幸福武山")
        waitFor("常用搜索")
        // Picks the 搜索 button, excluding the editable field, which can also match hasText("搜索").
        rule.onNode(hasText("搜索") and hasClickAction() and !hasSetTextAction()).performClick()
        // Advances the compose clock a second so any delayed navigation would have happened before
        // the checks.
        rule.mainClock.advanceTimeBy(1000)
        rule.onNodeWithText("常用搜索").assertExists()
        rule.onNodeWithText("二手物品").assertDoesNotExist()
    }

    @Test
    fun aFailedLoadShowsItsErrorAndRecoversOnRetry() {
        seed("13900000704") { api.saveHouse(parts("0.jpg"), enc("重试$tag")) }
        System.setProperty("stub.failPath", "house") // 服务器的替身设置：此路径的请求一律失败
        // finally clears the property even when waitFor times out, so later tests see a working
        // server.
        try {
            launch()
            waitFor("服务器繁忙，请稍后再试")
        } finally {
            System.clearProperty("stub.failPath")
        }
        // The property is already cleared here, so the retry's request succeeds and the seeded
        // house appears.
        click("重试")
        waitFor("重试$tag")
    }
}
