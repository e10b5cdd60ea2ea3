/*
 * Drives CameraPreviewActivity under Robolectric: it opens the activity through EditorBuilder with
 * a PESDK settings list, presses its buttons, and drains the main looper after each step so that
 * posted work has run. Photos are checked by decoding the file whose URI the camera places in the
 * EditorActivity intent it starts for a result. The flash, filter and gallery tests inspect state,
 * labels and started intents. One test swaps in shadows that record GL uniforms and mark each
 * frame intake, then polls the render thread with short sleeps.
 */
package ly.img.android.pesdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceTexture;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.events.SettingsList;
import app.license.EditorMode;
import camera.settings.CameraFacing;
import camera.settings.FlashMode;
import cameraui.R;
import editor.EditorBuilder;
import lut.LutFilter;
import ly.img.android.pesdk.backend.model.state.CameraState;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.operator.rox.FocusOperationTest;
import ly.img.android.pesdk.ui.panels.EditorUi;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraPreviewActivityTest {
    /**
     * Holds the picked image file; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs the tasks queued on the main looper now, so that work posted by a click has happened
     * before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CameraPreviewActivity openCamera() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new EditorBuilder(host, CameraPreviewActivity.class)
                .setSettingsList(new SettingsList(EditorMode.PESDK)).getIntent();
        CameraPreviewActivity camera = Robolectric.buildActivity(CameraPreviewActivity.class, intent).setup().get();
        // setup() takes the activity through its start-up lifecycle, and the idle then runs
        // whatever that posted.
        idle();
        return camera;
    }

    /** The editor the camera started: its request code and the photo it was given. */
    private static Uri editorSource(CameraPreviewActivity camera, int requestCode) {
        // Each call takes the next intent started for a result, so it consumes one launch; the
        // method fails if that launch is not the editor or its request code differs.
        ShadowActivity.IntentForResult started = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(EditorActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        // The photo travels as the LoadSettings source inside the settings list parcelled into the
        // intent.
        SettingsList settingsList = started.intent.getParcelableExtra(BaseActivity.SETTINGS_LIST);
        return settingsList.getSettingsModel(LoadSettings.class).getSource();
    }

    private static Bitmap takePhoto(CameraPreviewActivity camera) throws Exception {
        // The shutter click and the idle after it are expected to write the photo and start the
        // editor with request code 2.
        camera.findViewById(R.id.shutterButton).performClick();
        idle();
        try (FileInputStream in = new FileInputStream(editorSource(camera, 2).getPath())) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void theShutterWritesThePhotoAndOpensTheEditorWithIt() throws Exception {
        CameraPreviewActivity camera = openCamera();
        // The preview's renderer (on its render thread) binds the lens: its frames are portrait, the sensor turned a quarter.
        for (int i = 0; i < 2400 && camera.camera.getPreviewSize().getWidth() != 960; i++) {
            Thread.sleep(25);
            idle();
        }
        assertEquals(960, camera.camera.getPreviewSize().getWidth());
        assertEquals(1280, camera.camera.getPreviewSize().getHeight());
        Bitmap photo = takePhoto(camera);

        // The photo is 1280 x 960, the preview's sides swapped, and its centre pixel at (640, 480)
        // is compared as a number within the 0x030303 delta.
        assertEquals(1280, photo.getWidth());
        assertEquals(960, photo.getHeight());
        assertEquals(0xFF1D6FB5, photo.getPixel(640, 480), 0x030303);
    }

    @Test
    public void theSwitchButtonTakesTheNextPhotoWithTheFrontCamera() throws Exception {
        CameraPreviewActivity camera = openCamera();
        // The switch is expected to set the facing to FRONT and to change the next photo's centre
        // colour.
        camera.findViewById(R.id.switchCameraButton).performClick();
        idle();

        assertEquals(CameraFacing.FRONT, camera.getCameraState().getCameraFacing());
        assertEquals(0xFFB5651D, takePhoto(camera).getPixel(640, 480), 0x030303);
    }

    /**
     * Opens the expandable panel, finds the view showing Breezy, and climbs to the nearest
     * clickable view, the one that handles the item's click.
     */
    private static void pickBreezy(CameraPreviewActivity camera) {
        camera.findViewById(R.id.expandToggle).performClick();
        idle();
        ArrayList<View> found = new ArrayList<>();
        EditorUi.layout(camera).findViewsWithText(found, "Breezy", View.FIND_VIEWS_WITH_TEXT);
        // get(0) throws if no view shows the text, so a missing item fails here.
        View item = found.get(0);
        while (!item.isClickable()) item = (View) item.getParent();
        item.performClick();
        idle();
    }

    @Test
    public void aFilterPickedInTheFilterPanelIsTheCamerasFilter() {
        CameraPreviewActivity camera = openCamera();
        pickBreezy(camera);

        // The item picked in the panel becomes the camera's FilterSettings filter under this id.
        assertEquals("imgly_duotone_breezy", camera.getFilterSettings().getFilter().getId());
    }

    /** Marks where the preview takes in a frame: what the GPU recorded before it is forgotten. */
    @Implements(SurfaceTexture.class)
    public static class FrameLatch extends ShadowSurfaceTexture {
        /**
         * Volatile because the render thread sets it while the test thread polls it.
         */
        static volatile boolean latched;

        @Implementation
        protected void updateTexImage() {
            // Clearing the recorded uniforms at each intake means anything recorded afterwards
            // comes from drawing that frame.
            FocusOperationTest.Recorder.values.clear();
            latched = true;
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY) // there a Surface made from a SurfaceTexture takes drawn frames
    @Config(shadows = {FocusOperationTest.Recorder.class, FrameLatch.class})
    public void aFrameTheLensDeliversIsDrawnThroughThePickedFilter() throws Exception {
        CameraPreviewActivity camera = openCamera();
        // The back lens's frame is taken in first, so the next frame is the front lens's.
        for (int i = 0; i < 2400 && !FrameLatch.latched; i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(FrameLatch.latched);
        pickBreezy(camera);
        // Reset before the switch, so that only a later intake sets it again.
        FrameLatch.latched = false;
        // The front lens is bound: it draws its frame into the preview's surface.
        camera.findViewById(R.id.switchCameraButton).performClick();
        float[] textureSize = null;
        // Reads the uniform only once an intake has happened after the switch, and keeps polling
        // until the filter's drawing has recorded it.
        for (int i = 0; i < 2400 && textureSize == null; i++) {
            Thread.sleep(25);
            idle();
            if (FrameLatch.latched) textureSize = FocusOperationTest.Recorder.values.get("u_textureSize");
        }

        assertNotNull(textureSize);
        LutFilter breezy = (LutFilter) camera.getFilterSettings().getFilter();
        // The uniform carries the picked LUT's texture size, which shows that the frame was drawn
        // through that filter.
        assertEquals(breezy.getTextureSize(), textureSize[0], 0f);
    }

    @Test
    public void theFlashLabelCyclesOffOnAutoOff() {
        CameraPreviewActivity camera = openCamera();
        CameraState state = camera.getCameraState();
        TextView label = camera.findViewById(R.id.flashLabel);
        // Starting from the default, three clicks should step ON, AUTO, OFF, with the label text
        // matching each step.
        FlashMode[] expected = {FlashMode.ON, FlashMode.AUTO, FlashMode.OFF};
        String[] texts = {"Flash on", "Flash auto", "Flash off"};
        for (int i = 0; i < 3; i++) {
            camera.findViewById(R.id.flashLabelHolder).performClick();
            idle();
            assertEquals(expected[i], state.getFlashMode());
            assertEquals(texts[i], label.getText().toString());
        }
    }

    @Test
    public void aPickedImageOpensTheEditorAndACanceledPickOpensNothing() throws Exception {
        CameraPreviewActivity camera = openCamera();
        // A 20 x 10 PNG written to the temporary folder is the image the pick hands back.
        File file = folder.newFile("picked.png");
        Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        camera.findViewById(R.id.galleryButton).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(camera).getNextStartedActivityForResult();
        // The gallery button starts a pick for any image type.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_CANCELED, new Intent());
        // A cancelled pick starts nothing.
        assertNull(shadowOf(camera).getNextStartedActivityForResult());

        shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // An OK result carrying the file URI starts the editor with request code 2, the same code
        // a photo uses, and with that URI as its source.
        assertEquals(Uri.fromFile(file), editorSource(camera, 2));
    }
}
