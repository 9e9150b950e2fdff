/*
 * Wraps ApiService topic calls: a paging source for topic lists, plus single lookups and saves
 * that run through safeApiCall and are exposed as Flows via flowApiCall from BaseRepository.
 */
package cn.selvolio.wushan.repository

import cn.selvolio.wushan.api.ApiService
import cn.selvolio.wushan.component.refresh.BasePagingDataSource
import cn.selvolio.wushan.model.Topic
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.network.PageResponse
import kotlinx.coroutines.flow.Flow
import okhttp3.MultipartBody

class TopicRepository(apiService: ApiService) :BaseRepository(apiService) {
    /**
     * Each call builds a new source; groupId and isLike are captured, while page and pageSize come
     * from BasePagingDataSource on each load.
     */
    fun getPagingSource(pageSize: Int=20,groupId:Long,isLike:Int) =
        object : BasePagingDataSource<Topic>() {
            override suspend fun loadData(page: Int, pageSize: Int): NetworkResult<PageResponse<Topic>> {
                return safeApiCall { apiService.topicPage(page,pageSize,groupId,isLike) }
            }
        }

    fun select(id:Long): Flow<NetworkResult<Topic>> =flowApiCall { safeApiCall { apiService.selectTopic(id) } }
    /**
     * Sends only text fields for the given id.
     */
    fun saveNoImg(title:String,content:String,id:Long): Flow<NetworkResult<Topic>> =
        flowApiCall { safeApiCall { apiService.saveTopicNoImg(title,content,id) } }
    /**
     * Same as saveNoImg but also uploads the multipart parts.
     */
    fun save(part:List<MultipartBody.Part>,title:String,content:String,id:Long): Flow<NetworkResult<Topic>> =
        flowApiCall { safeApiCall { apiService.saveTopic(part,title,content,id) } }
}
