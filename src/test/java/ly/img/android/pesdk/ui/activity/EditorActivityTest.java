package ly.img.android.pesdk.ui.activity;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.events.SettingsList;
import app.license.EditorMode;
import editor.EditorBuilder;
import editor.model.EditorResult;
import ly.img.android.pesdk.backend.model.state.LoadSettings;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Uri photo() throws Exception {
        File file = folder.newFile("photo.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private EditorActivity openEditor(Uri source) {
        SettingsList settingsList = new SettingsList(EditorMode.PESDK);
        settingsList.getSettingsModel(LoadSettings.class).setSource(source);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new EditorBuilder(host).setSettingsList(settingsList).getIntent();
        ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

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
}
