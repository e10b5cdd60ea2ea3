/*
 * Opens the video editor and walks its main menu through the real menu list. clickTool lays the
 * list out so that its entry views exist, then clicks the entry whose label matches. The test
 * opens Trim twice. It changes the start time each time and checks that cancel restores 0 while
 * accept keeps the new value and returns to the root.
 */
package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.events.StateHandler;
import ly.img.android.pesdk.backend.model.state.TrimSettings;
import ly.img.android.pesdk.ui.activity.EditorActivity;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import res.ListViewIds;

@RunWith(RobolectricTestRunner.class)
public class MenuToolPanelTest {

    private static void idle() {
        // Runs every task already queued on the main looper, so clicks and menu changes finish
        // before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickTool(View container, String label) {
        RecyclerView menu = container.findViewById(ListViewIds.menu_list);
        // A RecyclerView creates its child views only when it is laid out. Measuring at a fixed
        // 2000 x 200 and laying out gives it room to create the entry views searched below.
        menu.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 2000, 200);
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView text = menu.getChildAt(i).findViewById(ListViewIds.label);
            if (label.contentEquals(text.getText())) {
                menu.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        // The error is raised only when no laid-out entry carries the label.
        throw new AssertionError("no menu entry " + label);
    }

    @Test
    public void aToolOpensFromTheMainMenuAndClosesOnAcceptAndCancel() throws Exception {
        EditorActivity activity = EditorUi.openVideo(settingsList -> { });
        StateHandler stateHandler = activity.getStateHandler();
        TrimSettings trim = stateHandler.getStateModel(TrimSettings.class);
        View container = activity.findViewById(android.R.id.content);
        UiStateMenu menu = stateHandler.getStateModel(UiStateMenu.class);
        assertTrue(menu.getCurrentPanel() instanceof MenuToolPanel);
        assertTrue(menu.getCurrentPanel().isReady());

        clickTool(container, "Trim");
        assertEquals("imgly_tool_trim", menu.getCurrentTool().getId());
        assertTrue(menu.getCurrentPanel().isReady());
        trim.setStartTime(2_000_000_000L);
        // Cancel discards the start time set while the tool was open, so it goes back to 0 and the
        // main menu returns.
        menu.cancelClicked();
        idle();
        assertEquals("imgly_tool_mainmenu", menu.getCurrentTool().getId());
        assertEquals(0L, trim.getStartTime());

        clickTool(container, "Trim");
        trim.setStartTime(3_000_000_000L);
        menu.acceptClicked();
        idle();
        // After accept the menu is back at its root, and the 3_000_000_000L start time stays.
        assertTrue(menu.isRoot());
        assertEquals(3_000_000_000L, trim.getStartTime());
    }
}
