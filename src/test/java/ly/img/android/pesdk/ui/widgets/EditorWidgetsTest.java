/*
 * Checks two overlays shown inside PanelHostActivity's content view: ConfirmDialog and
 * TooltipPopup. Each attaches itself to the given root, reports the user's answer through its
 * listener, and detaches when answered. The answers list records each answer in order, so a test
 * can check both the values and that each overlay answered exactly once.
 */
package ly.img.android.pesdk.ui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import res.ListViewIds;

@RunWith(RobolectricTestRunner.class)
public class EditorWidgetsTest {

    /**
     * Each test builds its own host activity and runs it through setup, so its content view exists
     * before overlays are added.
     */
    private static PanelHostActivity host() {
        return Robolectric.buildActivity(PanelHostActivity.class).setup().get();
    }

    @Test
    public void confirmDialogAnswersOnceAndGoes() {
        PanelHostActivity activity = host();
        ViewGroup root = activity.findViewById(android.R.id.content);
        List<Boolean> answers = new ArrayList<>();

        // The listener lambda must return a value, so it returns null after recording the answer.
        ConfirmDialog dialog = new ConfirmDialog(activity).setListener(answer -> { answers.add(answer); return null; })
            .show(root, null, "Leave the editor?", "Leave", null);
        assertEquals("Leave", ((TextView) dialog.findViewById(ListViewIds.okButton)).getText().toString());
        dialog.findViewById(ListViewIds.okButton).performClick();
        // Pressing OK answers true and removes the dialog from the root.
        assertNull(dialog.getParent());

        new ConfirmDialog(activity).setListener(answer -> { answers.add(answer); return null; })
            .show(root, "Title", "Text");
        // dismissTopmost returns true when it closed a dialog, which answers false, and returns
        // false when no dialog is left.
        assertTrue(ConfirmDialog.dismissTopmost(root));
        assertFalse(ConfirmDialog.dismissTopmost(root));
        // The recorded order is: OK on the first dialog, then dismissal of the second.
        assertEquals(List.of(true, false), answers);
    }

    @Test
    public void tooltipShowsItsTextsUntilOkIsPressed() {
        PanelHostActivity activity = host();
        ViewGroup root = activity.findViewById(android.R.id.content);
        List<Boolean> answers = new ArrayList<>();

        TooltipPopup popup = new TooltipPopup(activity, null, 0).setListener(answer -> { answers.add(answer); return null; });
        popup.show("Tip", "Pinch to zoom", root);
        // show attaches the popup directly to the root it is given.
        assertSame(root, popup.getParent());
        assertEquals("Pinch to zoom", ((TextView) popup.findViewById(ListViewIds.contentText)).getText().toString());

        popup.findViewById(ListViewIds.okButton).performClick();
        assertNull(popup.getParent());
        // OK records the single answer true and detaches the popup.
        assertEquals(List.of(true), answers);
    }
}
