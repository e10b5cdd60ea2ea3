/*
 * An option entry in the focus list, drawn with the shared optionItem layout and a static
 * thumbnail. It is selectable only for two option ids, which it reads straight from the inherited
 * optionId field.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import res.ItemLayouts;

public class FocusItem extends IdOptionItem {
  public static final Parcelable.Creator<FocusItem> CREATOR = new Creator<FocusItem>() {
    public FocusItem createFromParcel(Parcel source) {
      return new FocusItem(source);
    }

    public FocusItem[] newArray(int size) {
      return new FocusItem[size];
    }
  };

  /**
   * The id passed here is what isSelectable later checks. Any id other than 3 or 4, such as 0,
   * gives an item that cannot be selected.
   */
  public FocusItem(int id, int name, ImageSource thumbnail) {
    super(id, name, thumbnail);
  }

  public FocusItem(Parcel in) {
    super(in);
  }

  @Override
  public int getLayout() {
    return ItemLayouts.optionItem;
  }

  @Override
  public boolean isSelectable() {
    // Only the gaussian (4) and linear (3) focus modes are selectable.
    int id = this.optionId;
    return id == 4 || id == 3;
  }

  @Override
  public boolean hasStaticThumbnail() {
    // This always returns true, whatever the option id.
    return true;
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
