package parcelable;

import android.os.Parcel;

/**
 * Writes the class of a parcelled model in front of its data and checks it when reading, so data
 * of one model class is never read into another.
 */
public final class ParcelClassHelper {
    private ParcelClassHelper() {
    }

    public static void writeClassHeader(Class<?> type, Parcel dest) {
        dest.writeString(type.getName());
    }

    public static void readClassHeader(Class<?> type, Parcel source) {
        String written = source.readString();
        if (!type.getName().equals(written)) {
            throw new IllegalStateException("Parcel holds " + written + ", not " + type.getName());
        }
    }
}
