/*
 * Abstract ToolItem base that listens for clicks, built with null passed to ToolItem.
 */
package app.ui.buttons;

import android.view.View;

import widget.ToolItem;

public abstract class ClickableToolPanelBase extends ToolItem implements View.OnClickListener {
    protected ClickableToolPanelBase() {
        super(null);
    }
}
