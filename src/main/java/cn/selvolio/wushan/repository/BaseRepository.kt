/*
 * Base class for repositories that share one ApiService. safeApiCall maps an ApiResponse or a
 * thrown exception to a NetworkResult. flowApiCall wraps such a call in a Flow that emits Loading
 * and then the result. createPager builds a Paging flow from a data-source factory.
 */
package cn.selvolio.wushan.repository

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import cn.selvolio.wushan.api.ApiService
import cn.selvolio.wushan.component.refresh.BasePagingDataSource
import cn.selvolio.wushan.network.ApiResponse
import cn.selvolio.wushan.network.NetworkResult
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import retrofit2.HttpException

/**
 * 仓库基础类，提供统一的API调用封装和分页功能
 */
abstract class BaseRepository(val apiService: ApiService) {

    /**
     * 通用API调用封装，自动处理异常和结果转换
     *
     * @param apiCall 实际API调用函数
     * @return 封装后的网络结果
     */
    protected suspend fun <T> safeApiCall(apiCall: suspend () -> ApiResponse<T>): NetworkResult<T> {
        return try {
            val response = apiCall()
            // Success needs both code 0 and non-null data, so a code-0 reply with null data
            // becomes an Error with code 0.
            if (response.code == 0 && response.data != null) {
                NetworkResult.Success(response.data, response.msg)
            } else {
                NetworkResult.Error(response.code, response.msg)
            }
        } catch (e: Exception) {
            // An IOException gives an Error with no code, while an HttpException passes on the
            // HTTP status and the raw error body text as msg.
            when (e) {
                is IOException -> NetworkResult.Error(msg = "网络连接失败")
                is HttpException -> NetworkResult.Error(
                    e.code(),
                    e.response()?.errorBody()?.string()
                )

                else -> NetworkResult.Error(msg = e.localizedMessage)
            }
        }
    }

    /**
     * 通用Flow API调用，自动添加加载状态并在IO线程执行
     *
     * @param call 实际API调用函数
     * @return 带加载状态的Flow结果
     */
    protected fun <T> flowApiCall(call: suspend () -> NetworkResult<T>): Flow<NetworkResult<T>> =
        flow {
            emit(NetworkResult.Loading)
            // flowOn runs both emissions and the call on Dispatchers.IO, while collectors stay in
            // their own context.
            emit(call())
        }.flowOn(Dispatchers.IO)

    /**
     * 创建分页数据流
     *
     * @param pageSize 每页大小
     * @param pagingSourceFactory 分页数据源工厂
     * @return 分页数据流
     */
    protected fun <T : Any> createPager(
        pageSize: Int = 20,
        pagingSourceFactory: () -> BasePagingDataSource<T>
    ): Flow<PagingData<T>> {
        // initialLoadSize is twice the page size, so the default of 20 makes the first load 40
        // items.
        return Pager(
            config = PagingConfig(
                pageSize = pageSize,
                enablePlaceholders = false,
                initialLoadSize = pageSize * 2
            ),
            pagingSourceFactory = pagingSourceFactory
        ).flow
    }
}
