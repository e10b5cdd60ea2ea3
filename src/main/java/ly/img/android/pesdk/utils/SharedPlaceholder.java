/*
 * Creates the one shared SharedPlaceholder instance when the class initializes.
 */
package ly.img.android.pesdk.utils;

public final class SharedPlaceholder {
    public static final SharedPlaceholder instance;

    static {
        instance = new SharedPlaceholder();
    }
}
