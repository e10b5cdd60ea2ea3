package ly.img.android.pesdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

import app.events.SettingsList;
import app.events.StateHandler;
import app.events.StateHandlerOwner;
import app.license.EditorMode;

/**
 * Base of the editor's activities: it holds the StateHandler of the edit, built from the
 * SettingsList that the start intent carries, or from the saved instance state after a restart.
 */
public abstract class BaseActivity extends AppCompatActivity implements StateHandlerOwner {
    /** Intent and instance-state extra with the SettingsList of the edit. */
    public static final String SETTINGS_LIST = "SETTINGS_LIST";
    /** Intent extra: the broadcast action that delivers the result instead of the activity result. */
    public static final String RESULT_ACTION = "RESULT_ACTION";
    /** Intent extra: the permission a receiver of that broadcast must hold. */
    public static final String RESULT_PERMISSION = "RESULT_PERMISSION";

    private StateHandler stateHandler;

    public void initState(@Nullable Bundle savedInstanceState) {
        SettingsList settingsList = savedInstanceState != null ? savedInstanceState.getParcelable(SETTINGS_LIST) : null;
        if (settingsList == null) {
            settingsList = getIntent().getParcelableExtra(SETTINGS_LIST);
        }
        if (settingsList == null) {
            throw new IllegalStateException("The editor was started without a SettingsList");
        }
        stateHandler = new StateHandler(this, settingsList);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        if (stateHandler == null) {
            initState(savedInstanceState);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(SETTINGS_LIST, stateHandler.createSettingsListDump());
    }

    @NonNull
    @Override
    public StateHandler getStateHandler() {
        return stateHandler;
    }

    @NonNull
    public StateHandler requireStateHandler() {
        if (stateHandler == null) {
            throw new IllegalStateException("The state of " + getClass().getName() + " is not initialised yet");
        }
        return stateHandler;
    }

    public EditorMode getEditorMode() {
        return stateHandler.getEditorMode();
    }

    @Nullable
    public String getResultAction() {
        return getIntent().getStringExtra(RESULT_ACTION);
    }

    @Nullable
    public String getResultPermission() {
        return getIntent().getStringExtra(RESULT_PERMISSION);
    }

    public BaseActivity getActivity() {
        return this;
    }

    /** Told the result of an activity started with {@link #startActivityForResult(Intent, ResultCallback)}. */
    public interface ResultCallback {
        void onResult(int resultCode, @Nullable Intent data);
    }

    private final HashMap<Integer, ResultCallback> resultCallbacks = new HashMap<>();
    private int nextRequestCode = 0x7000;

    public void startActivityForResult(Intent intent, ResultCallback callback) {
        int requestCode = nextRequestCode++;
        resultCallbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ResultCallback callback = resultCallbacks.remove(requestCode);
        if (callback != null) callback.onResult(resultCode, data);
    }
}
