/*
 * Settings entry that refers to another settings object by its class instead of holding it. It
 * never creates a layer, has no name, and reports itself invalid and non-interactive. resolveLayer
 * asks a settings holder for the instance of the stored class. Parcelling writes the base fields
 * and then the class as a Serializable, and the Parcel constructor reads them back in the same
 * order.
 */
package ly.img.android.pesdk.backend.model.state;

import app.events.SettingsHolder;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.layer.base.LayerEventListener;
import ly.img.android.pesdk.backend.model.state.manager.Settings;

public class AbsStaticLayerReferance extends AbsLayerSettings {



  /**
   * Runtime class of the referenced settings, captured in the constructor and restored from a
   * Parcel.
   */
  public Class layerClass;

  @Override
  public LayerEventListener createLayer() {
    return null;
  }

  @Override
  public String getLayerName() {
    return null;
  }

  @Override
  public float getPreferredScale() {
    return 1;
  }

  @Override
  public boolean isInteractive() {
    return false;
  }

  @Override
  public boolean isValid() {
    return false;
  }

  public AbsStaticLayerReferance(Settings referenceToThis) {
    super();
    this.layerClass = referenceToThis.getClass();
  }

  /**
   * Returns whatever instance the holder keeps for layerClass; the cast throws if that instance is
   * not an AbsLayerSettings.
   */
  public AbsLayerSettings resolveLayer(SettingsHolder settingsHolder) {
    return (AbsLayerSettings) settingsHolder.getSettings2(layerClass);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * The order must match the Parcel constructor: base fields first, then the class.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeSerializable(layerClass);
  }

  public AbsStaticLayerReferance(Parcel in) {
    super(in);
    layerClass = (Class) in.readSerializable();
  }

  public static final Parcelable.Creator<AbsStaticLayerReferance> CREATOR
      = new Parcelable.Creator<AbsStaticLayerReferance>() {
    @Override
    public AbsStaticLayerReferance createFromParcel(Parcel in) {
      return new AbsStaticLayerReferance(in);
    }

    @Override
    public AbsStaticLayerReferance[] newArray(int size) {
      return new AbsStaticLayerReferance[size];
    }
  };
}
