/*
 * Gives job screens a paged job list and one Compose state for save and select results. The pager
 * comes ready-made from the repository and is cached in viewModelScope once, when the ViewModel is
 * built. Both actions collect their repository flows and write each emitted result into jobState.
 */
package cn.selvolio.wushan.viewmodel

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import cn.selvolio.wushan.api.ApiService
import cn.selvolio.wushan.model.Job
import cn.selvolio.wushan.network.NetworkModule
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.repository.JobRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

class JobViewModel : ViewModel() {
    private val apiService = NetworkModule.createService(ApiService::class.java)
    private val jobRepository = JobRepository(apiService)


    private val _jobState = mutableStateOf<NetworkResult<Job>>(NetworkResult.Loading)
    val jobState: State<NetworkResult<Job>> = _jobState

    /**
     * The page size and load settings live in the repository. This class only scopes the cache to
     * its own lifetime.
     */
    val jobPager: Flow<PagingData<Job>> =jobRepository.getJobPager().cachedIn(viewModelScope)

    /**
     * Save and select share jobState, so a later select result replaces an earlier save result.
     */
    fun save(job: Job) {
        viewModelScope.launch {
            jobRepository.save(job).collect { result ->
                _jobState.value = result
            }
        }
    }

    fun select(id: Long) {
        viewModelScope.launch {
            jobRepository.selectJob(id).collect { result ->
                _jobState.value = result
            }
        }
    }
}
