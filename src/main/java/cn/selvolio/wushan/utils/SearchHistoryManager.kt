/*
 * Keeps up to 20 search queries as one string set in a preferences DataStore, and exposes them as
 * a Flow of lists or as a one-shot blocking read. Each write goes through DataStore's edit, which
 * hands over the current preferences and saves whatever the block leaves in them.
 */
package cn.selvolio.wushan.utils

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

/**
 * Top-level delegate, so every SearchHistoryManager reads and writes the same "search_history"
 * store.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "search_history")

class SearchHistoryManager(private val context: Context) {
    private val searchHistoryKey = stringSetPreferencesKey("search_history")

    // A missing key maps to an empty list, so collectors see [] before any query has been saved.
    val searchHistory: Flow<List<String>> = context.dataStore.data.map { preferences ->
        preferences[searchHistoryKey]?.toList() ?: emptyList()
    }

    suspend fun addSearchQuery(query: String) {
        // Blank or whitespace-only queries are never stored.
        if (query.isBlank()) return

        context.dataStore.edit { preferences ->
            val currentHistory = preferences[searchHistoryKey]?.toMutableSet() ?: mutableSetOf()
            // 移除重复的查询（不区分大小写）
            currentHistory.removeAll { it.equals(query, ignoreCase = true) }
            // 最新的查询放在最前面
            val newHistory = mutableSetOf(query)
            // mutableSetOf keeps insertion order, so the new query comes first and the older
            // entries follow; e.g. adding "Cat" to {cat, dog} gives [Cat, dog].
            newHistory.addAll(currentHistory)
            
            // 限制历史记录数量为20
            if (newHistory.size > 20) {
                // Copy to a list before clearing, so take(20) keeps the first 20 in insertion
                // order and drops the oldest tail.
                val temp = newHistory.toList()
                newHistory.clear()
                newHistory.addAll(temp.take(20))
            }
            
            preferences[searchHistoryKey] = newHistory
        }
    }

    suspend fun clearSearchHistory() {
        context.dataStore.edit { preferences ->
            preferences.remove(searchHistoryKey)
        }
    }

    suspend fun removeSearchQuery(query: String) {
        context.dataStore.edit { preferences ->
            val currentHistory = preferences[searchHistoryKey]?.toMutableSet()
            // The match here is exact and case-sensitive, unlike the case-insensitive removal in
            // addSearchQuery.
            currentHistory?.remove(query)
            // With no stored key, nothing is written, so an absent history stays absent.
            if (currentHistory != null) {
                preferences[searchHistoryKey] = currentHistory
            }
        }
    }

    fun getSearchHistorySync(): List<String> {
        return try {
            // Blocks the calling thread until DataStore emits its first value.
            runBlocking {
                context.dataStore.data.map { preferences ->
                    preferences[searchHistoryKey]?.toList() ?: emptyList()
                }.first()
            }
        } catch (e: Exception) {
            // Any read failure yields an empty list instead of being thrown to the caller.
            emptyList()
        }
    }
}
