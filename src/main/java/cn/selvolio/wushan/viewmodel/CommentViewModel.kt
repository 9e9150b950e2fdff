/*
 * Holds the comments of one topic and drives their loading, paging, posting, deletion and liking
 * through CommentRepository. It exposes Compose state that the UI reads through read-only getters.
 * setCurrentTopic has to be called first: loading, paging and posting do nothing until a topic id
 * is stored. Each network call runs in viewModelScope and turns the NetworkResult (Success, Error
 * or any other case) into changes to the list, the paging counters, errorState and the busy flags.
 * Like status is a local map that is seeded false for each comment added to the list, and it
 * decides whether like, unlike or toggle does anything.
 */
package cn.selvolio.wushan.viewmodel

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.selvolio.wushan.api.ApiService
import cn.selvolio.wushan.model.Comment
import cn.selvolio.wushan.network.NetworkModule
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.repository.CommentRepository
import cn.selvolio.wushan.utils.TokenManager
import kotlinx.coroutines.launch

/**
 * Its coroutines run in viewModelScope, so any request still in flight is cancelled when the
 * ViewModel is cleared.
 */
class CommentViewModel : ViewModel() {
    // 初始化Repository
    private val apiService = NetworkModule.createService(ApiService::class.java)
    /**
     * Each ViewModel instance builds its own service and repository, and every request below goes
     * through this one repository.
     */
    private val commentRepository = CommentRepository(apiService)

    // 评论列表
    private val _comments = mutableStateListOf<Comment>()
    
    // 加载状态
    private val _loadingState = mutableStateOf(false)
    /**
     * Kept apart from _loadingState so that loadMoreComments can refuse to start while a
     * first-page load or another page load is running.
     */
    private val _loadingMoreState = mutableStateOf(false)
    /**
     * Holds only the latest error message; each new request sets it back to null when it starts.
     */
    private val _errorState = mutableStateOf<String?>(null)
    private val _postingComment = mutableStateOf(false)
    
    // 分页状态
    private var currentPage = 1
    /**
     * The same size is used for page 1 and for later pages, so the server's page numbers stay
     * consistent with currentPage.
     */
    private val pageSize = 20
    /**
     * Comes from the server's last successful response; hasMore is computed from it and
     * currentPage.
     */
    private var totalPages = 0
    /**
     * Set from the server total on refresh and then changed locally, +1 on post and -1 on delete,
     * with no refetch.
     */
    private var totalComments by mutableIntStateOf(0)
    /**
     * Starts true so that the first loadMoreComments call is allowed through its guard.
     */
    private val _hasMore = mutableStateOf(true)
    
    // 当前用户ID
    private var _currentUserId: Long? = null
    
    // 对应的动态ID
    private var currentTopicId: Long? = null
    
    // 点赞状态缓存
    private val _likeStatus = mutableMapOf<Long, Boolean>()
    
    // 滚动到顶部的状态
    private val _scrollToTop = mutableStateOf(false)
    
    // 获取评论列表
    val comments: List<Comment> get() = _comments
    
    // 获取加载状态
    val loadingState: Boolean get() = _loadingState.value
    /**
     * Reading .value inside these getters lets a composable that calls them recompose when the
     * flag changes.
     */
    val loadingMoreState: Boolean get() = _loadingMoreState.value
    
    // 获取错误状态
    val errorState: String? get() = _errorState.value
    
    // 获取发布评论状态
    val postingComment: Boolean get() = _postingComment.value
    
    // 获取是否有更多
    val hasMore: Boolean get() = _hasMore.value
    
    // 获取点赞状态缓存
    val likeStatus: Map<Long, Boolean> get() = _likeStatus
    
    // 获取滚动到顶部状态
    val scrollToTopState: Boolean get() = _scrollToTop.value
    
    // 设置当前用户ID
    fun setCurrentUserId(context: Context) {
        // Stored only so getCurrentUserId can return it; nothing else in this class reads it.
        _currentUserId = TokenManager.getUserId(context)
    }
    
