/*
 * Shows a text label overlay for export or load progress. The constructor inflates the layout that
 * holds the label and registers with the StateHandler right away. Registration is skipped in the
 * layout editor, and a missing activity is rethrown as a RuntimeException. updateStateText shows
 * the view with exporting or loading text, or hides it when neither is active. updateProgressText
 * writes the export percentage into the label, but only while exporting.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import app.events.StateHandler;
import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.ui.activity.ActivityUtils;

import res.ColorIds;
import res.ItemLayouts;
import res.ListViewIds;
import ui.state.StateRelativeLayout;

public class ProgressView extends StateRelativeLayout {
    public TextView label;
    public Resources resources;

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        resources = getResources();

        this.label = ((TextView) ActivityUtils.getInflater(getContext())
                .inflate(ItemLayouts.PROGRESS_VIEW, this)
                .findViewById(ListViewIds.LABEL));

        register();
    }

    public void register() {
        try {
            if(!isInEditMode()) {
                StateHandler.getInstance(getContext()).register(this);
            }
        } catch (StateHandler.NoActivityException e) {
            throw new RuntimeException(e);
        }
    }

    public void updateProgressText(ProgressState progressState) {
        if (progressState.isExporting()) {
            // Truncates to one decimal place. For example, progress 0.12345 becomes 123.45, then
            // 123 as an int, then 12.3.
            float percentage = (int) (progressState.getProgress() * 1000) / 10.0f;
            String text = resources.getString(ColorIds.EXPORTING_PROGRESS_FORMAT, percentage + "%");
            label.setText(text);
        }
    }

    public void updateStateText(ProgressState progressState) {
        boolean isSaving = progressState.isExporting();
        boolean isLoading = progressState.isLoading();
        // Exporting takes priority when both flags are set.
        if (isSaving) {
            label.setText(ColorIds.EXPORTING_TEXT);
            setVisibility(View.VISIBLE);
        } else if (isLoading) {
            label.setText(ColorIds.LOADING_TEXT);
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }
}
