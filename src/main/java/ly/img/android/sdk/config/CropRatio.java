/*
 * Describes one crop aspect ratio by an integer width and height, a name and an optional
 * toggleable flag, kept in plain settable fields.
 */
package ly.img.android.sdk.config;

public final class CropRatio {
    /**
     * Width and height both default to 1, so a ratio whose sides are never set reads as 1:1. The
     * setters accept any int, zero and negatives included.
     */
    public int height = 1;
    public String name;
    /**
     * Boxed, so null stays distinct from false.
     */
    public Boolean toggleable;
    public int width = 1;

    public final int getHeight() {
        return this.height;
    }

    public final String getName() {
        return this.name;
    }

    public final Boolean getToggleable() {
        return this.toggleable;
    }

    public final int getWidth() {
        return this.width;
    }

    public final void setHeight(int i) {
        this.height = i;
    }

    public final void setName(String str) {
        this.name = str;
    }

    public final void setToggleable(Boolean bool) {
        this.toggleable = bool;
    }

    public final void setWidth(int i) {
        this.width = i;
    }
}
