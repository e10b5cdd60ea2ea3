package ly.img.android.pesdk.ui.model.state;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;

/**
 * The Ui State for the text design tool.
 */
public class UiStateObviLix extends ImglyState {
    public String designName = null;
    public Integer designIndex = null;
    /**
     * Set by onAttached2; a getter needs it whenever its own field is still null.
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
     * Returns the selected design index
     *
     * @return the selected design index
     */
    public int getDesignIndex() {
        if (designIndex == null) {
            designIndex = textConfig.getDefaultTextColor();
        }
        return designIndex;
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
     * Set the design index
     *
     * @param color the new design index
     * @return reference to itself for handy coding
     */
    public UiStateObviLix setDesignIndex(Integer color) {
        // Passing null makes the next getDesignIndex() fall back to the config again.
        this.designIndex = color;
        return this;
    }

    @Override
    public void onAttached2() {
        textConfig = getStateModel(UiConfigObviLix.class);
    }
}
