/*
 * Drives the editor activity end to end under Robolectric: each test writes a small photo (or, in
 * one case, a generated video), starts the editor with a settings list the way a host app would,
 * acts on the UI, and reads back the result intent or broadcast. The helpers `photo`, `settings`
 * and `openEditor` build that starting state. `saveAndWait` taps the accept button and polls the
 * main looper until the activity finishes. `shown` and `clickLabel` lay out the window at a fixed
 * screen size and find entries by their visible label. Checks cover the back-press result, PNG,
 * JPEG and gallery exports, export skipped when nothing changed, broadcast results, transform and
 * filter tools, and trimming a video.
 */
package ly.img.android.pesdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.events.SettingsList;
import app.license.EditorMode;
import editor.EditorBuilder;
import editor.model.EditorResult;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.TrimSettings;
import media.Clips;
import types.ImageExportFormat;
import types.OutputMode;

/**
 * Native graphics mode makes Bitmap compress and BitmapFactory decode work on real pixels, which
 * the size and MIME type assertions rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivityTest {
    /**
     * Holds the source photos; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes a 40 x 30 PNG of one opaque colour and returns its file URI; the export tests expect
     * exactly these dimensions back.
     */
    private Uri photo() throws Exception {
        File file = folder.newFile("photo.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * A photo-editor settings list whose only change is the load source, so the editor opens on
     * that file with default tools and save settings.
     */
    private static SettingsList settings(Uri source) {
        SettingsList settingsList = new SettingsList(EditorMode.PESDK);
        settingsList.getSettingsModel(LoadSettings.class).setSource(source);
        return settingsList;
    }

    /**
     * Opens the editor with no result action, so the result comes back through setResult and not
     * as a broadcast.
     */
    private EditorActivity openEditor(Uri source) {
        return openEditor(settings(source), null);
    }

    /**
     * A plain Activity is started first only to give EditorBuilder a context for building the
     * launch intent.
     */
    private EditorActivity openEditor(SettingsList settingsList, String resultAction) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new EditorBuilder(host).setSettingsList(settingsList).getIntent();
        // The result action extra is always put, even when it is null; only the broadcast test
        // passes a value.
        intent.putExtra(BaseActivity.RESULT_ACTION, resultAction);
        // setup() drives the editor through create, start and resume, so its views exist before
        // the looper is idled.
        ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class, intent).setup();
        // Runs work the editor posted during startup, so the main menu is in place before the test
        // touches it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Backing out from the main menu must still return the source URI and the settings list, with
     * the canceled status.
     */
    @Test
    public void backOnTheMainMenuClosesWithCanceledAndTheSettingsList() throws Exception {
        Uri source = photo();
        EditorActivity editor = openEditor(source);

        editor.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        EditorResult result = new EditorResult(shadowOf(editor).getResultIntent());
        assertEquals(EditorResult.ResultStatus.CANCELED, result.getStatus());
        assertEquals(source, result.getSourceUri());
        assertNotNull(result.getSettingsList().getSettingsModel(LoadSettings.class).getSource());
    }

    /**
     * The accept tap starts the export, and the activity only finishes once it is done. Each round
     * idles the main looper so posted callbacks run, then sleeps 25 ms. That caps the wait at 2400
     * × 25 ms, about 60 s. The assertion afterwards fails the test if the editor never finished.
     */
    private EditorResult saveAndWait(EditorActivity editor) throws Exception {
        editor.findViewById(ly.img.android.R.id.acceptButton).performClick();
        for (int i = 0; i < 2400 && !editor.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(editor.isFinishing());
        return new EditorResult(shadowOf(editor).getResultIntent());
    }

    /**
     * With default save settings the export is a PNG file at the source's 40 x 30 size.
     */
    @Test
    public void saveOnTheMainMenuExportsAPngOfTheSourceSize() throws Exception {
        Uri source = photo();
        EditorActivity editor = openEditor(source);

        EditorResult result = saveAndWait(editor);

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals(EditorResult.ResultStatus.EXPORT_DONE, result.getStatus());
        assertEquals(source, result.getSourceUri());
        assertNotNull(result.getSettingsList());
        // With inJustDecodeBounds set, decoding reads only the header into outMimeType, outWidth
        // and outHeight, and no pixels are allocated.
        android.graphics.BitmapFactory.Options bounds = new android.graphics.BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (java.io.InputStream in = new java.io.FileInputStream(result.getResultUri().getPath())) {
            android.graphics.BitmapFactory.decodeStream(in, null, bounds);
        }
        assertEquals("image/png", bounds.outMimeType);
        assertEquals(40, bounds.outWidth);
        assertEquals(30, bounds.outHeight);
    }

    /**
     * The same header-only decode as in the PNG test, for a result URI that is a file path.
     */
    private static android.graphics.BitmapFactory.Options bounds(Uri file) throws Exception {
        android.graphics.BitmapFactory.Options bounds = new android.graphics.BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (java.io.InputStream in = new java.io.FileInputStream(file.getPath())) {
            android.graphics.BitmapFactory.decodeStream(in, null, bounds);
        }
        return bounds;
    }

    @Test
    public void withTheJpegSettingSaveExportsAJpegOfTheSourceSize() throws Exception {
        SettingsList settingsList = settings(photo());
        // Only the export format changes here, so the MIME type changes while the 40 x 30 size
        // stays the same.
        settingsList.getSettingsModel(PhotoEditorSaveSettings.class).setImageExportFormat(ImageExportFormat.JPEG);

        EditorResult result = saveAndWait(openEditor(settingsList, null));

        assertEquals(EditorResult.ResultStatus.EXPORT_DONE, result.getStatus());
        android.graphics.BitmapFactory.Options bounds = bounds(result.getResultUri());
        assertEquals("image/jpeg", bounds.outMimeType);
        assertEquals(40, bounds.outWidth);
        assertEquals(30, bounds.outHeight);
    }

    @Test
    public void withAGalleryTargetSaveExportsAPngIntoTheGallery() throws Exception {
        SettingsList settingsList = settings(photo());
        // Setting a folder and name makes the result a content URI, not a file path. That is why
        // the bitmap is read through the ContentResolver rather than with FileInputStream.
        settingsList.getSettingsModel(PhotoEditorSaveSettings.class).setFolderAndName("Edits", "edit");

        EditorResult result = saveAndWait(openEditor(settingsList, null));

        assertEquals(EditorResult.ResultStatus.EXPORT_DONE, result.getStatus());
        assertEquals("content", result.getResultUri().getScheme());
        try (java.io.InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(result.getResultUri())) {
            Bitmap exported = android.graphics.BitmapFactory.decodeStream(in);
            assertEquals(40, exported.getWidth());
            assertEquals(30, exported.getHeight());
        }
    }

    @Test
    public void withoutChangesAndExportIfNecessaryTheSourceIsTheResult() throws Exception {
        Uri source = photo();
        SettingsList settingsList = settings(source);
        // With this output mode and no edits, the expected result is the source URI itself, with
        // no export.
        settingsList.getSettingsModel(PhotoEditorSaveSettings.class).setOutputMode(OutputMode.EXPORT_IF_NECESSARY);

        EditorActivity editor = openEditor(settingsList, null);
        EditorResult result = saveAndWait(editor);

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals(EditorResult.ResultStatus.DONE_WITHOUT_EXPORT, result.getStatus());
        assertEquals(source, result.getResultUri());
    }

    /**
     * With a result action set, the outcome arrives as a broadcast on the application. Its status
     * is EXPORT_STARTED rather than EXPORT_DONE.
     */
    @Test
    public void withAResultActionTheResultGoesOutAsABroadcast() throws Exception {
        Uri source = photo();
        EditorActivity editor = openEditor(settings(source), "test.EDITOR_RESULT");
        editor.findViewById(ly.img.android.R.id.acceptButton).performClick();
        java.util.List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Broadcasts are sent asynchronously, so the list is fetched again each round until one
        // appears or about 60 s pass.
        for (int i = 0; i < 2400 && broadcasts.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        }

        // The host gets the edit's settings and source, and renders the result itself.
        Intent broadcast = broadcasts.get(0);
        assertEquals("test.EDITOR_RESULT", broadcast.getAction());
        EditorResult result = new EditorResult(broadcast);
        assertEquals(EditorResult.ResultStatus.EXPORT_STARTED, result.getStatus());
        assertEquals(source, result.getSourceUri());
        assertNotNull(result.getSettingsList());
    }

    /**
     * The 40 x 30 source has a 4 : 3 aspect ratio, so a crop of ratio 1 (within 0.01) can only
     * come from picking the 1 : 1 entry.
     */
    @Test
    public void transformFromTheMainMenuCropsToTheChosenRatio() throws Exception {
        EditorActivity editor = openEditor(photo());
        assertTitle(editor, "Editor");
        clickLabel(editor, "Transform");
        assertEquals("imgly_tool_transform", editor.menuState.getCurrentTool().getId());
        assertTitle(editor, "Transform");

        clickLabel(editor, "1 : 1");
        // The crop is read from the state model rather than from the view, so the check does not
        // depend on how the stage is drawn.
        android.graphics.RectF crop = editor.getStateHandler().getStateModel(TransformSettings.class).obtainCropRect();
        assertEquals(1f, crop.width() / crop.height(), 0.01f);
    }

    /**
     * The accept button is tapped twice: once here while the filter tool is open, then again
     * inside saveAndWait from the main menu to export. The applied filter must come back in the
     * result's settings list as `imgly_lut_litho`.
     */
    @Test
    public void theSettingsListHandedBackHoldsTheAppliedFilter() throws Exception {
        EditorActivity editor = openEditor(photo());
        clickLabel(editor, "Filter");
        clickLabel(editor, "B&W");
        clickLabel(editor, "Litho");
        editor.findViewById(ly.img.android.R.id.acceptButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        EditorResult result = saveAndWait(editor);

        assertEquals(EditorResult.ResultStatus.EXPORT_DONE, result.getStatus());
        assertEquals("imgly_lut_litho", result.getSettingsList().getSettingsModel(FilterSettings.class).getFilter().getId());
    }

    /** The title bar shows the open tool's name. */
    private static void assertTitle(Activity activity, String title) {
        // Collects every view under the title bar whose text contains the title.
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        activity.findViewById(ly.img.android.R.id.titleBar).findViewsWithText(found, title, android.view.View.FIND_VIEWS_WITH_TEXT);
        // Only visible views count, so a hidden label with the same text cannot satisfy the check.
        found.removeIf(view -> view.getVisibility() != android.view.View.VISIBLE);
        assertTrue("no title " + title, !found.isEmpty());
    }

    @Test
    public void aVideoFromTheLauncherOpensTheVideoEditorAndSavesTheTrimmedLength() throws Exception {
        // Two seconds at 10 frames per second.
        Uri video = Clips.video(new int[20], null);
        // The app's own launch intent, given the video as data, shows which activity the launcher
        // hands the video to.
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).setData(video);
        // The launcher activity is found through the intent's component, so the test follows
        // whatever launcher the manifest declares.
        Activity launcher = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // The intent the launcher started is replayed into a fresh EditorActivity, since
        // Robolectric records started activities instead of launching them.
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("imgly_tool_mainmenu", editor.menuState.getCurrentTool().getId());
        for (String tool : new String[] {"Composition", "Trim", "Audio"}) assertFalse(shown(editor, tool).isEmpty());
        // An error message anywhere in the window would mean the video did not load.
        assertTrue(shown(editor, "Something went wrong").isEmpty());
        TrimSettings trim = editor.getStateHandler().getStateModel(TrimSettings.class);
        // Times are in nanoseconds: 0.5 s to 1.5 s keeps one second of the two-second clip, which
        // at 10 fps is 10 frames.
        trim.setStartTime(500_000_000L);
        trim.setEndTime(1_500_000_000L);

        EditorResult result = saveAndWait(editor);
        assertEquals(EditorResult.ResultStatus.EXPORT_DONE, result.getStatus());
        // An MP4 of the trimmed second: ten frames.
        org.json.JSONObject stream = Clips.streams(result.getResultUri()).get("video");
        // Size, codec and frame count are joined into one string, so a failure shows all of them
        // together.
        assertEquals(Clips.WIDTH + "x" + Clips.HEIGHT + " h264 10", stream.getInt("width") + "x" + stream.getInt("height") + " " + stream.getString("codec_name") + " " + stream.getInt("nb_read_frames"));
        assertEquals(1, stream.getDouble("duration"), 0.01);
    }

    /** The views whose label shows the text, laid out on a 1080 x 1920 screen. */
    private static java.util.ArrayList<android.view.View> shown(Activity activity, String label) {
        // Measures and lays out the window at exactly 1080 x 1920, so list items get sizes and are
        // created before they are searched. Unlike assertTitle, hidden views are not filtered out.
        android.view.View root = activity.getWindow().getDecorView();
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, label, android.view.View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    /** Taps the item whose label shows the text, as a user would. */
    private static void clickLabel(Activity activity, String label) {
        java.util.ArrayList<android.view.View> found = shown(activity, label);
        assertTrue("no entry " + label, !found.isEmpty());
        // The last match is taken, which is the label in the panel opened most recently.
        android.view.View item = found.get(found.size() - 1);
        // A label is often a TextView inside a clickable item, so the search climbs parents until
        // it reaches the view that takes the click.
        while (!item.isClickable()) {
            item = (android.view.View) item.getParent();
        }
        item.performClick();
        // Runs the work the click posted, such as opening a tool, before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
