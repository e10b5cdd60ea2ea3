/*
 * A Parcelable that pairs a Uri with a DrawableState. It is built either from a resource id, which
 * Decoder.resourceToUri turns into a Uri, or directly from a Uri. The parcel constructor reads the
 * fields back in the order writeToParcel writes them, so the two must change together.
 */
package ly.img.android.pesdk.backend.decoder

import android.content.res.Resources
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import drawable.DrawableState

open class StateSource : Parcelable {
  val uri: Uri
  val drawableState: DrawableState

  constructor(drawableState: DrawableState, resources: Resources?, resourceId: Int) {
    uri = Decoder.resourceToUri(resources, resourceId)
    this.drawableState = drawableState
  }

  constructor(drawableState: DrawableState, uri: Uri) {
    this.uri = uri
    this.drawableState = drawableState
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeParcelable(uri, flags)
    dest.writeParcelable(drawableState, flags)
  }

  constructor(parcel: Parcel) {
    // The non-null assertion throws if the parcel held a null value.
    uri = parcel.readParcelable<Uri>(Uri::class.java.classLoader)!!
    drawableState = parcel.readParcelable(DrawableState::class.java.classLoader)!!
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<StateSource?> = object : Parcelable.Creator<StateSource?> {
      override fun createFromParcel(source: Parcel): StateSource? {
        return StateSource(source)
      }

      override fun newArray(size: Int): Array<StateSource?> {
        return arrayOfNulls(size)
      }
    }
  }
}
