/*
 * Robolectric Compose test that shows GroupViewModel's groupPager through PagingList and checks
 * that a new keyword replaces the listed groups with the matching ones. ComponentActivityRule runs
 * before the compose rule because of their order values.
 */
package cn.selvolio.wushan.viewmodel

import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.paging.compose.collectAsLazyPagingItems
import cn.selvolio.wushan.ComponentActivityRule
import cn.selvolio.wushan.TestServer
import cn.selvolio.wushan.component.refresh.PagingList
import cn.selvolio.wushan.shown
import cn.selvolio.wushan.waitFor
import cn.selvolio.wushan.waitText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GroupViewModelTest {
    @get:Rule(order = 0)
    val registerActivity = ComponentActivityRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun aKeywordReloadsTheGroupsThatMatchIt() {
        TestServer.server
        val model = GroupViewModel()
        rule.setContent {
            PagingList(lazyPagingItems = model.groupPager.collectAsLazyPagingItems(), emptyContent = {}) { Text(it?.name ?: "") }
        }
        rule.waitText("同城交流")
        model.updateKeyword("美食")
        // Waiting until the old group is gone lets the reload started by updateKeyword finish
        // before the matching group is looked for.
        rule.waitFor { !rule.shown("同城交流") }
        rule.onNodeWithText("美食分享").assertExists()
    }
}
