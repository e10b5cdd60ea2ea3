/*
 * Base for list entries shown by adapters. It holds a display name, an optional thumbnail
 * ImageSource and a dirty flag, and it supplies defaults that subclasses override for layout, view
 * holder, selection and thumbnails. A thumbnail request goes from getThumbnailBitmap() to
 * getThumbnailBitmap(size) to renderThumbnail, which asks the ImageSource for a square bitmap.
 * Name and thumbnail source are parceled but the dirty flag is not, so an unparceled item starts
 * dirty.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import app.license.AppContextProvider;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.AdapterItem;
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder;

public abstract class BaseItem implements AdapterItem {

    public static final String FLAVOR_OPTION_LIST = "FLAVOR_OPTION_LIST";
    public static final String FLAVOR_QUICK_OPTION_LIST = "FLAVOR_QUICK_OPTION_LIST";
    public static final String FLAVOR_OPTION_LIST_FOLDER_SUBITEM = "FLAVOR_OPTION_LIST_FOLDER_SUBITEM";
    public static final String FLAVOR_QUICK_OPTION_LIST_FOLDER_SUBITEM = "FLAVOR_QUICK_OPTION_LIST_FOLDER_SUBITEM";

    /**
     * Size used when getThumbnailBitmap is called without one; it is passed to
     * ImageSource.getBitmap as both width and height.
     */
    protected static final int ORIGINAL_THUMBNAIL_SIZE = -1;

    private String name;
    private ImageSource thumbnailSource;
    /**
     * Starts true, so a new or unparceled item counts as needing a refresh until
     * setDirtyFlag(false) is called.
     */
    protected boolean isDirty = true;

    public BaseItem() {
    }

    public BaseItem(String name) {
        this(name, null);
    }

    public BaseItem(String name, ImageSource thumbnailSource) {
        this.name = name;
        this.thumbnailSource = thumbnailSource;
    }


    public BaseItem(@StringRes int nameResId) {
        // Resolves the string through the application context at construction time, so that
        // context must already be available.
        this(AppContextProvider.getAppContext().getString(nameResId), null);
    }

    public BaseItem(@StringRes int nameResId, ImageSource thumbnailSource) {
        this(AppContextProvider.getAppContext().getString(nameResId), thumbnailSource);
    }


    public boolean hasThumbnail() {
        return thumbnailSource != null;
    }

    /**
     * Same test as hasThumbnail here; subclasses override this one when their bitmap is drawn on
     * demand rather than loaded from a fixed source.
     */
    public boolean hasStaticThumbnail() {
        return thumbnailSource != null;
    }

    public Bitmap getThumbnailBitmap() {
        return getThumbnailBitmap(ORIGINAL_THUMBNAIL_SIZE);
    }


    public Bitmap getThumbnailBitmap(int size) {
        return renderThumbnail(size);
    }

    @Override
    public int getLayout(String flavor) {
        // The flavor is ignored, so every flavor gets the same layout.
        return getLayout();
    }

    @LayoutRes
    public abstract int getLayout();

    @Override
    public Class getViewHolderClass() {
        return DefaultViewHolder.class;
    }

    public String getName() {
        return name;
    }

    public int getThumbnailResId() {
        return thumbnailSource != null ? thumbnailSource.getResourceId() : 0;
    }

    public ImageSource getThumbnailSource() {
        // With the base getThumbnailResId this branch never runs, because that method returns 0
        // whenever the source is null; it only builds a source when a subclass reports a non-zero
        // resource id.
        if (thumbnailSource == null && getThumbnailResId() != 0) {
            thumbnailSource = ImageSource.create(getThumbnailResId());
        }

        return thumbnailSource;
    }

    @Override
    public boolean isDirty() {
        return isDirty;
    }

    public boolean isClickable() {
        return true;
    }

    @Override
    public void onBind(View view) {
    }

    @Override
    public void setDirtyFlag(boolean dirty) {
        isDirty = dirty;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setThumbnailSource(ImageSource thumbnailSource) {
        this.thumbnailSource = thumbnailSource;
    }

    public BaseItem(Parcel in) {
        name = in.readString();
        thumbnailSource = in.readParcelable(ImageSource.class.getClassLoader());
    }

    public final Bitmap renderThumbnail(int size) {
        // Returns null when there is no thumbnail source, so callers must handle a missing bitmap.
        return thumbnailSource != null ? thumbnailSource.getBitmap(size, size, false) : null;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeParcelable(thumbnailSource, flags);
    }
}
