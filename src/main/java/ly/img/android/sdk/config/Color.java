/*
 * Turns a raw list of 0.0 to 1.0 number parts into a packed ARGB int. parseRaw checks the list,
 * converts each part with toColorChannel and packs the results with android.graphics.Color.argb
 * into value, which keeps its old content when the input is bad.
 */
package ly.img.android.sdk.config;

import ranges.RangeUtils;

import android.util.Log;

import java.util.ArrayList;

public final class Color {
    /**
     * Packed ARGB int; it is 0 until set or parsed.
     */
    public int value;

    public final int getValue() {
        return this.value;
    }

    public final void setValue(int i) {
        this.value = i;
    }

    // Converts a 0.0 - 1.0 color part to a 0 - 255 channel value; falls back to 255.
    public static final int toColorChannel(Object component, Object part) {
        // Only Double, Float or Integer parts are read; any other type, null included, leaves this
        // null and goes to the fallback.
        Double partAsDouble;
        if (part instanceof Double) {
            partAsDouble = (Double) part;
        } else if (part instanceof Float) {
            partAsDouble = (double) ((Number) part).floatValue();
        } else if (part instanceof Integer) {
            partAsDouble = (double) ((Number) part).intValue();
        } else {
            partAsDouble = null;
        }
        if (partAsDouble != null && RangeUtils.closedRange(0.0, 1.0).contains(partAsDouble)) {
            // The cast truncates, so 0.5 gives 127 (127.5 cut down) and 1.0 gives 255.
            return (int) (partAsDouble * 255.0F);
        }
        Log.e("ConfigLoader", "can't read color, value parts must be in range 0.0 - 1.0 " + component);
        // A bad part becomes 255 instead of throwing, so the rest of the color still parses.
        return 255;
    }

    public final void parseRaw(Object component) {
        // Anything that is not an ArrayList, null included, leaves value unchanged.
        ArrayList arrayList = (component instanceof ArrayList) ? (ArrayList) component : null;
        if (arrayList == null) {
            return;
        }
        int i;
        try {
            if (arrayList.size() == 4) {
                // Input order is red, green, blue, alpha, but argb takes alpha first, so index 3
                // goes first; the full name is needed because this class is also called Color.
                i = android.graphics.Color.argb(toColorChannel(component, arrayList.get(3)), toColorChannel(component, arrayList.get(0)), toColorChannel(component, arrayList.get(1)), toColorChannel(component, arrayList.get(2)));
            } else if (arrayList.size() == 3) {
                // With three parts the color is opaque, so [1.0, 0.0, 0.0] gives argb(255, 255, 0,
                // 0), opaque red.
                i = android.graphics.Color.argb(255, toColorChannel(component, arrayList.get(0)), toColorChannel(component, arrayList.get(1)), toColorChannel(component, arrayList.get(2)));
            } else {
                Log.e("ConfigLoader", "Color array must have 3 value for RGB or 4 values for RGBA, but the value is " + component);
                i = this.value;
            }
        } catch (Exception e) {
            Log.e("ConfigLoader", "can't parse color value " + component);
            i = this.value;
        }
        this.value = i;
    }
}
