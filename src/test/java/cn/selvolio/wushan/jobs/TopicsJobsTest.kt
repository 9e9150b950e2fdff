/*
 * Covers topics through MainActivity: group lists, publishing, the comment sheet, messages and the
 * my-topics list. Data is seeded as several users with asUser, which logs each phone in and calls
 * ApiService directly. start then launches the app as one user, or logged out when the phone is
 * null. Row actions such as 点赞, 回复 or 删除 are found with near, by vertical distance to a row's
 * text. Unread counts show as badge text and are checked after each step.
 */
package cn.selvolio.wushan.jobs

import cn.selvolio.wushan.backPresses
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import cn.selvolio.wushan.MainActivity
import cn.selvolio.wushan.MyApp
import cn.selvolio.wushan.TestServer
import cn.selvolio.wushan.UiDispatcherRule
import cn.selvolio.wushan.loadedPictures
import cn.selvolio.wushan.waitLoaded
import cn.selvolio.wushan.answerPicker
import cn.selvolio.wushan.shown
import cn.selvolio.wushan.tapLoggedIn
import cn.selvolio.wushan.waitText
import cn.selvolio.wushan.api.ApiService
import cn.selvolio.wushan.utils.TokenManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import kotlin.math.abs

/** Issue 9 through MainActivity against the server of stubs/: groups, topics, comment sheet, messages, my topics. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class TopicsJobsTest {
    @get:Rule(order = 0)
    val uiDispatcher = UiDispatcherRule()

    @get:Rule(order = 1)
    val rule = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<MyApp>()
    private lateinit var scenario: ActivityScenario<MainActivity>

    /** Runs [block] on the server as the user of [phone] (logged in for it); the user's name is "用户" + last four digits. */
    private fun <T> asUser(phone: String, block: suspend ApiService.() -> T): T {
        TestServer.login(context, phone)
        return runBlocking { TestServer.api().block() }
    }

    /**
     * Group defaults to 1. The content is always "$title 的内容", which openTopic waits for, and it
     * throws if the response has no data.
     */
    private fun topic(phone: String, title: String, group: Long = 1) = asUser(phone) { saveTopicNoImg(title, "$title 的内容", group).data!! }

    private fun start(phone: String?) {
        TestServer.server
        TokenManager.savePrivacy(context, false)
        // A null phone also deletes the stored token, so the app starts logged out whatever
        // earlier logins left behind.
        if (phone != null) TestServer.login(context, phone) else TokenManager.deleteToken(context)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.waitForIdle()
    }

    private fun click(text: String) = rule.onNodeWithText(text).performClick().also { rule.waitForIdle() }
    private fun send(text: String) {
        rule.onNode(hasSetTextAction()).performTextInput(text)
        click("发送")
    }

    /** The [label] node (text or description) nearest to the text [anchor] on the screen: an action of that row. */
    private fun near(anchor: String, label: String): SemanticsNodeInteraction {
        // Compares the vertical centre of each candidate with the anchor's. With the anchor at
        // y=500 and candidates at 480 and 900, the one at 480 wins; minBy throws if none match.
        val y = rule.onNodeWithText(anchor).fetchSemanticsNode().boundsInRoot.center.y
        val node = rule.onAllNodes(hasText(label) or hasContentDescription(label)).fetchSemanticsNodes()
            .minBy { abs(it.boundsInRoot.center.y - y) }
        // Pinning the chosen node by semantics id makes later asserts and clicks hit that exact
        // node.
        return rule.onNode(SemanticsMatcher("node ${node.id}") { it.id == node.id })
    }

    /** 话题 tab, then 参与 of the [group]-th seeded group (1 = 同城交流). */
    private fun openGroup(group: Int) {
        // onLast picks the bottom navigation's "话题". Four "参与" buttons, one per seeded group, mean
        // the list has loaded.
        rule.onAllNodesWithText("话题").onLast().performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithText("参与").fetchSemanticsNodes().size == 4 }
        rule.tapLoggedIn(scenario, "话题广场") { rule.onAllNodesWithText("参与")[group - 1] }
    }

    private fun openTopic(group: Int, title: String) {
        openGroup(group)
        rule.waitText(title)
        click(title)
        rule.waitText("$title 的内容")
    }

    @Test
    fun groupListJoinsAGroupAndTheMailIconShowsTheUnreadCount() {
        // The user's topic is in group 2 and the other user's is in group 1. The other user then
        // comments on the first topic, which makes one unread message.
        val mine = topic("13600000101", "美食话题0101", 2)
        topic("13600000102", "同城话题0102", 1)
        asUser("13600000102") { saveComment(mine.id, "来自0102的评论") }
        start("13600000101")
        openGroup(2)
        rule.waitText("美食话题0101")
        rule.onNodeWithText("美食分享").assertExists()
        rule.onNodeWithText("同城话题0102").assertDoesNotExist()
        rule.onNodeWithContentDescription("返回").performClick()
        rule.waitUntil(10_000) { rule.shown("话题广场") && rule.shown("1") } // 未读数角标
        rule.tapLoggedIn(scenario, "话题广场") { rule.onNodeWithContentDescription("消息") }
        rule.waitText("来自0102的评论")
    }

    @Test
    fun publishATopicWithImagesAndOneWithout() {
        start("13600000201")
        // The same group is used twice, first without images, then with two.
        for ((title, images) in listOf("无图话题0201" to 0, "有图话题0201" to 2)) {
            openGroup(3)
            rule.onNodeWithContentDescription("发布").performClick()
            rule.waitForIdle()
            if (images > 0) pickImages(images)
            rule.onAllNodes(hasSetTextAction())[0].performTextInput(title)
            rule.onAllNodes(hasSetTextAction())[1].performTextInput("$title 的内容")
            click("发布")
            rule.waitText("房屋租售")
            assertEquals(1, rule.backPresses(scenario)) // 发布后只回首页一次
        }
        // 两张图的话题：列表的封面是第一张图
        val pictures = runBlocking { TestServer.api().myTopicPage(1, 20) }.data!!.list.first { it.type == 1 }.coverUrl.split(";")
        loadedPictures().clear()
        openGroup(3)
        rule.waitLoaded(pictures[0])
        click("无图话题0201")
        rule.waitText("无图话题0201 的内容")
        rule.onNodeWithText("1/2").assertDoesNotExist()
        rule.onNodeWithContentDescription("Search").performClick() // 详情页返回键的描述
        click("有图话题0201")
        rule.waitText("有图话题0201 的内容")
        rule.onNodeWithText("1/2").assertExists()
        // 我的话题同样
        repeat(2) { scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }; rule.waitForIdle() }
        loadedPictures().clear()
        click("我的")
        rule.waitText("用户0201")
        // onFirst here picks the profile's "话题" entry rather than the bottom tab.
        rule.onAllNodesWithText("话题").onFirst().performClick()
        rule.waitLoaded(pictures[0])
    }

    @Test
    fun commentSheetPagesPostsLikesDeletesAndRepliesUnderTheRightComment() {
        val t = topic("13600000301", "评论话题0301", 4)
        // 21 comments by B plus one by A make 22, more than the first page of 20. B's reply to A
        // is nested, not counted.
        asUser("13600000302") { (1..21).forEach { saveComment(t.id, "B的评论$it") } }
        val mine = asUser("13600000301") { saveComment(t.id, "A的评论").data!! }
        asUser("13600000302") { saveReply(mine.id, "B回复A", mine.userId, t.id) }
        start("13600000301")
        openTopic(4, "评论话题0301")
        click("说点什么...")
        rule.waitText("22条评论")
        // 第一页 20 条，滚到底再取下一页
        val list = rule.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("B的评论", substring = true)))
        for (last in listOf("B的评论1", "没有更多评论了"))
            // performScrollToNode fails until the target exists, so each attempt is retried.
            // "B的评论1" arrives only with the second page, followed by the end marker.
            rule.waitUntil(10_000) { runCatching { list.performScrollToNode(hasText(last)) }.isSuccess }
        list.performScrollToIndex(0)

        send("A的新评论")
        rule.waitText("23条评论")
        near("A的新评论", "点赞").performClick()
        rule.waitUntil(10_000) { rule.onAllNodes(hasContentDescription("取消点赞")).fetchSemanticsNodes().isNotEmpty() }
        near("A的新评论", "取消点赞").assert(hasText("1")).performClick()
        rule.waitUntil(10_000) { runCatching { near("A的新评论", "点赞").assert(hasText("0")) }.isSuccess }
        near("A的新评论", "删除").performClick()
        // Deleting the new comment brings the count back from 23 to 22.
        rule.waitUntil(10_000) { !rule.shown("A的新评论") && rule.shown("22条评论") }

        // 展开 A 的评论后回复 B 的评论 21：回复挂在评论 21 下，而不是刚展开的那条
        click("展开1条回复")
        rule.waitText("用户0302 回复 用户0301")
        near("B的评论21", "回复").performClick()
        rule.waitText("回复 @用户0302")
        send("A答评论21")
        rule.waitText("A答评论21")
        fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top
        // A greater top means lower on screen: the reply sits under comment 21.
        assertTrue(top("A答评论21") > top("B的评论21"))
        // 回复某条回复：挂在该回复所属的评论下，写明回复的是谁
        near("B回复A", "回复").performClick()
        rule.waitText("回复 @用户0302")
        send("A答B回复")
        rule.waitText("A答B回复")
        // A reply to B's reply attaches under A's comment, which is above comment 21.
        assertTrue(top("A答B回复") < top("B的评论21"))
        // Both of A's replies are labelled as replies to B's user.
        assertEquals(2, rule.onAllNodesWithText("用户0301 回复 用户0302").fetchSemanticsNodes().size)
        near("B回复A", "点赞").performClick()
        rule.waitUntil(10_000) { runCatching { near("B回复A", "点赞").assert(hasText("1")) }.isSuccess }
        rule.onAllNodesWithText("收起回复").onFirst().performClick()
        // After collapsing, A's comment holds two replies: B's and A's answer to it.
        rule.waitText("展开2条回复")
        rule.onNodeWithText("B回复A").assertDoesNotExist()
    }

    @Test
    fun anotherUsersCommentOrReplyOnMyTopicIsAMessageThatOpensTheTopicAndIsMarkedRead() {
        // B writes one comment and one reply to A's comment on A's topic: two messages.
        val t = topic("13600000401", "消息话题0401", 1)
        val mine = asUser("13600000401") { saveComment(t.id, "A评论0401").data!! }
        asUser("13600000402") {
            saveComment(t.id, "B评论0401")
            saveReply(mine.id, "B回复0401", mine.userId, t.id)
        }
        start("13600000401")
        rule.onAllNodesWithText("话题").onLast().performClick()
        rule.waitText("2")
        rule.tapLoggedIn(scenario, "话题广场") { rule.onNodeWithContentDescription("消息") }
        rule.waitText("B回复0401")
        // Opening one message marks it read, so the badge later drops from 2 to 1.
        click("B评论0401")
        rule.waitText("2条评论") // 话题详情，评论弹窗已打开
        rule.waitText("消息话题0401 的内容")
        repeat(2) { scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() } }
        rule.waitUntil(10_000) { rule.shown("话题广场") && rule.shown("1") }
    }

    @Test
    fun myTopicsListsOnlyMineAndDeleteRemovesOneWithOneMessage() {
        topic("13600000501", "我的话题0501甲")
        topic("13600000501", "我的话题0501乙")
        topic("13600000502", "别人的话题0502")
        start("13600000501")
        click("我的")
        rule.waitText("用户0501")
        rule.onAllNodesWithText("话题").onFirst().performClick()
        rule.waitText("我的话题0501甲")
        rule.onNodeWithText("别人的话题0502").assertDoesNotExist()
        near("我的话题0501甲", "...").performClick()
        click("删除")
        rule.waitUntil(10_000) { !rule.shown("我的话题0501甲") }
        rule.onNodeWithText("我的话题0501乙").assertExists()
        // Exactly one toast in the whole test: the deletion's.
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aBlankCommentIsNotSent() {
        topic("13600000601", "空评论话题0601", 1)
        start("13600000601")
        openTopic(1, "空评论话题0601")
        click("说点什么...")
        rule.waitText("暂无评论，快来抢沙发吧")
        rule.onNodeWithText("发送").assertIsNotEnabled()
        // Whitespace only still leaves 发送 disabled.
        rule.onNode(hasSetTextAction()).performTextInput("   ")
        rule.onNodeWithText("发送").assertIsNotEnabled()
    }

    @Test
    fun anotherUsersCommentOffersNoDeleteAndTheServerRefusesIt() {
        val t = topic("13600000701", "他人评论话题0701", 1)
        val theirs = asUser("13600000702") { saveComment(t.id, "B的评论0702").data!! }
        start("13600000701")
        openTopic(1, "他人评论话题0701")
        click("说点什么...")
        rule.waitText("B的评论0702")
        rule.onNodeWithText("删除").assertDoesNotExist()
        // Calls the API directly, since the UI offers no delete control for another user's
        // comment.
        val refused = runBlocking { TestServer.api().deleteComment(theirs.id) }
        assertEquals("只能删除自己的评论", refused.msg)
        rule.onNodeWithText("B的评论0702").assertExists()
    }

    @Test
    fun loggedOutTheMailIconAndJoiningAGroupLeadToLogin() {
        start(null)
        rule.onAllNodesWithText("话题").onLast().performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithText("参与").fetchSemanticsNodes().size == 4 }
        rule.onNodeWithContentDescription("消息").performClick()
        rule.waitText("手机号登录/注册")
        // After backing out of login, the tab is tapped again so the group buttons are on screen.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.onAllNodesWithText("话题").onLast().performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithText("参与").fetchSemanticsNodes().size == 4 }
        rule.onAllNodesWithText("参与")[0].performClick()
        rule.waitText("手机号登录/注册")
    }

    private fun pickImages(n: Int) {
        val inGrid = hasClickAction() and hasAnyAncestor(hasScrollToIndexAction()) // 图片网格里的添加 / 删除按钮
        rule.onNode(inGrid).performClick()
        scenario.onActivity { answerPicker(it, n) }
        // After picking n images the grid holds n remove buttons plus the add tile; for n = 2 that
        // is 3.
        rule.waitUntil(10_000) { rule.onAllNodes(inGrid).fetchSemanticsNodes().size == n + 1 }
    }
}
