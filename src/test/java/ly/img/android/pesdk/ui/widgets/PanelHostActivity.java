package ly.img.android.pesdk.ui.widgets;

import android.os.Bundle;

import app.events.SettingsList;
import app.license.EditorMode;
import ly.img.android.pesdk.ui.activity.BaseActivity;
import theme.ThemeStyles;

/**
 * A plain activity that holds an editor's StateHandler, as the editor activity does: a photo
 * editor's, or the mode given as the {@link #MODE} extra.
 */
public class PanelHostActivity extends BaseActivity {
    public static final String MODE = "mode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeStyles.DEFAULT);
        EditorMode mode = (EditorMode) getIntent().getSerializableExtra(MODE);
        getIntent().putExtra(SETTINGS_LIST, new SettingsList(mode != null ? mode : EditorMode.PESDK));
        super.onCreate(savedInstanceState);
    }
}
