/*
 * Abstract base whose constructor passes a null context, null attributes and style 0 to the state
 * layout.
 */
package ly.img.android.pesdk.ui.widgets;

import ui.state.StateRelativeLayout;

public abstract class NullContextView extends StateRelativeLayout {
    protected NullContextView() {
        super(null, null, 0);
    }
}
