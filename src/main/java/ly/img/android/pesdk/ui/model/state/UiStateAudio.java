/*
 * Holds the audio panel's current track and category selection as shared editor state. Only a
 * category change notifies listeners, through the named change event in setSelectedCategory.
 */
package ly.img.android.pesdk.ui.model.state;

import ly.img.android.pesdk.backend.model.config.AudioTrackAsset;
import ly.img.android.pesdk.backend.model.state.manager.ImglyState;

/**
 * The Ui-{@link ImglyState} to store the current selection of audios.
 */
public final class UiStateAudio extends ImglyState {
    public AudioTrackAsset selectedAudio;
    public int selectedCategory;

    /**
     * @noinspection unused
     */
    public final AudioTrackAsset getSelectedAudio() {
        return this.selectedAudio;
    }

    /**
     * @noinspection unused
     */
    public final void setSelectedAudio(AudioTrackAsset value) {
        // Changing the track sends no state notification, so observers must read it themselves.
        this.selectedAudio = value;
    }

    /**
     * @noinspection unused
     */
    public final int getSelectedCategory() {
        return this.selectedCategory;
    }

    /**
     * @noinspection unused
     */
    public final void setSelectedCategory(int value) {
        this.selectedCategory = value;
        this.notifyStateChanged("UiStateAudio.SELECTED_CATEGORY_CHANGED");
    }

}
