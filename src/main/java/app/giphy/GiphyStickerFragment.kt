/*
 * Hosts a searchable grid of Giphy stickers backed by paged API results. The activity's
 * GiphySettings model supplies the API key, locale, country, cell ratio and column count. Typing
 * starts a debounced paged search, and clearing the box switches back to the default feed. Both
 * paths submit to the same adapter, whose load states drive the empty and error views. The current
 * query is written back to the settings so it can be restored as the box's initial text.
 */
package app.giphy

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.GiphyApi
import app.events.StateHandler
import ly.img.android.R
import app.sticker.StickerFragment
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import ly.img.android.pesdk.giphy.data.Data
import ly.img.android.pesdk.giphy.model.state.GiphySettings
import ly.img.android.pesdk.ui.activity.BaseActivity

class GiphyStickerFragment : StickerFragment() {
  lateinit var adapter: GiphyStickerAdapter
  /**
   * Holds the default-feed collection so that starting a new default load can cancel the previous
   * one.
   */
  private var defaultFeedJob: Job? = null

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_stickers, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val recyclerView = view.findViewById<View>(R.id.sticker_list) as RecyclerView
    val errorView = view.requireViewById<LinearLayout>(R.id.error_layout)
    val btnReload = view.requireViewById<Button>(R.id.reload_button)
    val emptyView = view.requireViewById<LinearLayout>(R.id.empty_layout)
    val emptyText = view.requireViewById<TextView>(R.id.empty_text)

    val stickerSelectedListener = getStickerSelectedListener()
    // Without a state handler every setting below falls back to its default. The resulting empty
    // key then stops setup.
    val handler = try {
      StateHandler.fromActivity(requireActivity())
    } catch (e: StateHandler.NoActivityException) {
      null
    }

    val defaultApiKey = handler?.getStateModel(GiphySettings::class.java)?.apiKey ?: ""
    val defaultLocale = handler?.getStateModel(GiphySettings::class.java)?.language
    val defaultCountry = handler?.getStateModel(GiphySettings::class.java)?.country
    val aspectRatio = handler?.getStateModel(GiphySettings::class.java)?.cellAspectRatio ?: 1f
    val columnCount = handler?.getStateModel(GiphySettings::class.java)?.columnCount ?: 5

    adapter = GiphyStickerAdapter(stickerSelectedListener, aspectRatio)
    val layoutManager = GridLayoutManager(context, columnCount)
    recyclerView.layoutManager = layoutManager
    recyclerView.adapter = adapter

    // Returns after the adapter is wired. With no key, no search listener is added and no data
    // loads, so the grid stays empty.
    if (defaultApiKey.isEmpty()) {
      Toast.makeText(context, resources.getString(R.string.missing_api_key), Toast.LENGTH_LONG).show()
      return
    }

    val editText = view.requireViewById<EditText>(R.id.search_input)
    // The watcher keeps this job across keystrokes so each change can cancel a search that is
    // still waiting or collecting.
    var currentSearchJob: Job? = null

    editText.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable?) {
        // Only the trimmed text decides whether the box counts as empty. A non-empty query is
        // stored and sent untrimmed.
        val searchQuery = s.toString().trim()
        if (searchQuery.isEmpty()) {
          performSearch(defaultApiKey, defaultLocale, defaultCountry)
          setSearchQuery("")
          currentSearchJob?.cancel()
          return
        }
        currentSearchJob?.cancel()
        val query = s.toString()
        setSearchQuery(query)
        // Cancelling during the delay means fast typing sends only the final text. For example,
        // typing "cat" quickly issues one request for "cat" after 500 ms without changes.
        currentSearchJob = lifecycleScope.launch {
          // Debounce typing before querying.
          delay(500)

          val search = Pager(
            config = PagingConfig(
              pageSize = 20,
              enablePlaceholders = false,
            ),
            pagingSourceFactory = {
              SearchStickerPagingSource(GiphyApi.create(), query, defaultApiKey, defaultLocale, defaultCountry)
            },
          ).flow
          // collectLatest passes each new PagingData to the adapter and keeps this job running
          // until it is cancelled.
          search.collectLatest { pagingData ->
            adapter.submitData(pagingData)
          }
        }
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
      }

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
      }
    })

    // Tied to the view lifecycle, so these UI updates stop when the view is destroyed.
    viewLifecycleOwner.lifecycleScope.launch {
      adapter.loadStateFlow.collectLatest { loadState ->
        emptyView.visibility = View.GONE
        // The empty view needs all three conditions: appending has finished, no more pages remain,
        // and the adapter holds zero items. The message embeds the box's current text.
        if (loadState.append is LoadState.NotLoading && loadState.append.endOfPaginationReached && adapter.itemCount < 1) {
          emptyView.visibility = View.VISIBLE
        }
        emptyText.text = resources.getString(R.string.no_results, editText.text.toString())
        // Only a failed refresh shows the error view. The reload button asks the adapter to retry
        // the failed load.
        errorView.visibility = if (loadState.refresh is LoadState.Error) View.VISIBLE else View.GONE
      }
    }
    btnReload.setOnClickListener {
      adapter.retry()
    }

    // This runs last so the watcher and the load-state collector are already in place. Setting the
    // stored query fires afterTextChanged, which starts either the search or the default feed.
    editText.setText(getInitialQuery())
  }

  /**
   * Reads from the same settings model that setSearchQuery writes, reached by casting the activity
   * to BaseActivity.
   */
  private fun getInitialQuery() = (activity as BaseActivity).stateHandler.getStateModel(GiphySettings::class.java).searchQuery

  /**
   * With the stored query cleared, the next opening sets empty text and so loads the default feed.
   */
  override fun onClosed() {
    setSearchQuery("")
  }

  /**
   * Cancels any earlier default-feed collection before collecting a fresh pager built on the
   * default paging source.
   */
  private fun performSearch(defaultApiKey: String, defaultLocale: String?, defaultCountry: String?) {
    defaultFeedJob?.cancel()
    defaultFeedJob = lifecycleScope.launch {
      val search = Pager(
        config = PagingConfig(
          pageSize = 20,
          enablePlaceholders = false,
        ),
        pagingSourceFactory = {
          DefaultStickerPagingSource(GiphyApi.create(), defaultApiKey, defaultLocale, defaultCountry)
        },
      ).flow
      search.collectLatest { pagingData: PagingData<Data> ->
        adapter.submitData(pagingData)
      }
    }
  }

  private fun setSearchQuery(query: String) {
    (activity as BaseActivity).stateHandler.getStateModel(GiphySettings::class.java).searchQuery = query
  }

  companion object
}
