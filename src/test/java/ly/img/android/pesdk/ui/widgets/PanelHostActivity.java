package ly.img.android.pesdk.ui.widgets;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.events.SettingsList;
import app.events.StateHandler;
import app.events.StateHandlerOwner;
import app.license.EditorMode;
import theme.ThemeStyles;

/** A plain activity that holds a photo editor's StateHandler, as the editor activity does. */
public class PanelHostActivity extends AppCompatActivity implements StateHandlerOwner {
    private StateHandler stateHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeStyles.DEFAULT);
        stateHandler = new StateHandler(this, new SettingsList(EditorMode.PESDK));
        super.onCreate(savedInstanceState);
    }

    @Override
    public StateHandler getStateHandler() {
        return stateHandler;
    }
}