    fun getCurrentUserId(): Long? {
        return _currentUserId
    }
    
    // 加载指定动态的评论
    fun setCurrentTopic(topicId: Long) {
        // The id must be set before the reset and load, because loadComments reads currentTopicId.
        currentTopicId = topicId
        // Resetting first clears the previous topic's comments and like data and puts paging back
        // to page 1 before the new request.
        resetComments()
        loadComments()
    }
    
    // 重置评论数据
    private fun resetComments() {
        _comments.clear()
        currentPage = 1
        totalPages = 0
        totalComments = 0
        _hasMore.value = true
        _errorState.value = null
        _likeStatus.clear()
        // 确保重置滚动到顶部的状态
        _scrollToTop.value = false
    }
    
    // 加载评论列表
    fun loadComments() {
        // With no topic set the call returns without touching any state.
        val topicId = currentTopicId ?: return
        
        viewModelScope.launch {
            try {
                _loadingState.value = true
                _errorState.value = null
                
                // Always asks for page 1, so this acts as a refresh that replaces the list instead
                // of extending it.
                val result = commentRepository.getCommentsByPostId(topicId, 1, pageSize)
                
                when(result) {
                    is NetworkResult.Success -> {
                        val response = result.data
                        val newComments = response.list
                        
                        // Clearing before adding keeps a refresh from appending page 1 onto
                        // comments already shown.
                        _comments.clear()
                        _comments.addAll(newComments)
                        
                        currentPage = 1
                        totalPages = response.totalPages
                        totalComments = response.total
                        // For example, totalPages 3 gives 1 < 3, so hasMore is true; totalPages 1
                        // or 0 gives false, which blocks load-more.
                        _hasMore.value = currentPage < totalPages
                        
                        // 初始化点赞状态
                        newComments.forEach { comment ->
                            _likeStatus[comment.id] = false
                        }
                    }
                    is NetworkResult.Error -> {
                        _errorState.value = result.message ?: "加载失败"
                        // Setting hasMore false here stops load-more from running until a later
                        // successful refresh turns it back on.
                        _hasMore.value = false  // 错误时也暂停加载
                    }
                    else -> {
                        _hasMore.value = false  // 其他状态也暂停加载
                    }
                }
            } catch (e: Exception) {
                _errorState.value = "网络异常: ${e.message}"
                _hasMore.value = false  // 异常时暂停加载
            } finally {
                // Runs on success, error and exception alike, so the spinner never stays stuck on.
                _loadingState.value = false
            }
        }
    }
    
