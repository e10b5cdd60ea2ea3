/*
 * Selectable list entry for a model.ColorValue, drawn as a single-pixel bitmap of that color.
 * Equality, hashing and parceling all go through the color. Parceling uses getColor(), so a
 * subclass that overrides it decides which color object is written.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.StringRes;

import ly.img.android.pesdk.ui.viewholder.ColorViewHolder;
import res.ItemLayouts;

public class ColorItem2	extends BaseItem {
	
	public model.ColorValue color;
	
	public ColorItem2( String name, model.ColorValue color ) {
		super(name);
		this.color = color;
	}

	public ColorItem2( @StringRes int nameResId, model.ColorValue color ) {
		super( nameResId );
		this.color = color;
	}

	public ColorItem2( Parcel in ) {
		super( in );
		color = in.readParcelable( model.ColorValue.class.getClassLoader() );
	}

	@Override
	public boolean hasStaticThumbnail() {
		return false;
	}

	@Override
	public Bitmap getThumbnailBitmap() {
		// The default size of 1 has no effect, because the single-pixel thumbnail ignores size.
		return getThumbnailBitmap( 1 );
	}

	@Override
	public Bitmap getThumbnailBitmap(int size) {
        int color = this.color.getColorInt();
        // Only the first array entry is used, filling the one pixel of a 1×1 ARGB_8888 bitmap with
        // the color int.
        return Bitmap.createBitmap(new int[] {color, color}, 1, 1, Bitmap.Config.ARGB_8888);
	}
	
	public model.ColorValue getColor() {
		return color;
	}
	
	@Override
	public int getLayout() {
		return ItemLayouts.colorItem;
	}

	@Override
	public boolean isSelectable() {
		return true;
	}

	@Override
	public Class getViewHolderClass() {
		return ColorViewHolder.class;
	}

	public static final Parcelable.Creator<ColorItem2> CREATOR = new Parcelable.Creator<ColorItem2>() {
		@Override
		public ColorItem2 createFromParcel( Parcel in ) {
			return new ColorItem2( in );
		}

		@Override
		public ColorItem2[] newArray( int size ) {
			return new ColorItem2[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags ) {
		super.writeToParcel( dest, flags );
		dest.writeParcelable( getColor(), flags );
	}

	@Override
	public boolean equals( Object obj ) {
		// instanceof accepts subclasses such as AdjustableColorItem; color must be non-null here
		// and in hashCode.
		return obj instanceof ColorItem2 && color.equals( ( (ColorItem2) obj ).color );
	}

	@Override
	public int hashCode() {
		return color.hashCode();
	}
}
