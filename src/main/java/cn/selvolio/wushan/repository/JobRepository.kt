/*
 * Wraps the job endpoints of ApiService for callers. save and selectJob each run one call through
 * safeApiCall inside flowApiCall, giving a Flow of NetworkResult. getJobPager instead builds a
 * paging data source that fetches one page per load.
 */
package cn.selvolio.wushan.repository

import androidx.paging.PagingData
import cn.selvolio.wushan.api.ApiService
import cn.selvolio.wushan.component.refresh.BasePagingDataSource
import cn.selvolio.wushan.model.Job
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.network.PageResponse
import kotlinx.coroutines.flow.Flow

class JobRepository(apiService: ApiService) : BaseRepository(apiService) {

    // 发单
    fun save(job: Job): Flow<NetworkResult<Job>> = flowApiCall {
        safeApiCall { apiService.saveJob(job) }
    }

    fun selectJob(id:Long): Flow<NetworkResult<Job>> = flowApiCall {
        safeApiCall { apiService.selectJob(id) }
    }

    /**
     * pageSize defaults to 20 and goes to createPager, while loadData gets its page and pageSize
     * as arguments on each load.
     */
    fun getJobPager( pageSize: Int = 20): Flow<PagingData<Job>> {
        return createPager(pageSize) {
            object : BasePagingDataSource<Job>() {
                override suspend fun loadData(page: Int, pageSize: Int): NetworkResult<PageResponse<Job>> {
                    return safeApiCall {
                        apiService.jobPage(page = page, limit = pageSize)
                    }
                }
            }
        }
    }
}
