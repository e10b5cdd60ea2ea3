/*
 * Pairs a string identifier with a display name; both start null, and the setters store any value,
 * null included, without checks.
 */
package ly.img.android.sdk.config;

public final class NamedItem {
    public String identifier;
    public String name;

    public final String getIdentifier() {
        return this.identifier;
    }

    public final String getName() {
        return this.name;
    }

    public final void setIdentifier(String str) {
        this.identifier = str;
    }

    public final void setName(String str) {
        this.name = str;
    }
}
