/*
 * Checks that the trim tool cannot attach inside a photo panel host. The trim tool is registered
 * on the host's state handler, and the panel created from that registration is attached to a tool
 * container placed in the host's content view.
 */
package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.editor.config.VideoTrimToolRegistration;
import licensing.LicenseChecker;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.widgets.PanelHostActivity;
import ly.img.android.pesdk.ui.widgets.ToolContainer;

@RunWith(RobolectricTestRunner.class)
public class ToolPanelTest {

    @Test
    public void thePhotoEditorRefusesTheTrimTool() {
        PanelHostActivity photo = Robolectric.buildActivity(PanelHostActivity.class).setup().get();
        ToolContainer container = new ToolContainer(photo, null);
        ((ViewGroup) photo.findViewById(android.R.id.content)).addView(container);

        VideoTrimToolRegistration.register(photo.getStateHandler());
        AbstractToolPanel trim = UiState.findPanelById("imgly_tool_trim").createPanel(photo.getStateHandler());
        // Attaching throws the not-licensed exception, and the panel is left unattached
        // afterwards.
        assertThrows(LicenseChecker.FeatureNotLicensedException.class, () -> trim.attach(container));
        assertFalse(trim.isAttached());
    }
}
