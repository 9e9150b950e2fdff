/*
 * Forwards comment operations to ApiService, passing every argument through unchanged and wrapping
 * each call in the inherited safeApiCall so callers get a NetworkResult. The suspend methods must
 * run in a coroutine. getCommentsByPostIdFlow reuses getCommentsByPostId inside flowApiCall, so
 * the paged list can also be collected as a Flow.
 */
package cn.selvolio.wushan.repository

import cn.selvolio.wushan.api.ApiService
import cn.selvolio.wushan.model.Comment
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.network.PageResponse
import kotlinx.coroutines.flow.Flow

/**
 * 评论仓库类
 * 处理与评论相关的数据操作，包括获取、发表、删除评论等
 * @param apiService API服务接口
 */
class CommentRepository(apiService: ApiService) : BaseRepository(apiService) {
    
    /**
     * 获取指定帖子的评论列表
     * @param topicId 帖子ID
     * @param page 页码
     * @param limit 每页大小
     * @return 网络请求结果，包含评论分页数据
     */
    suspend fun getCommentsByPostId(
        topicId: Long,
        page: Int,
        limit: Int = 20
    ): NetworkResult<PageResponse<Comment>> {
        return safeApiCall {
            apiService.getCommentsByPostId(topicId, page, limit)
        }
    }

    /**
     * parentId defaults to null and is forwarded to the API unchanged, alongside topicId and
     * content.
     */
    suspend fun saveComment(
        topicId: Long,
        content: String,
        parentId: Long? = null
    ): NetworkResult<Comment> {
        return safeApiCall {
            apiService.saveComment(topicId, content, parentId)
        }
    }
    
    /**
     * 删除评论
     * @param commentId 评论ID
     * @return 网络请求结果，返回删除是否成功
     */
    suspend fun deleteComment(commentId: Long): NetworkResult<Boolean> {
        return safeApiCall {
            apiService.deleteComment(commentId)
        }
    }

    /**
     * The Boolean in the result comes straight from the API's response.
     */
    suspend fun likeComment(commentId: Long): NetworkResult<Boolean> {
        return safeApiCall {
            apiService.likeComment(commentId)
        }
    }

    suspend fun unlikeComment(commentId: Long): NetworkResult<Boolean> {
        return safeApiCall {
            apiService.unlikeComment(commentId)
        }
    }

    /**
     * 以Flow方式获取评论列表
     * @param topicId 帖子ID
     * @param page 页码
     * @param limit 每页大小
     * @return Flow对象，包含网络请求结果流
     */
    fun getCommentsByPostIdFlow(
        topicId: Long,
        page: Int,
        limit: Int = 20
    ): Flow<NetworkResult<PageResponse<Comment>>> {
        // Calls getCommentsByPostId rather than apiService, so the block already yields a
        // NetworkResult and shares its safeApiCall handling.
        return flowApiCall {
            getCommentsByPostId(topicId, page, limit)
        }
    }
}
