/*
 * Wraps reply operations for a comment: paged listing, posting, deleting, liking and unliking.
 * Each is a stateless suspend call that forwards its arguments unchanged to the matching
 * ApiService method through safeApiCall, so they can be called in any order.
 */
package cn.selvolio.wushan.repository

import cn.selvolio.wushan.api.ApiService
import cn.selvolio.wushan.model.Reply
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.network.PageResponse

class ReplyRepository(apiService: ApiService) : BaseRepository(apiService) {

    /**
     * When the caller omits limit, each page holds up to 20 replies.
     */
    suspend fun getRepliesByCommentId(commentId: Long, page: Int, limit: Int = 20): NetworkResult<PageResponse<Reply>> {
        return safeApiCall { apiService.getRepliesByCommentId(commentId, page, limit) }
    }

    /**
     * toId stays null unless given and is forwarded as is, together with topicId.
     */
    suspend fun saveReply(commentId: Long, content: String, toId: Long? = null, topicId: Long): NetworkResult<Reply> {
        return safeApiCall { apiService.saveReply(commentId, content, toId, topicId) }
    }

    suspend fun deleteReply(replyId: Long): NetworkResult<Boolean> {
        return safeApiCall { apiService.deleteReply(replyId) }
    }

    suspend fun likeReply(replyId: Long): NetworkResult<Boolean> {
        return safeApiCall { apiService.likeReply(replyId) }
    }

    suspend fun unlikeReply(replyId: Long): NetworkResult<Boolean> {
        return safeApiCall { apiService.unlikeReply(replyId) }
    }
}
