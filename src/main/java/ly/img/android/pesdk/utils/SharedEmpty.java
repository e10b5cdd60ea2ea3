/*
 * Creates the one shared SharedEmpty instance when the class initializes.
 */
package ly.img.android.pesdk.utils;

public final class SharedEmpty {
    public static final SharedEmpty instance;

    static {
        instance = new SharedEmpty();
    }
}
