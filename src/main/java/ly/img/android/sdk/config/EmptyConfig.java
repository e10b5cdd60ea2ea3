package ly.img.android.sdk.config;

import app.events.SettingsList;

/**
 * It has no fields or methods, so every instance carries no state.
 */
public final class EmptyConfig {
    /** A section without options: applying it changes nothing. */
    public void applyOn(SettingsList settingsList) {
    }
}
