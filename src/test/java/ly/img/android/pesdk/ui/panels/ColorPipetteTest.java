package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import ly.img.android.pesdk.backend.model.state.BrushSettings;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.ui.activity.EditorActivity;
import ly.img.android.pesdk.ui.model.state.UiConfigBrush;
import ly.img.android.pesdk.ui.panels.item.AdjustableColorItem;
import res.ViewIds;
import uires.ColorIds;

/** The colour pipette of a colour panel: it samples the photo under it on the stage, and the brush takes that colour. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorPipetteTest {
    private static final int LEFT = 0xFF20A040;
    private static final int REST = 0xFFC03060;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void thePipetteGivesTheBrushThePhotosColourUnderIt() throws Exception {
        // A photo whose left quarter is one colour and the rest another.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(REST);
        for (int x = 0; x < 10; x++) for (int y = 0; y < 30; y++) photo.setPixel(x, y, LEFT);
        File file = folder.newFile("two.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        EditorActivity editor = EditorUi.open(folder, settingsList -> {
            settingsList.getSettingsModel(LoadSettings.class).setSource(Uri.fromFile(file));
            // The host offers the pipette in the brush colours, as the sticker colours have it.
            settingsList.getSettingsModel(UiConfigBrush.class).getBrushColorList().add(0, new AdjustableColorItem(ColorIds.customColor));
        });
        BrushSettings brush = editor.getStateHandler().getStateModel(BrushSettings.class);
        EditorUi.click(editor, "Brush");
        EditorUi.click(editor, "Colour");

        // The pipette starts at the middle of the photo.
        EditorUi.click(editor, "Custom");
        await(brush, REST);

        // Dragged far to the left, it stops at the photo's left edge, on the left quarter's colour.
        View stage = editor.findViewById(ViewIds.stageView);
        long time = SystemClock.uptimeMillis();
        touch(stage, time, MotionEvent.ACTION_DOWN, 500);
        for (int i = 1; i <= 20; i++) touch(stage, time + 300 + i * 20, MotionEvent.ACTION_MOVE, 500 - i * 100);
        touch(stage, time + 800, MotionEvent.ACTION_UP, -1500);
        await(brush, LEFT);
    }

    private static void touch(View stage, long time, int action, float x) {
        MotionEvent event = MotionEvent.obtain(time, time, action, x, stage.getHeight() / 2f, 0);
        stage.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void await(BrushSettings brush, int colour) throws InterruptedException {
        for (int i = 0; i < 6000 && brush.getBrushColor() != colour; i++) {
            EditorUi.idle();
            Thread.sleep(10);
        }
        assertEquals(Integer.toHexString(colour), Integer.toHexString(brush.getBrushColor()));
    }
}
