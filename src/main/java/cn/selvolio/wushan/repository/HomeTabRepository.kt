package cn.selvolio.wushan.repository

import cn.selvolio.wushan.api.ApiService
import cn.selvolio.wushan.model.HomeTabName
import cn.selvolio.wushan.network.NetworkResult
import kotlinx.coroutines.flow.Flow

/**
 * 首页标签相关仓库
 * 
 * 管理首屏标签(Tab)的数据获取。
 * 
 * 
 * @see BaseRepository 基类
 * @see ApiService 服务接口
 */
class HomeTabRepository(
    apiService: ApiService
) : BaseRepository(apiService) {

    
    /**
     * 获取首页所有Tab标签列表
     * 
     * 用于获取首页所有可用的标签列表
     * 
     * @return 包含标签列表数据的Flow
     */
    fun selectTab(): Flow<NetworkResult<List<HomeTabName>>> = flowApiCall {
        safeApiCall { apiService.selectTab() }
    }

}
