/*
 * Pages Activities items through a Pager configured here and cached in viewModelScope. Deletion
 * runs on its own, and its String results flow into myActivitiesState. Nothing in this class
 * refreshes the pager after a delete, so the loaded list keeps the item until its source is
 * invalidated elsewhere.
 */
package cn.selvolio.wushan.viewmodel

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import cn.selvolio.wushan.api.ApiService
import cn.selvolio.wushan.model.Activities
import cn.selvolio.wushan.network.NetworkModule
import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.repository.MyActivitiesRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

class MyActivitiesViewModel : ViewModel() {
    private val apiService = NetworkModule.createService(ApiService::class.java)
    private val myActivitiesRepository = MyActivitiesRepository(apiService)

    private val _myActivitiesState= mutableStateOf<NetworkResult<String>>(NetworkResult.Loading)
    val myActivitiesState: State<NetworkResult<String>> = _myActivitiesState

    /**
     * The first load of 40 is two pages of 20. After that, a further page is requested once the
     * list is within 5 items of the loaded end. With placeholders off, the list size counts only
     * items already loaded.
     */
    val myActivitiesPager: Flow<PagingData<Activities>> =Pager(
        PagingConfig(
            pageSize = 20,
            prefetchDistance = 5,
            enablePlaceholders = false,
            initialLoadSize = 40
        )
    ){
        myActivitiesRepository.getPagingSource()
    }.flow.cachedIn(viewModelScope)



    /**
     * Every value the repository flow emits replaces myActivitiesState in order. The last emission
     * stays as the visible result.
     */
    fun deleteMyActivities(id: Long) {
        viewModelScope.launch {
            myActivitiesRepository.deleteMyActivities(id).collect{result->
                _myActivitiesState.value = result
            }
        }
    }
}
