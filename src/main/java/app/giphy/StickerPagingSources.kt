/*
 * Adapts the Giphy client to Paging. The base source turns an offset key into one request on the
 * IO dispatcher and derives the neighbouring offsets, while the two subclasses only choose search
 * or trending.
 */
package app.giphy

import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.api.GiphyApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ly.img.android.pesdk.giphy.data.Data

/** Pages through Giphy results by offset; a failed request becomes an error the grid can retry. */
abstract class GiphyPagingSource : PagingSource<Int, Data>() {

    abstract fun fetch(limit: Int, offset: Int): GiphyApi.Page

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Data> {
        val offset = params.key ?: 0
        return try {
            val page = withContext(Dispatchers.IO) { fetch(params.loadSize, offset) }
            // With offset 20, load size 20, 20 items back and a total of 50, next is 40, so
            // nextKey is 40 and prevKey is 0. An empty page, or next reaching the total, ends
            // paging.
            val next = offset + page.data.size
            LoadResult.Page(
                data = page.data,
                prevKey = if (offset == 0) null else (offset - params.loadSize).coerceAtLeast(0),
                nextKey = if (page.data.isEmpty() || next >= page.totalCount) null else next
            )
        } catch (e: Exception) {
            LoadResult.Error(e)
        }
    }

    /**
     * Returning null makes a refresh load with a null key, which load treats as offset 0.
     */
    override fun getRefreshKey(state: PagingState<Int, Data>): Int? = null
}

/** The stickers that match [query]. */
class SearchStickerPagingSource(
    private val api: GiphyApi,
    private val query: String,
    private val apiKey: String,
    private val language: String?,
    private val country: String?
) : GiphyPagingSource() {
    override fun fetch(limit: Int, offset: Int) = api.search(apiKey, query, limit, offset, language, country)
}

/** The trending stickers, shown while nothing is searched. */
class DefaultStickerPagingSource(
    private val api: GiphyApi,
    private val apiKey: String,
    private val language: String?,
    private val country: String?
) : GiphyPagingSource() {
    override fun fetch(limit: Int, offset: Int) = api.trending(apiKey, limit, offset, language, country)
}
