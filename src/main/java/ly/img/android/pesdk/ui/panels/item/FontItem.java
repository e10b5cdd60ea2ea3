/*
 * A selectable font entry bound through FontViewHolder. Equality and hashing depend only on the
 * class and identifier. The dirty flag overrides read and write the inherited isDirty field
 * directly.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.ui.viewholder.FontViewHolder;

public class FontItem extends IdentifiedItem {
  public static final Parcelable.Creator<FontItem> CREATOR = new Parcelable.Creator<FontItem>() {
    public FontItem createFromParcel(Parcel source) {
      return new FontItem(source);
    }

    public FontItem[] newArray(int size) {
      return new FontItem[size];
    }
  };

  public FontItem(String identifier, String name) {
    super(identifier, name);
  }

  @Override
  public int getLayout() {
    return res.ItemLayouts.font_item;
  }

  @Override
  public Class getViewHolderClass() {
    return FontViewHolder.class;
  }

  /**
   * This Loads an {@code FontItem} from a {@link Parcel}
   *
   * @param in the parcel to load from.
   */
  public FontItem(Parcel in) {
    super(in);
  }

  @Override
  public boolean isSelectable() {
    return true;
  }

  @Override
  public boolean isDirty() {
    // This returns the inherited isDirty field, which setDirtyFlag sets.
    return this.isDirty;
  }

  @Override
  public void setDirtyFlag(boolean isDirty) {
    this.isDirty = isDirty;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // The class check means a FontItem and a FontPreviewItem with the same identifier are not
    // equal.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    FontItem that = (FontItem) o;

    // Two items whose identifiers are both null are equal. Names play no part, so "a"/"Arial"
    // equals "a"/"Other".
    return this.identifier != null ? this.identifier.equals(that.identifier) : that.identifier == null;
  }

  @Override
  public int hashCode() {
    // This agrees with equals: equal identifiers give equal hashes, and a null identifier hashes
    // to 0.
    return this.identifier != null ? this.identifier.hashCode() : 0;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
  }
}
