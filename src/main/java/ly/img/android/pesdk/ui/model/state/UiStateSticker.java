/*
 * Keeps the sticker panel's selected category index, starting at 0, and notifies listeners each
 * time setSelectedCategory runs.
 */
package ly.img.android.pesdk.ui.model.state;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;

/**
 * Ui state that stores the current selected Sticker-category
 */
public class UiStateSticker extends ImglyState {
    public int selectedCategory = 0;

    public int getSelectedCategory() {
        return selectedCategory;
    }

    public void setSelectedCategory(int selectedCategory) {
        this.selectedCategory = selectedCategory;
        // Fires even when the value is unchanged.
        this.notifyStateChanged("UiStateSticker.SELECTED_CATEGORY_CHANGED");
    }
}
