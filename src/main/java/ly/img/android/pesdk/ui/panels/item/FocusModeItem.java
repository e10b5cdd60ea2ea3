/*
 * Maps a focus option id from 0 to 4 onto an icon resource, an image resource and a
 * FocusSettings.Mode. The constructor uses the first two tables to fill in the name and thumbnail
 * from the id alone. All three lookups throw a RuntimeException for any other id, so the
 * constructor rejects it. An item read from a parcel is not checked here.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import res.ItemLayouts;
import ly.img.android.pesdk.backend.model.state.FocusSettings;

public class FocusModeItem extends IdOptionItem {
  public static final Parcelable.Creator<FocusModeItem> CREATOR = new Creator<FocusModeItem>() {
    public FocusModeItem createFromParcel(Parcel source) {
      return new FocusModeItem(source);
    }

    public FocusModeItem[] newArray(int size) {
      return new FocusModeItem[size];
    }
  };

  // Option ids: 0 = no focus, 1 = radial, 2 = mirrored, 3 = linear, 4 = gaussian
  public static int getFocusTypeRes(int optionId) {
    // Each case must list the same mode as the matching case in getFocusImageRes and
    // getFocusSettings, so that an item's icon, image and mode agree. For example, 3 gives the
    // linear icon.
    switch (optionId) {
      case 0:
        return FocusResources.FocusIconResources.no_focus;
      case 1:
        return FocusResources.FocusIconResources.radial;
      case 2:
        return FocusResources.FocusIconResources.mirrored;
      case 3:
        return FocusResources.FocusIconResources.linear;
      case 4:
        return FocusResources.FocusIconResources.gaussian;
      default:
        throw new RuntimeException("Unsupported focus mode.");
    }
  }

  public static int getFocusImageRes(int optionId) {
    switch (optionId) {
      case 0:
        return FocusResources.FocusImageResources.no_focus;
      case 1:
        return FocusResources.FocusImageResources.radial;
      case 2:
        return FocusResources.FocusImageResources.mirrored;
      case 3:
        return FocusResources.FocusImageResources.linear;
      case 4:
        return FocusResources.FocusImageResources.gaussian;
      default:
        throw new RuntimeException("Unsupported focus mode.");
    }
  }

  public FocusModeItem(int optionId) {
    // The id is turned into resources before the superclass sees it. FocusModeItem(2) gets the
    // mirrored icon resource as its name and the mirrored image as its thumbnail. FocusModeItem(7)
    // throws while these arguments are evaluated.
    super(optionId, getFocusTypeRes(optionId), ImageSource.create(getFocusImageRes(optionId)));
  }

  /**
   * No range check runs on this path, so a parcel holding an id outside 0 to 4 gives an item whose
   * getFocusSettings throws.
   */
  public FocusModeItem(Parcel in) {
    super(in);
  }

  public FocusSettings.Mode getFocusSettings() {
    // This uses the same id order as the resource tables. For example, 4 gives GAUSSIAN.
    switch (getOptionId()) {
      case 0:
        return FocusSettings.Mode.NO_FOCUS;
      case 1:
        return FocusSettings.Mode.RADIAL;
      case 2:
        return FocusSettings.Mode.MIRRORED;
      case 3:
        return FocusSettings.Mode.LINEAR;
      case 4:
        return FocusSettings.Mode.GAUSSIAN;
      default:
        throw new RuntimeException("Unsupported focus mode.");
    }
  }

  @Override
  public int getLayout() {
    return ItemLayouts.optionItem;
  }

  @Override
  public boolean isSelectable() {
    // Every focus mode can be selected, unlike FocusItem.
    return true;
  }

  @Override
  public boolean hasStaticThumbnail() {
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
