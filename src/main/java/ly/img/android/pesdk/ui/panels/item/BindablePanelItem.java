/*
 * Carries two mutable flags, enabled and toggled, next to a fixed selectable flag and an optional
 * layout of its own, on top of IdOptionItem. Binding shows enabled as the view's activated state,
 * while toggled is only stored and exposed. The parcel holds the superclass fields followed by
 * enabled, toggled, selectable and layout, and the Parcel constructor reads them back in that same
 * order.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * An option whose state the panel keeps in line with the editor (undo/redo possible, muted,
 * playing, background removed); the view shows it as its activated state.
 */
public class BindablePanelItem extends IdOptionItem {

    /**
     * Shown as the activated state in onBind.
     */
    private boolean enabled = false;
    /**
     * Not drawn by this class.
     */
    private boolean toggled = false;
    private final boolean selectable;
    @LayoutRes
    private final int layout;

    public BindablePanelItem(int optionId, @StringRes int nameRes, ImageSource thumbnail) {
        // Not selectable, and layout 0, so getLayout falls back to the superclass.
        this(optionId, nameRes, thumbnail, false, 0);
    }

    public BindablePanelItem(int optionId, @StringRes int nameRes, ImageSource thumbnail, boolean selectable, @LayoutRes int layout) {
        super(optionId, nameRes, thumbnail);
        this.selectable = selectable;
        this.layout = layout;
    }

    /** An icon-only option that starts toggled on or off. */
    public BindablePanelItem(int optionId, @DrawableRes int drawable, boolean on) {
        // No name; the thumbnail is built from the drawable id.
        super(optionId, null, ImageSource.create(drawable));
        this.selectable = false;
        this.layout = 0;
        this.toggled = on;
    }

    public BindablePanelItem(Parcel in) {
        super(in);
        // Read in the same order as writeToParcel writes, after the superclass fields.
        enabled = in.readByte() != 0;
        toggled = in.readByte() != 0;
        selectable = in.readByte() != 0;
        layout = in.readInt();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isToggled() {
        return toggled;
    }

    public void setToggled(boolean toggled) {
        this.toggled = toggled;
    }

    @Override
    public int getLayout() {
        // A layout of 0 means none of its own was given.
        return layout != 0 ? layout : super.getLayout();
    }

    @Override
    public boolean isSelectable() {
        return selectable;
    }

    @Override
    public void onBind(View view) {
        super.onBind(view);
        // Set after the superclass bind, so this value decides the activated state.
        view.setActivated(enabled);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The order here must match the reads in the Parcel constructor.
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeByte((byte) (toggled ? 1 : 0));
        dest.writeByte((byte) (selectable ? 1 : 0));
        dest.writeInt(layout);
    }

    public static final Parcelable.Creator<BindablePanelItem> CREATOR = new Parcelable.Creator<BindablePanelItem>() {
        @Override
        public BindablePanelItem createFromParcel(Parcel in) {
            return new BindablePanelItem(in);
        }

        @Override
        public BindablePanelItem[] newArray(int size) {
            return new BindablePanelItem[size];
        }
    };
}