    // 加载更多评论
    fun loadMoreComments() {
        // Rejects the call when no more pages exist or when any load is already running, so two
        // requests never fetch the same page at once.
        if (!_hasMore.value || _loadingMoreState.value || _loadingState.value) return
        
        val topicId = currentTopicId ?: return
        
        viewModelScope.launch {
            try {
                _loadingMoreState.value = true
                _errorState.value = null
                
                // currentPage moves forward only after a page that succeeds, so a failed page is
                // asked for again on the next call.
                val nextPage = currentPage + 1
                val result = commentRepository.getCommentsByPostId(topicId, nextPage, pageSize)
                
                when(result) {
                    is NetworkResult.Success -> {
                        val response = result.data
                        val newComments = response.list
                        
                        // 检查是否真的有新数据
                        if (newComments.isNotEmpty()) {
                            // 过滤掉已存在的评论 (通过ID比对)
                            val existingIds = _comments.map { it.id }.toSet()
                            // Ids already in the list are dropped, so a comment that was inserted
                            // by postComment or that repeats across page boundaries isn't shown
                            // twice.
                            val uniqueNewComments = newComments.filter { it.id !in existingIds }
                            
                            if (uniqueNewComments.isNotEmpty()) {
                                _comments.addAll(uniqueNewComments)
                                // Example: currentPage 1 becomes 2; if totalPages is 2 then 2 < 2
                                // is false and hasMore turns off.
                                currentPage = nextPage
                                totalPages = response.totalPages
                                _hasMore.value = currentPage < totalPages
                                
                                // 更新点赞状态
                                uniqueNewComments.forEach { comment ->
                                    _likeStatus[comment.id] = false // 默认为未点赞
                                }
                            } else {
                                // 如果过滤重复后没有新内容，更新页码但不增加列表内容
                                currentPage = nextPage
                                // 检查是否还有下一页
                                if (currentPage < totalPages) {
                                    // 没到总页数，再尝试加载下一页（先放开加载标记，否则这次调用直接返回）
                                    _loadingMoreState.value = false
                                    // The loading flag is cleared first so the guard lets this
                                    // call through. Example: page 2 contains only duplicates and
                                    // totalPages is 4, so page 3 is fetched in a new coroutine.
                                    // totalPages here is the value kept from earlier, not from
                                    // this response.
                                    loadMoreComments()
                                } else {
                                    // 已到达真实总页数，停止加载
                                    _hasMore.value = false
                                }
                            }
                        } else {
                            // 如果返回空列表，直接设置为没有更多数据，终止加载
                            _hasMore.value = false
                        }
                    }
                    is NetworkResult.Error -> {
                        // Unlike loadComments, an error here leaves hasMore as it was, so the user
                        // can retry the same page.
                        _errorState.value = result.message ?: "加载更多失败"
                    }
                    else -> {
                        // 其他状态也暂停加载
                        _hasMore.value = false
                    }
                }
            } catch (e: Exception) {
                _errorState.value = "网络异常: ${e.message}"
            } finally {
                // Clears the flag after every outcome, including the step that started a follow-up
                // request.
                _loadingMoreState.value = false
            }
        }
    }
    
    // 发布评论
    fun postComment(content: String) {
        val topicId = currentTopicId ?: return
        // Blank input is ignored without setting an error.
        if (content.isBlank()) return
        
        viewModelScope.launch {
            try {
                _postingComment.value = true
                _errorState.value = null
                
                // The saved comment returned by the server is used directly, with no refetch of
                // the list.
                val result = commentRepository.saveComment(topicId, content)
                
                when(result) {
                    is NetworkResult.Success -> {
                        val newComment = result.data
                        
                        // 检查评论是否已存在，避免重复添加
                        if (_comments.none { it.id == newComment.id }) {
                            // 将新评论添加到列表顶部
                            _comments.add(0, newComment)
                            // Counted only when the comment was actually inserted, so a duplicate
                            // id leaves the total unchanged.
                            totalComments++
                            
                            // 设置滚动到顶部标记
                            _scrollToTop.value = true
                            
                            // 初始化点赞状态
                            _likeStatus[newComment.id] = false
                        }
                    }
                    is NetworkResult.Error -> {
                        _errorState.value = result.message ?: "评论失败"
                    }
                    else -> {
                        // 其他状态完成时，不做处理
                    }
                }
            } catch (e: Exception) {
                _errorState.value = "网络异常: ${e.message}"
            } finally {
                _postingComment.value = false
            }
        }
    }
    
    // 重置滚动到顶部状态
    fun resetScrollToTop() {
        // The UI should call this once it has scrolled; otherwise the flag stays true and would
        // trigger the scroll again.
        _scrollToTop.value = false
    }
    
    // 删除评论
    fun deleteComment(commentId: Long) {
        // Needs no topic and has no busy flag, so the same id can be sent more than once while a
        // request is pending.
        viewModelScope.launch {
            try {
                val result = commentRepository.deleteComment(commentId)
                
                when(result) {
                    is NetworkResult.Success -> {
                        val success = result.data
                        if (success) {
                            // 从列表中移除被删除的评论
                            _comments.removeIf { it.id == commentId }
                            // Decremented only when the server reports success.
                            totalComments--
                            
                            // 移除点赞状态
                            _likeStatus.remove(commentId)
                        }
                    }
                    is NetworkResult.Error -> {
                        _errorState.value = result.message ?: "删除失败"
                    }
                    else -> {
                        // 其他状态完成时，不做处理
                    }
                }
            } catch (e: Exception) {
                _errorState.value = "网络异常: ${e.message}"
            }
        }
    }
    
