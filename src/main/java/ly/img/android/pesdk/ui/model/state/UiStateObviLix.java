package ly.img.android.pesdk.ui.model.state;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;

/**
 * The Ui State for the text design tool.
 */
public class UiStateObviLix extends ImglyState {
    public String designName = null;
    public Integer color = null;
    /**
     * Set by onAttached; a getter needs it whenever its own field is still null.
     */
    public UiConfigObviLix textConfig = null;

    /**
     * Returns the current selected layout
     *
     * @return the current selected layout
     */
    public String getDesignName() {
        // The default is cached after the first read; setting null makes the next read fetch it
        // again.
        if (designName == null) {
            designName = textConfig.getDefaultLayoutId();
        }
        return designName;
    }

    /**
     * Returns the selected text colour
     *
     * @return the selected text colour
     */
    public int getColor() {
        if (color == null) {
            color = textConfig.getDefaultTextColor();
        }
        return color;
    }

    /**
     * Set the design name
     *
     * @param textLayoutName the new design name
     * @return reference to itself for handy coding
     */
    public UiStateObviLix setDesignName(String textLayoutName) {
        this.designName = textLayoutName;
        return this;
    }

    /**
     * Set the text colour
     *
     * @param color the new text colour
     * @return reference to itself for handy coding
     */
    public UiStateObviLix setColor(Integer color) {
        // Passing null makes the next getColor() fall back to the config again.
        this.color = color;
        return this;
    }

    @Override
    public void onAttached() {
        textConfig = getStateModel(UiConfigObviLix.class);
    }
}
