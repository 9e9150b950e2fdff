/*
 * Checks PagingList, which draws a LazyPagingItems list and has a slot for the empty case. Static
 * PagingData shows either the items or the empty slot. A Pager whose source fails until told
 * otherwise shows the error and reloads on retry. show composes the list with one text per item,
 * and loaded marks the first load as done with no more pages in either direction.
 */
package cn.selvolio.wushan.component.refresh

import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.paging.LoadState
import androidx.paging.LoadStates
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.compose.collectAsLazyPagingItems
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import cn.selvolio.wushan.ComponentActivityRule
import cn.selvolio.wushan.waitText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PagingListTest {
    // ui-test-manifest 的清单未合并：在规则启动 ComponentActivity 之前先登记它
    @get:Rule(order = 0)
    val registerActivity = ComponentActivityRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<ComponentActivity>()

    private fun show(flow: Flow<PagingData<String>>) = rule.setContent {
        PagingList(lazyPagingItems = flow.collectAsLazyPagingItems(), emptyContent = { Text("空空如也") }) {
            // An item can be null, and a null item is drawn as empty text.
            Text(it ?: "")
        }
    }

    /** 已加载完毕：首次加载结束，前后都没有更多 */
    private val loaded = LoadStates(LoadState.NotLoading(false), LoadState.NotLoading(true), LoadState.NotLoading(true))

    @Test
    fun showsItemsThenEndOfList() {
        show(flowOf(PagingData.from(listOf("第一条", "第二条"), loaded)))
        rule.waitText("第一条")
        rule.onNodeWithText("第二条").assertExists()
        // The footer text appears because loaded marks the append direction as ended.
        rule.onNodeWithText("没有更多了").assertExists()
        rule.onNodeWithText("空空如也").assertDoesNotExist()
    }

    @Test
    fun showsEmptySlotForNoItems() {
        show(flowOf(PagingData.from(emptyList(), loaded)))
        rule.waitText("空空如也")
    }

    @Test
    fun showsErrorAndRetryLoadsAgain() {
        // The source reads this variable on every load, so flipping it before the retry makes the
        // reload succeed.
        var fail = true
        val pager = Pager(PagingConfig(pageSize = 10)) {
            object : PagingSource<Int, String>() {
                override suspend fun load(params: LoadParams<Int>): LoadResult<Int, String> =
                    if (fail) LoadResult.Error(Exception("网络错误"))
                    else LoadResult.Page(listOf("重试后的数据"), prevKey = null, nextKey = null)

                /**
                 * With no refresh key, a retried refresh starts again from no key.
                 */
                override fun getRefreshKey(state: PagingState<Int, String>): Int? = null
            }
        }
        show(pager.flow)
        // The error's message is shown as text, together with the retry button used below.
        rule.waitText("网络错误")
        fail = false
        rule.onNodeWithText("重试").performClick()
        rule.waitText("重试后的数据")
        rule.onNodeWithText("网络错误").assertDoesNotExist()
    }
}
