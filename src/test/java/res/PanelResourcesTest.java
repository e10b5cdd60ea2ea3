/*
 * Robolectric tests that the resource ids the panel code relies on resolve inside a started
 * PanelHostActivity. Filter thumbnail ids must load as drawables and map to the expected entry
 * names, and the tool-menu, title-bar and list-item layouts must inflate with the child views that
 * are later looked up by id. Each test builds and sets up its own activity, so no state carries
 * from one test to the next.
 */
package res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.filter.presets.FilterThumbnailIds;
import ly.img.android.R;
import ly.img.android.pesdk.ui.activity.ActivityUtils;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.ImgLyTabBar;
import ly.img.android.pesdk.ui.widgets.PanelHostActivity;

@RunWith(RobolectricTestRunner.class)
public class PanelResourcesTest {

    @Test
    public void filterThumbnailsLoadByTheirFixedNumbers() {
        // setup() takes the activity through creation, start and resume, so its resources and
        // theme are ready before any drawable is loaded.
        PanelHostActivity activity = Robolectric.buildActivity(PanelHostActivity.class).setup().get();
        Drawable first = activity.getDrawable(FilterThumbnailIds.filterThumbnail1);
        assertNotNull(first);
        // A width above zero rules out drawables that have no size of their own, such as a
        // ColorDrawable, which reports -1.
        assertTrue(first.getIntrinsicWidth() > 0);
        // The entry names check that the fixed numbers in FilterThumbnailIds still point at the
        // intended resources, because an id that has shifted would quietly load some other
        // drawable.
        assertEquals("filter_thumbnail_61", activity.getResources().getResourceEntryName(FilterThumbnailIds.filterThumbnail61));
        assertEquals("filter_category_warm", activity.getResources().getResourceEntryName(FilterThumbnailIds.warmCategoryThumbnail));
        assertNotNull(activity.getDrawable(FilterThumbnailIds.bwCategoryThumbnail));
    }

    @Test
    public void panelLayoutsInflateWithTheViewsTheCodeLooksUp() {
        PanelHostActivity activity = Robolectric.buildActivity(PanelHostActivity.class).setup().get();
        // The parent is passed only so that layout params from the XML root are built;
        // attachToRoot false keeps the inflated view detached from it.
        ViewGroup parent = new FrameLayout(activity);

        View menu = ActivityUtils.getInflater(activity).inflate(ItemLayouts.panel_tool_menu, parent, false);
        assertTrue(menu.findViewById(ListViewIds.menu_list) instanceof HorizontalListView);
        assertTrue(menu.findViewById(ListViewIds.option_list) instanceof HorizontalListView);

        FrameLayout titleBar = new FrameLayout(activity);
        // This layout is attached to titleBar, so the lookups below search the bar together with
        // whatever the inflated layout added to it.
        ActivityUtils.getInflater(activity).inflate(R.layout.imgly_item_title_bar, titleBar);
        assertNotNull(titleBar.findViewById(R.id.container));
        ImgLyTabBar tabBar = titleBar.findViewById(R.id.tabBar);
        // The tab list is looked up inside the tab bar itself, so it has to be a descendant of
        // that view and not merely of the title bar.
        assertTrue(tabBar.findViewById(R.id.tabList) instanceof HorizontalListView);

        // Both item layouts are held to the same image and label ids.
        for (int layout : new int[]{ItemLayouts.defaultItem, ItemLayouts.optionItem}) {
            View item = ActivityUtils.getInflater(activity).inflate(layout, parent, false);
            assertNotNull(item.findViewById(ListViewIds.image));
            assertNotNull(item.findViewById(ListViewIds.label));
        }
    }
}
