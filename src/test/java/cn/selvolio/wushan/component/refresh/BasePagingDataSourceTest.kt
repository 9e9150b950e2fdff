/*
 * Tests BasePagingDataSource through Numbers, a subclass whose loadData slices 0 until count into
 * pages and records each page number and size it is asked for. The helper page runs load to
 * completion and casts the result to a Page, so an Error result fails the test with a cast
 * exception instead of an assertion.
 */
package cn.selvolio.wushan.component.refresh

import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.network.PageResponse
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class BasePagingDataSourceTest {

    /** Serves the numbers 0 until [count] the way the server pages them; records each page asked for. */
    private class Numbers(val count: Int, val error: String? = null) : BasePagingDataSource<Int>() {
        val asked = mutableListOf<Pair<Int, Int>>()
        override suspend fun loadData(page: Int, pageSize: Int): NetworkResult<PageResponse<Int>> {
            asked += page to pageSize
            if (error != null) return NetworkResult.Error(500, error)
            // Page p of size s holds the items from (p - 1) * s on, so page 3 of 20 is 40 until
            // 60. The total page count rounds up, so 100 items in pages of 20 make 5 pages.
            val list = (0 until count).drop((page - 1) * pageSize).take(pageSize)
            return NetworkResult.Success(PageResponse(list, count, (count + pageSize - 1) / pageSize))
        }
    }

    private fun Numbers.page(params: LoadParams<Int>) = runBlocking { load(params) } as LoadResult.Page

    @Test
    fun pagesStartAtOneAndFollowTheDoubledInitialLoadWithoutOverlap() {
        val source = Numbers(100)
        // A refresh with no key asks for page 1 at the whole load size. The next key, 3, is the
        // page of 20 that follows the 40 items already loaded.
        val first = source.page(LoadParams.Refresh(null, 40, false))
        val second = source.page(LoadParams.Append(first.nextKey!!, 20, false))
        assertEquals(listOf(1 to 40, 3 to 20), source.asked)
        assertEquals((0 until 60).toList(), first.data + second.data)
    }

    @Test
    fun endsAtTheLastPageAndAtAnEmptyList() {
        val last = Numbers(50).page(LoadParams.Refresh(null, 40, false))
        // A source of 50 numbers loads 40 first, leaving 10 for the append that reaches the end.
        val rest = Numbers(50).page(LoadParams.Append(40, 20, false))
        val empty = Numbers(0).page(LoadParams.Refresh(null, 40, false))
        assertEquals(40, last.data.size)
        assertEquals(40, last.nextKey)
        assertEquals(10, rest.data.size)
        assertNull(rest.nextKey)
        assertNull(empty.nextKey)
    }

    @Test
    fun anErrorBecomesLoadResultErrorWithItsMessage() {
        val result = runBlocking { Numbers(10, "服务器错误").load(LoadParams.Refresh(null, 40, false)) }
        // The message of the NetworkResult.Error becomes the message of the throwable in
        // LoadResult.Error.
        assertEquals("服务器错误", (result as LoadResult.Error).throwable.message)
    }
}
