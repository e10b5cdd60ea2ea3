package ly.img.android.pesdk.ui.widgets;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.events.SettingsList;
import app.events.StateHandler;
import app.events.StateHandlerOwner;
import app.license.EditorMode;
import theme.ThemeStyles;

/**
 * A plain activity that holds an editor's StateHandler, as the editor activity does: a photo
 * editor's, or the mode given as the {@link #MODE} extra.
 */
public class PanelHostActivity extends AppCompatActivity implements StateHandlerOwner {
    public static final String MODE = "mode";
    private StateHandler stateHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeStyles.DEFAULT);
        EditorMode mode = (EditorMode) getIntent().getSerializableExtra(MODE);
        stateHandler = new StateHandler(this, new SettingsList(mode != null ? mode : EditorMode.PESDK));
        super.onCreate(savedInstanceState);
    }

    @Override
    public StateHandler getStateHandler() {
        return stateHandler;
    }
}
