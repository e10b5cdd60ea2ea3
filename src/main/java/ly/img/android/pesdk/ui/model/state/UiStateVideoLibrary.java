/*
 * Keeps the video library's selected category index and notifies listeners on every set, including
 * one that repeats the current value.
 */
package ly.img.android.pesdk.ui.model.state;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;

/**
 * The Ui-{@link ImglyState} that stores the selected video library category.
 */
public final class UiStateVideoLibrary extends ImglyState {

    /**
     * -1 is the value held before any set call.
     */
    public int selectedCategory = -1;

    public final int getSelectedCategory() {
        return this.selectedCategory;
    }

    public final void setSelectedCategory(int value) {
        this.selectedCategory = value;
        this.notifyStateChanged("UiStateVideoLibrary.SELECTED_CATEGORY_CHANGED");
    }

}
