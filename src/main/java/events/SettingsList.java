package events;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;

/**
 * The layers of an edit, in drawing order, owned by its LayerListSettings.
 */
public class SettingsList extends ArrayList<AbsLayerSettings> {
    public final LayerListSettings owner;

    public SettingsList(LayerListSettings owner) {
        this.owner = owner;
    }

    public int lastIndex() {
        return size() - 1;
    }
}
