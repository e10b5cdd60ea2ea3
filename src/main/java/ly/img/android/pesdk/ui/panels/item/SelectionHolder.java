/*
 * Keeps a set of selected names that callers read and add to.
 */
package ly.img.android.pesdk.ui.panels.item;

import java.util.Set;

public interface SelectionHolder {
    Set<String> getSelectedNames();

    void addSelectedName(String name);
}
