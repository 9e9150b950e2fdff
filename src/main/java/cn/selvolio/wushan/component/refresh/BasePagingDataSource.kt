/*
 * Base Paging source that maps offset keys to server page numbers; subclasses supply only the page
 * request.
 */
package cn.selvolio.wushan.component.refresh

import androidx.paging.PagingSource
import androidx.paging.PagingState
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.network.PageResponse

/**
 * 分页数据源。键是已加载的条数，请求的页码从 1 开始按本次加载大小换算：首次加载 initialLoadSize（pageSize 的倍数）
 * 条后，下一页从其后的页码接着加载，不会重复；列表为空或到达最后一页时结束；失败时返回带消息的 LoadResult.Error
 */
abstract class BasePagingDataSource<T : Any> : PagingSource<Int, T>() {

    abstract suspend fun loadData(page: Int, pageSize: Int): NetworkResult<PageResponse<T>>

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, T> {
        val offset = params.key ?: 0
        // Example: with initialLoadSize 60 and pageSize 20, the first load requests page 1 of 60
        // items at offset 0, then nextKey is 60 and the next load requests 60/20+1 = page 4 of 20.
        val page = offset / params.loadSize + 1
        return when (val result = loadData(page, params.loadSize)) {
            is NetworkResult.Success -> {
                val list = result.data.list
                val end = list.isEmpty() || page >= result.data.totalPages
                // nextKey advances by the number of items actually returned, not by loadSize, and
                // prevKey is always null, so pages are only appended forward.
                LoadResult.Page(data = list, prevKey = null, nextKey = if (end) null else offset + list.size)
            }
            is NetworkResult.Error -> LoadResult.Error(Exception(result.message ?: "加载失败"))
            // Loading has no data to show, so it is reported as an error with a fixed message.
            NetworkResult.Loading -> LoadResult.Error(Exception("加载失败"))
        }
    }

    /**
     * With no refresh key, a refresh always starts again at offset 0, which is page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, T>): Int? = null
}