    // 点赞评论
    fun likeComment(commentId: Long) {
        // Ids that are missing from the map count as not liked, so the request goes ahead.
        if (_likeStatus[commentId] == true) return // 已经点赞过了
        
        viewModelScope.launch {
            try {
                // The local state and count change only after the server confirms, so a failed
                // request leaves the UI unchanged.
                val result = commentRepository.likeComment(commentId)
                
                when(result) {
                    is NetworkResult.Success -> {
                        val success = result.data
                        if (success) {
                            // 更新点赞状态
                            _likeStatus[commentId] = true
                            
                            // 更新评论点赞数
                            updateCommentLikeCount(commentId, 1)
                        }
                    }
                    is NetworkResult.Error -> {
                        _errorState.value = result.message ?: "点赞失败"
                    }
                    else -> {
                        // 其他状态完成时，不做处理
                    }
                }
            } catch (e: Exception) {
                _errorState.value = "网络异常: ${e.message}"
            }
        }
    }
    
    // 取消点赞评论
    fun unlikeComment(commentId: Long) {
        // Only comments marked liked in this session's map can be unliked; any other id returns at
        // once.
        if (_likeStatus[commentId] != true) return // 未点赞过，无法取消
        
        viewModelScope.launch {
            try {
                val result = commentRepository.unlikeComment(commentId)
                
                when(result) {
                    is NetworkResult.Success -> {
                        val success = result.data
                        if (success) {
                            // 更新点赞状态
                            _likeStatus[commentId] = false
                            
                            // 更新评论点赞数
                            updateCommentLikeCount(commentId, -1)
                        }
                    }
                    is NetworkResult.Error -> {
                        _errorState.value = result.message ?: "取消点赞失败"
                    }
                    else -> {
                        // 其他状态完成时，不做处理
                    }
                }
            } catch (e: Exception) {
                _errorState.value = "网络异常: ${e.message}"
            }
        }
    }
    
    // 点赞/取消点赞评论
    fun toggleLike(commentId: Long) {
        // The decision is based only on the local map, which resetComments clears whenever the
        // topic changes.
        if (_likeStatus[commentId] == true) {
            unlikeComment(commentId)
        } else {
            likeComment(commentId)
        }
    }
    
    // 更新回复数量
    fun updateCommentReplyCount(commentId: Long, delta: Int) {
        // Looks only in the loaded pages; an id that isn't loaded changes nothing.
        val index = _comments.indexOfFirst { it.id == commentId }
        if (index != -1) {
            val comment = _comments[index]
            // Clamped at zero, so replyLength 0 with delta -1 stays 0.
            val newCount = maxOf(0, comment.replyLength + delta)
            // Writing a copy back by index is a set on the snapshot list, which Compose notices
            // and recomposes for; changing a field in place would not be picked up.
            _comments[index] = comment.copy(replyLength = newCount)
        }
    }

    // 更新评论点赞数
    private fun updateCommentLikeCount(commentId: Long, delta: Int) {
        val index = _comments.indexOfFirst { it.id == commentId }
        if (index != -1) {
            val comment = _comments[index]
            // Same clamp as for replies: likeCount 0 with delta -1 stays 0.
            val newCount = maxOf(0, comment.likeCount + delta)
            _comments[index] = comment.copy(likeCount = newCount)
        }
    }
    
    /**
     * Returns the server total as adjusted locally, which can be larger than comments.size when
     * not every page is loaded.
     */
    fun getCommentCount(): Int {
        return totalComments
    }
    
    fun getComment(commentId: Long): Comment? {
        // Returns null for comments that were never loaded or have been deleted.
        return _comments.find { it.id == commentId }
    }
}
