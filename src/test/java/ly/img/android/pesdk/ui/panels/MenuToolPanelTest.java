package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.editor.config.EditorConfigurator;
import app.editor.config.VideoTrimToolRegistration;
import app.events.StateHandler;
import app.license.EditorMode;
import ly.img.android.pesdk.backend.model.state.TrimSettings;
import ly.img.android.pesdk.backend.model.state.VideoState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.widgets.PanelHostActivity;
import ly.img.android.pesdk.ui.widgets.ToolContainer;
import res.ListViewIds;

@RunWith(RobolectricTestRunner.class)
public class MenuToolPanelTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickTool(ToolContainer container, String label) {
        RecyclerView menu = container.findViewById(ListViewIds.menu_list);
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
        throw new AssertionError("no menu entry " + label);
    }

    @Test
    public void aToolOpensFromTheMainMenuAndClosesOnAcceptAndCancel() {
        Intent intent = new Intent().putExtra(PanelHostActivity.MODE, EditorMode.VESDK);
        PanelHostActivity activity = Robolectric.buildActivity(PanelHostActivity.class, intent).setup().get();
        StateHandler stateHandler = activity.getStateHandler();
        EditorConfigurator.configure(stateHandler);
        VideoTrimToolRegistration.register(stateHandler);
        stateHandler.getStateModel(VideoState.class).setVideoDuration(10_000_000_000L);
        TrimSettings trim = stateHandler.getStateModel(TrimSettings.class);

        ToolContainer container = new ToolContainer(activity, null);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container);
        UiStateMenu menu = stateHandler.getStateModel(UiStateMenu.class);
        idle();
        assertTrue(menu.getCurrentPanel() instanceof MenuToolPanel);
        assertTrue(menu.getCurrentPanel().isReady());

        clickTool(container, "Trim");
        assertEquals("imgly_tool_trim", menu.getCurrentTool().getId());
        assertTrue(menu.getCurrentPanel().isReady());
        trim.setStartTime(2_000_000_000L);
        menu.cancelClicked();
        idle();
        assertEquals("imgly_tool_mainmenu", menu.getCurrentTool().getId());
        assertEquals(0L, trim.getStartTime());

        clickTool(container, "Trim");
        trim.setStartTime(3_000_000_000L);
        menu.acceptClicked();
        idle();
        assertTrue(menu.isRoot());
        assertEquals(3_000_000_000L, trim.getStartTime());
    }
}
