/*
 * Holds a single string identifier, stored and returned without checks, null included.
 */
package ly.img.android.sdk.config;

public final class UniqueItem {
    public String identifier;

    public final String getIdentifier() {
        return this.identifier;
    }

    public final void setIdentifier(String str) {
        this.identifier = str;
    }
}
