/*
 * Supplies hotline entries for one search keyword as a paged flow. getPager gives createPager a
 * factory that builds a paging source, whose loadData passes the page number, page size and
 * keyword to the hotline page endpoint through safeApiCall.
 */
package cn.selvolio.wushan.repository

import androidx.paging.PagingData
import cn.selvolio.wushan.api.ApiService
import cn.selvolio.wushan.component.refresh.BasePagingDataSource
import cn.selvolio.wushan.model.Hotline
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.network.PageResponse
import kotlinx.coroutines.flow.Flow

/**
 * 热线相关仓库类
 * 负责处理与热线相关的数据操作，包括获取热线分页数据
 * 
 * 
 * @param apiService API服务接口
 */
class HotlineRepository(
    apiService: ApiService
) : BaseRepository(apiService) {

    /**
     * 获取按关键字查询的热线分页数据流
     * 使用BasePagingDataSource封装分页加载逻辑
     * 
     * @param pageSize 每页加载的项目数量
     * @param keyword 搜索关键字
     * @return 包含热线列表的分页数据流
     */
    fun getPager(pageSize: Int = 20, keyword: String): Flow<PagingData<Hotline>> {
        return createPager(pageSize) {
            // The keyword is captured here and fixed for this pager, so a new search needs a new
            // getPager call.
            object : BasePagingDataSource<Hotline>() {
                override suspend fun loadData(page: Int, pageSize: Int): NetworkResult<PageResponse<Hotline>> {
                    return safeApiCall { apiService.hotlinePage(page, pageSize,keyword) }
                }
            }
        }
    }

}
