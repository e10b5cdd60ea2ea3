/*
 * Checks that FilteredSelectionList follows changes to its source list through its filter.
 * Listeners are told about each change as an addition or removal at a position in the filtered
 * order, not in the source order.
 */
package app.picker;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ly.img.android.pesdk.utils.DataSourceArrayList;

@RunWith(RobolectricTestRunner.class)
public class FilteredSelectionListTest {
    /** Writes each event it is told as "name position". */
    private static DataSourceArrayList.Listener recorder(List<String> events) {
        // Range events record only their start, so a range would show up in the expected list with
        // just its first position.
        return new DataSourceArrayList.Listener() {
            public void onItemAdded(List<?> data, int position) { events.add("add " + position); }
            public void onItemRangeAdded(List<?> data, int start, int end) { events.add("addRange " + start); }
            public void onItemRemoved(List<?> data, int position) { events.add("remove " + position); }
            public void onItemRangeRemoved(List<?> data, int start, int end) { events.add("removeRange " + start); }
            public void onItemChanged(List<?> data, int position) { events.add("change " + position); }
            public void onItemRangeChanged(List<?> data, int start, int count) { events.add("changeRange " + start); }
            public void onItemReplaced(List<?> data, int position) { events.add("replace " + position); }
            public void onListChanged(List<?> data) { events.add("list"); }
        };
    }

    @Test
    public void listenersGetAddRemoveAndMoveInOrder() {
        DataSourceArrayList<Object> source = new DataSourceArrayList<>(Arrays.asList("a", "b", "c"));
        FilteredSelectionList selection = new FilteredSelectionList();
        List<String> events = new ArrayList<>();
        selection.addListener(recorder(events));
        // The listener is attached before the list and filter are set, so the first three expected
        // events are a, b and c appearing at positions 0, 1 and 2.
        selection.setItemList(source);
        selection.setFilter(item -> !"x".equals(item));

        // Appending d gives filtered position 3.
        source.add("d");
        // x fails the filter, so it sends no event even though it shifts the positions in the
        // source.
        source.add(1, "x");
        // a leaves filtered position 0, and then c, now at filtered position 1, is removed and put
        // back at the front as add 0.
        source.remove("a");
        // A move is a removal followed by an addition.
        source.remove("c");
        source.add(0, "c");

        assertEquals(Arrays.asList("c", "b", "d"), new ArrayList<>(selection));
        assertEquals(Arrays.asList("add 0", "add 1", "add 2", "add 3", "remove 0", "remove 1", "add 0"), events);
    }
}
