/*
 * Holds only a string identifier, with a getter and setter that apply no checks.
 */
package ly.img.android.sdk.config;

public final class ExistingItem {
    public String identifier;

    public final String getIdentifier() {
        return this.identifier;
    }

    public final void setIdentifier(String str) {
        this.identifier = str;
    }
}
