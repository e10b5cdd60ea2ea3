package ly.img.android.pesdk.ui.model.state;

import android.graphics.Paint;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;

/**
 * The Ui State for the text tool.
 */
public class UiStateText extends ImglyState {
    public String text = null;
    public Integer fontSize;
    public Integer color;
    public Integer backgroundColor;
    public Paint.Align alignment;
    /**
     * Set by onAttached. Each getter falls back to it when its own field is null, so
     * onAttached must run first or that getter throws NullPointerException.
     */
    public UiConfigText textConfig = null;

    /**
     * Returns the current alignment
     *
     * @return the current alignment
     */
    public Paint.Align getAlignment() {
        // The default is read once and then kept, so later changes to the config default do not
        // affect it.
        if (alignment == null) {
            alignment = textConfig.getDefaultAlignment();
        }
        return alignment;
    }

    /**
     * Returns the current selected text
     *
     * @return the current selected text
     */
    public String getText() {
        if (text == null) {
            text = textConfig.getDefaultText();
        }
        return text;
    }

    /**
     * Returns the selected font-size
     *
     * @return the selected font-size
     */
    public int getFontSize() {
        if (fontSize == null) {
            fontSize = textConfig.getDefaultFontSize();
        }
        return fontSize;
    }

    /**
     * Returns the selected color
     *
     * @return the selected color
     */
    public int getColor() {
        if (color == null) {
            color = textConfig.getDefaultTextColor();
        }
        return color;
    }

    /**
     * Set the text
     *
     * @param text the new text
     * @return reference to itself for handy coding
     */
    public UiStateText setText(String text) {
        // Passing null makes the next getText() fetch the config default again; the other setters
        // behave the same way.
        this.text = text;
        return this;
    }

    /**
     * Set the text alignment
     *
     * @param alignment the new text alignment
     * @return reference to itself for handy coding
     */
    public UiStateText setAlignment(Paint.Align alignment) {
        this.alignment = alignment;
        return this;
    }

    /**
     * Set the font-size for the text
     *
     * @param fontSize the font-size
     * @return reference to itself for handy coding
     */
    public UiStateText setFontSize(Integer fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    /**
     * Set the text color
     *
     * @param color the text color
     * @return reference to itself for handy coding
     */
    public UiStateText setColor(Integer color) {
        this.color = color;
        return this;
    }

    /**
     * Returns the selected background color
     *
     * @return the selected background color
     */
    public int getBackgroundColor() {
        if (backgroundColor == null) {
            backgroundColor = textConfig.getDefaultBackgroundColor();
        }
        return backgroundColor;
    }

    /**
     * Set the background color of the text
     *
     * @param backgroundColor the background color
     * @return reference to itself for handy coding
     */
    public UiStateText setBackgroundColor(Integer backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    @Override
    public void onAttached() {
        textConfig = getStateModel(UiConfigText.class);
    }
}
