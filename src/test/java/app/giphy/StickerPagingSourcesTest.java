/*
 * Points GiphyApi at the base URL of a GiphyStandIn, which try-with-resources closes at the end.
 * It then checks the page keys of the trending source and that the search source gives an error
 * result.
 */
package app.giphy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.paging.PagingSource;

import org.junit.Test;

import app.api.GiphyApi;
import giphy.GiphyStandIn;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import ly.img.android.pesdk.giphy.data.Data;

/** Giphy results are paged by offset until the service has no more; a refused request is an error. */
public class StickerPagingSourcesTest {

    /**
     * Calls the suspend load from Java by blocking on it, with runBlocking passing its
     * continuation as the last argument. Each call is a Refresh with a load size of 10 and no
     * placeholders.
     */
    @SuppressWarnings("unchecked")
    private static PagingSource.LoadResult<Integer, Data> load(PagingSource<Integer, Data> source, Integer offset) throws Exception {
        return (PagingSource.LoadResult<Integer, Data>) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> source.load(new PagingSource.LoadParams.Refresh<>(offset, 10, false), continuation));
    }

    @Test
    public void pagesRunToTheLastResult() throws Exception {
        try (GiphyStandIn giphy = new GiphyStandIn()) {
            // create is called after this, so each API built below uses this base URL.
            GiphyApi.setBaseUrl(giphy.baseUrl());
            DefaultStickerPagingSource trending = new DefaultStickerPagingSource(GiphyApi.create(), "key", "en", null);

            // A null key starts the trending source at offset 0, giving 10 results, no previous
            // key and a next key of 10.
            PagingSource.LoadResult.Page<Integer, Data> first = (PagingSource.LoadResult.Page<Integer, Data>) load(trending, null);
            assertEquals(10, first.getData().size());
            assertNull(first.getPrevKey());
            assertEquals(Integer.valueOf(10), first.getNextKey());

            // 24 stickers: the page from 20 holds the last 4 and has no next page.
            PagingSource.LoadResult.Page<Integer, Data> last = (PagingSource.LoadResult.Page<Integer, Data>) load(trending, 20);
            assertEquals(4, last.getData().size());
            // The previous key is the offset minus the page size, so 20 − 10 gives 10.
            assertEquals(Integer.valueOf(10), last.getPrevKey());
            assertNull(last.getNextKey());

            SearchStickerPagingSource search = new SearchStickerPagingSource(GiphyApi.create(), "blue", "", "en", null);
            // A search load must give an Error result rather than a page.
            assertTrue(load(search, null) instanceof PagingSource.LoadResult.Error);
        }
    }
}
