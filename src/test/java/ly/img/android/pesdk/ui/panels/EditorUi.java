package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.Consumer;

import app.events.SettingsList;
import app.license.AppContextProvider;
import app.license.EditorMode;
import editor.EditorBuilder;
import editor.model.EditorResult;
import ly.img.android.R;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.ui.activity.EditorActivity;
import ly.img.android.pesdk.ui.widgets.SeekSlider;
import media.Clips;
import res.ListViewIds;

/** The editor as a user meets it in the tool tests: started on a photo, tapped by the labels it shows. */
public final class EditorUi {
    private EditorUi() {
    }

    static Uri png(TemporaryFolder folder, String name, int color) throws Exception {
        return png(folder, name, color, 40, 30);
    }

    static Uri png(TemporaryFolder folder, String name, int color, int width, int height) throws Exception {
        File file = folder.newFile(name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** The editor on a photo, with the settings a host configures before it starts the editor. */
    static EditorActivity open(TemporaryFolder folder, Consumer<SettingsList> host) throws Exception {
        return open(EditorMode.PESDK, png(folder, "photo.png", 0xFF3366CC), host);
    }

    /**
     * The video editor on a 10 s video, with the settings a host configures before it starts the editor;
     * its main menu is laid out wide enough for every tool.
     */
    static EditorActivity openVideo(Consumer<SettingsList> host) throws Exception {
        EditorActivity editor = open(EditorMode.VESDK, Clips.video(10), host);
        RecyclerView tools = editor.findViewById(ListViewIds.menu_list);
        tools.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        tools.layout(0, 0, 4000, 200);
        return editor;
    }

    private static EditorActivity open(EditorMode mode, Uri source, Consumer<SettingsList> host) {
        // The host app's context is known before it configures the editor.
        AppContextProvider.setContext(RuntimeEnvironment.getApplication());
        SettingsList settingsList = new SettingsList(mode);
        settingsList.getSettingsModel(LoadSettings.class).setSource(source);
        host.accept(settingsList);
        Activity starter = Robolectric.buildActivity(Activity.class).setup().get();
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
                new EditorBuilder(starter).setSettingsList(settingsList).getIntent()).setup().get();
        idle();
        return editor;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity's window, measured and laid out on a 1080 x 1920 screen. */
    public static View layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return root;
    }

    static ArrayList<View> find(Activity activity, String label) {
        View root = layout(activity);
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(view -> !view.isShown());
        return found;
    }

    /** Drags the slider's thumb to where it shows the value, as a finger would. */
    static void drag(Activity activity, int sliderId, float value) {
        find(activity, "");
        SeekSlider slider = activity.findViewById(sliderId);
        float from = slider.valueToX(slider.valueToNormalized(slider.getValue()));
        float to = slider.valueToX(slider.valueToNormalized(value));
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? from : to, slider.getHeight() / 2f, 0);
            slider.onTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    /** Opens a tool's option and drags the slider it shows to the value. */
    static void slide(Activity activity, String option, float value) {
        click(activity, option);
        drag(activity, R.id.seek_slider, value);
    }

    /** The entry whose label shows the text, in the newest panel that shows one. */
    static View entry(Activity activity, String label) {
        ArrayList<View> found = find(activity, label);
        assertTrue("no entry " + label, !found.isEmpty());
        View item = found.get(found.size() - 1);
        while (!item.isClickable()) item = (View) item.getParent();
        return item;
    }

    /** Taps the entry whose label shows the text. */
    static void click(Activity activity, String label) {
        entry(activity, label).performClick();
        idle();
    }

    /** Taps the editor's accept button and returns the photo that the export wrote. */
    static Bitmap export(EditorActivity editor) throws Exception {
        editor.findViewById(R.id.acceptButton).performClick();
        for (int i = 0; i < 2400 && !editor.isFinishing(); i++) {
            idle();
            Thread.sleep(25);
        }
        EditorResult result = new EditorResult(shadowOf(editor).getResultIntent());
        try (FileInputStream in = new FileInputStream(result.getResultUri().getPath())) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
