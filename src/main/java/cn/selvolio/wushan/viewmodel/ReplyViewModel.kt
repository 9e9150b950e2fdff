/*
 * Keeps the replies under each comment in Compose state maps keyed by comment id, along with each
 * comment's page number, loading flags, error text and whether more pages remain.
 * setCurrentComment resets a comment and loads its first page only on the first visit.
 * loadMoreReplies then appends later pages, and posting, deleting and liking update the held lists
 * in place once the repository reports success. Results go to ReplyRepository calls run in
 * viewModelScope, and post and delete outcomes are also sent on replyEvent. The UI fills
 * replyTarget before postReply and calls setCurrentUserId before reading currentUserId.
 */
package cn.selvolio.wushan.viewmodel

import android.content.Context
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.selvolio.wushan.api.ApiService
import cn.selvolio.wushan.model.Reply
import cn.selvolio.wushan.network.NetworkModule
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.repository.ReplyRepository
import cn.selvolio.wushan.utils.TokenManager
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class ReplyViewModel : ViewModel() {
    
    /**
     * Each ViewModel instance builds its own service from NetworkModule, and every network call in
     * this class goes through the repository that wraps it.
     */
    private val apiService: ApiService = NetworkModule.createService(ApiService::class.java)
    private val replyRepository = ReplyRepository(apiService)

    // 事件类
    sealed class ReplyEvent {
        // The counts in ReplyAdded and ReplyDeleted are the size of the list held here after the
        // change, not a total from the server.
        data class ReplyAdded(val commentId: Long, val replyCount: Int) : ReplyEvent()
        data class ReplyDeleted(val commentId: Long, val replyCount: Int) : ReplyEvent()
        data class ForceExpandComment(val commentId: Long) : ReplyEvent()
    }
    
    // 通知事件流
    private val _replyEvent = MutableSharedFlow<ReplyEvent>()
    /**
     * The flow has no replay, so an event emitted while nothing collects it is dropped rather than
     * kept for a later collector.
     */
    val replyEvent = _replyEvent.asSharedFlow()
    
    // 当前用户ID
    private var _currentUserId: Long? = null
    /**
     * currentUserId stays null until this has been called with a context that TokenManager can
     * read.
     */
    fun setCurrentUserId(context: Context) {
        _currentUserId = TokenManager.getUserId(context)
    }
    val currentUserId: Long? get() = _currentUserId

    // 使用 mutableStateMapOf 来管理回复数据
    private val _repliesMap = mutableStateMapOf<Long, List<Reply>>()
    /**
     * Like the maps below, this is keyed by comment id, and a missing key falls back to the
     * defaults in the getters further down.
     */
    private val _loadingMap = mutableStateMapOf<Long, Boolean>()
    private val _loadingMoreMap = mutableStateMapOf<Long, Boolean>()
    private val _errorMap = mutableStateMapOf<Long, String?>()
    private val _hasMoreMap = mutableStateMapOf<Long, Boolean>()
    /**
     * The inner per-comment maps are plain mutable maps, so writing a like flag into them changes
     * no Compose state; visible like counts change only when updateReplyLikeCount rewrites
     * _repliesMap.
     */
    private val _likeStatusMap = mutableStateMapOf<Long, MutableMap<Long, Boolean>>()
    /**
     * Holds the last page merged into the list. resetReplies sets it to 1, and only
     * loadMoreReplies moves it forward.
     */
    private val _pageMap = mutableStateMapOf<Long, Int>()
    private val _totalPagesMap = mutableStateMapOf<Long, Int>()
    private val _postingReply = mutableStateOf(false)

    private val pageSize = 20  // 每页加载20条回复

    // 对外公开的状态
    val postingReply: Boolean
        get() = _postingReply.value

    fun getReplies(commentId: Long): List<Reply> = _repliesMap[commentId] ?: emptyList()
    fun getLoadingState(commentId: Long): Boolean = _loadingMap[commentId] ?: false
    fun getLoadingMoreState(commentId: Long): Boolean = _loadingMoreMap[commentId] ?: false
    fun getErrorState(commentId: Long): String? = _errorMap[commentId]
    /**
     * An unknown comment counts as having more pages, so loadMoreReplies is not blocked before
     * resetReplies has run.
     */
    fun getHasMore(commentId: Long): Boolean = _hasMoreMap[commentId] ?: true

    var currentCommentId: Long? = null
        private set

    /**
     * A comment already present in _repliesMap keeps its cached list with no refresh; only the
     * first visit triggers a reset and a load.
     */
    fun setCurrentComment(commentId: Long) {
        currentCommentId = commentId
        if (!_repliesMap.containsKey(commentId)) {
            resetReplies(commentId)
            loadReplies(commentId)
        }
    }

    /**
     * Puts every per-comment map back to its starting state, but leaves like flags alone.
     */
    private fun resetReplies(commentId: Long) {
        _repliesMap[commentId] = emptyList()
        _pageMap[commentId] = 1
        _totalPagesMap[commentId] = 0
        _hasMoreMap[commentId] = true
        _errorMap[commentId] = null
        _loadingMap[commentId] = false
        _loadingMoreMap[commentId] = false
    }

    fun clearErrorState(commentId: Long) {
        _errorMap[commentId] = null
    }

    /**
     * Fetches the page stored in _pageMap and replaces the whole list with it, rather than
     * appending.
     */
    fun loadReplies(commentId: Long) {
        viewModelScope.launch {
            try {
                _loadingMap[commentId] = true
                _errorMap[commentId] = null
                
                val currentPage = _pageMap[commentId] ?: 1
                val result = replyRepository.getRepliesByCommentId(commentId, currentPage, pageSize)
                
                when (result) {
                    is NetworkResult.Success -> {
                        val pageResponse = result.data
                        val newReplies = pageResponse.list
                        
                        _repliesMap[commentId] = newReplies
                        _totalPagesMap[commentId] = pageResponse.totalPages
                        // With page 1 and totalPages 3 this gives true; with totalPages 1 or 0 it
                        // gives false, which stops loadMoreReplies.
                        _hasMoreMap[commentId] = currentPage < pageResponse.totalPages
                        
                        // 更新点赞状态
                        val likeStatusMap = _likeStatusMap.getOrPut(commentId) { mutableMapOf() }
                        // Only ids with no flag yet get false, so a like recorded earlier survives
                        // a reload.
                        newReplies.forEach { reply ->
                            if (!likeStatusMap.containsKey(reply.id)) {
                                likeStatusMap[reply.id] = false
                            }
                        }
                    }
                    is NetworkResult.Error -> {
                        _errorMap[commentId] = result.message ?: "加载回复失败"
                        // A failed first load also ends paging, so loadMoreReplies will not retry
                        // until the comment is reset.
                        _hasMoreMap[commentId] = false
                    }
                    else -> {
                        // Any other result, such as Loading, is treated as the end of the list.
                        _hasMoreMap[commentId] = false
                    }
                }
            } catch (e: Exception) {
                _errorMap[commentId] = "网络异常: ${e.message}"
                _hasMoreMap[commentId] = false
            } finally {
                // Runs even after an exception, so the loading flag can never stay stuck on true.
                _loadingMap[commentId] = false
            }
        }
    }

    fun loadMoreReplies(commentId: Long) {
        // Skips the call while there are no more pages, a load-more is running or a first load is
        // running, so the same next page is not requested twice at once.
        if (!getHasMore(commentId) || getLoadingMoreState(commentId) || getLoadingState(commentId)) {
            return
        }
        
        viewModelScope.launch {
            try {
                _loadingMoreMap[commentId] = true
                _errorMap[commentId] = null
                
                // With page 1 stored, this requests page 2, and the stored page moves to 2 only
                // once that page is merged.
                val nextPage = (_pageMap[commentId] ?: 1) + 1
                val result = replyRepository.getRepliesByCommentId(commentId, nextPage, pageSize)
                
                when (result) {
                    is NetworkResult.Success -> {
                        val pageResponse = result.data
                        val moreReplies = pageResponse.list
                        
                        if (moreReplies.isNotEmpty()) {
                            // 只添加新的回复，避免重复
                            val existingIds = getReplies(commentId).map { it.id }.toSet()
                            // Drops ids already held, for example a reply that was posted and
                            // added to the list here before it shows up in a server page.
                            val newReplies = moreReplies.filter { it.id !in existingIds }
                            
                            if (newReplies.isNotEmpty()) {
                                val allReplies = getReplies(commentId).toMutableList()
                                allReplies.addAll(newReplies)
                                
                                _repliesMap[commentId] = allReplies
                                _pageMap[commentId] = nextPage
                                _totalPagesMap[commentId] = pageResponse.totalPages
                                _hasMoreMap[commentId] = nextPage < pageResponse.totalPages
                                
                                // 更新点赞状态
                                val likeStatusMap = _likeStatusMap.getOrPut(commentId) { mutableMapOf() }
                                newReplies.forEach { reply ->
                                    if (!likeStatusMap.containsKey(reply.id)) {
                                        likeStatusMap[reply.id] = false
                                    }
                                }
                            } else {
                                // 整页都已加载过：仍然翻到下一页
                                _pageMap[commentId] = nextPage
                                // Even though nothing was added, the page still moves forward, so
                                // the next call asks for the page after this one.
                                _hasMoreMap[commentId] = nextPage < pageResponse.totalPages
                            }
                        } else {
                            // An empty page ends paging without moving the page number.
                            _hasMoreMap[commentId] = false
                        }
                    }
                    is NetworkResult.Error -> {
                        // The page number and hasMore stay as they were, so calling again retries
                        // the same nextPage.
                        _errorMap[commentId] = result.message ?: "加载更多回复失败"
                    }
                    else -> {
                        _hasMoreMap[commentId] = false
                    }
                }
            } catch (e: Exception) {
                _errorMap[commentId] = "网络异常: ${e.message}"
            } finally {
                _loadingMoreMap[commentId] = false
            }
        }
    }

    /**
     * Blank content returns before anything is sent. A null replyTarget sends a null reply-to
     * user.
     */
    fun postReply(content: String, topicId: Long, commentId: Long) {
        if (content.isBlank()) return
        
        viewModelScope.launch {
            try {
                _postingReply.value = true
                clearErrorState(commentId)
                
                val replyToUserId = replyTarget?.userId
                val result = replyRepository.saveReply(commentId, content, replyToUserId, topicId)
                
                when (result) {
                    NetworkResult.Loading -> {}
                    is NetworkResult.Success -> {
                        val newReply = result.data
                        
                        // 更新当前评论的回复列表
                        val allReplies = getReplies(commentId).toMutableList()
                        // allReplies is built even when no list is loaded, so the ReplyAdded count
                        // is then 1 (the empty list plus the new reply).
                        allReplies.add(0, newReply)
                        // 回复尚未加载过时不先放入，展开时整页加载（含新回复）
                        if (_repliesMap.containsKey(commentId)) _repliesMap[commentId] = allReplies
                        
                        // 新的回复无点赞状态
                        val likeStatusMap = _likeStatusMap.getOrPut(commentId) { mutableMapOf() }
                        // Adding a false flag here means a first toggle on the new reply sends a
                        // like.
                        likeStatusMap[newReply.id] = false
                        
                        // 发送回复添加事件
                        _replyEvent.emit(ReplyEvent.ReplyAdded(commentId, allReplies.size))
                        // 强制展开评论的回复列表
                        _replyEvent.emit(ReplyEvent.ForceExpandComment(commentId))
                        
                        // 重置回复目标
                        replyTarget = null
                    }
                    is NetworkResult.Error -> {
                        // The error is stored under the comment id and replyTarget is kept, so the
                        // same target can be used on a retry.
                        _errorMap[commentId] = result.message ?: "回复失败"
                    }
                }
            } catch (e: Exception) {
                _errorMap[commentId] = "网络异常: ${e.message}"
            } finally {
                // 延迟一下再设置为false
                kotlinx.coroutines.delay(200)
                // Because this is in finally, postingReply goes back to false 200 ms after
                // success, failure or an exception alike.
                _postingReply.value = false
            }
        }
    }

    /**
     * The reply is removed locally only when the repository reports Success with true; a false
     * result changes nothing and records no error.
     */
    fun deleteReply(commentId: Long, replyId: Long) {
        viewModelScope.launch {
            try {
                val result = replyRepository.deleteReply(replyId)
                
                when (result) {
                    NetworkResult.Loading -> {}
                    is NetworkResult.Success -> {
                        if (result.data) {
                            // 从列表中移除回复
                            val allReplies = getReplies(commentId).toMutableList()
                            allReplies.removeIf { it.id == replyId }
                            // Writes the list back even when nothing was removed, creating an
                            // empty entry for a comment that had no list.
                            _repliesMap[commentId] = allReplies
                            
                            // 移除点赞状态
                            _likeStatusMap[commentId]?.remove(replyId)
                            
                            // 发送回复删除事件
                            _replyEvent.emit(ReplyEvent.ReplyDeleted(commentId, allReplies.size))
                        }
                    }
                    is NetworkResult.Error -> {
                        _errorMap[commentId] = result.message ?: "删除回复失败"
                    }
                }
            } catch (e: Exception) {
                _errorMap[commentId] = "网络异常: ${e.message}"
            }
        }
    }

    /**
     * Looks only at the local flag, where a missing entry counts as not liked, so an unknown reply
     * always gets a like request.
     */
    fun toggleLikeReply(commentId: Long, replyId: Long) {
        val likeStatusMap = _likeStatusMap.getOrPut(commentId) { mutableMapOf() }
        val isLiked = likeStatusMap[replyId] ?: false
        
        if (isLiked) {
            unlikeReply(commentId, replyId)
        } else {
            likeReply(commentId, replyId)
        }
    }

    private fun likeReply(commentId: Long, replyId: Long) {
        // The inner map is captured here, before the launch, and the coroutine writes the new flag
        // into that same map once the server confirms.
        val likeStatusMap = _likeStatusMap.getOrPut(commentId) { mutableMapOf() }
        if (likeStatusMap[replyId] == true) return
        
        viewModelScope.launch {
            try {
                val result = replyRepository.likeReply(replyId)
                
                when (result) {
                    NetworkResult.Loading -> {}
                    is NetworkResult.Success -> {
                        if (result.data) {
                            likeStatusMap[replyId] = true
                            updateReplyLikeCount(commentId, replyId, 1)
                        }
                    }
                    is NetworkResult.Error -> {
                        _errorMap[commentId] = result.message ?: "点赞失败"
                    }
                }
            } catch (e: Exception) {
                _errorMap[commentId] = "网络异常: ${e.message}"
            }
        }
    }

    private fun unlikeReply(commentId: Long, replyId: Long) {
        val likeStatusMap = _likeStatusMap.getOrPut(commentId) { mutableMapOf() }
        // Only a reply flagged as liked here can be unliked, so after a reset the server's like
        // state has no effect on this check.
        if (likeStatusMap[replyId] != true) return
        
        viewModelScope.launch {
            try {
                val result = replyRepository.unlikeReply(replyId)
                
                when (result) {
                    NetworkResult.Loading -> {}
                    is NetworkResult.Success -> {
                        if (result.data) {
                            likeStatusMap[replyId] = false
                            updateReplyLikeCount(commentId, replyId, -1)
                        }
                    }
                    is NetworkResult.Error -> {
                        _errorMap[commentId] = result.message ?: "取消点赞失败"
                    }
                }
            } catch (e: Exception) {
                _errorMap[commentId] = "网络异常: ${e.message}"
            }
        }
    }

    /**
     * Replaces the matching reply with a copy whose count is clamped at zero, so a likeCount of 0
     * with delta -1 stays 0; an id not in the list leaves the map unchanged.
     */
    private fun updateReplyLikeCount(commentId: Long, replyId: Long, delta: Int) {
        val allReplies = getReplies(commentId).toMutableList()
        val index = allReplies.indexOfFirst { it.id == replyId }
        if (index != -1) {
            val reply = allReplies[index]
            val updatedReply = reply.copy(likeCount = maxOf(0, reply.likeCount + delta))
            allReplies[index] = updatedReply
            _repliesMap[commentId] = allReplies
        }
    }

    // 回复目标信息
    data class ReplyTarget(
        val userId: Long,
        val username: String,
        val replyId: Long? = null
    )

    /**
     * The user and reply being answered, set from outside this class; a successful post clears it
     * to null.
     */
    var replyTarget: ReplyTarget? = null
}
