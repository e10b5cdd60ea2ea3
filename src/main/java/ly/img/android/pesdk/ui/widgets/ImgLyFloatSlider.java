/*
 * Drives an inflated SeekBar with float values in a min–max range split into a whole number of
 * steps. User drags convert the SeekBar progress back into the float value. Each setter stores its
 * field and calls scheduleUpdate, which posts at most one PendingUpdate. That update copies the
 * latest value, range and steps and pushes them into the SeekBar on a later message-loop pass, so
 * several setter calls in a row cause a single update. Touches on the layout are shifted into the
 * SeekBar's coordinates and forwarded to it.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import res.ItemLayouts;
import res.ListViewIds;
import ui.state.StateRelativeLayout;

public class ImgLyFloatSlider extends StateRelativeLayout implements SeekBar.OnSeekBarChangeListener {
    public final SeekBar seekBar;
    public float minValue = 0;
    public float maxValue = 1;
    public int steps = 1000;
    public float value = 0.f;
    /**
     * Non-null while an update is queued but has not yet run.
     */
    public PendingUpdate pendingUpdate = null;

    public ImgLyFloatSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImgLyFloatSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inflate layout to get the SeekBar
        this.seekBar = (SeekBar) View.inflate(context, ItemLayouts.FLOAT_SLIDER, this).findViewById(ListViewIds.SEEK_BAR);

        // Add our OnSeekBarChangeListener
        seekBar.setOnSeekBarChangeListener(this);
    }

    public static int toProgress(float value, float min, float max, int steps) {
        // Clamp first, then scale. For example, value 0.25 with min 0, max 1 and 1000 steps gives
        // 250. When min equals max the quotient is NaN, and Math.round turns it into 0.
        value = Math.min(Math.max(value, min), max);

        return Math.round((value - min) / (max - min) * steps);
    }

    public static float toValue(int progress, float min, float max, int steps) {
        // For example, progress 250 of 1000 steps with min -1 and max 1 gives -1 + 0.25 * 2 =
        // -0.5.
        progress = Math.min(Math.max(progress, 0), steps);

        return (min + (progress / ((float) steps)) * (max - min));
    }

    public final int getMaxProgress() {
        // Clamping maxValue to itself makes this equal to steps, e.g. 1000. It is 0 when min
        // equals max.
        return toProgress(maxValue, minValue, maxValue, steps);
    }

    public float getMax() {
        return maxValue;
    }

    public float getMin() {
        return minValue;
    }

    public float getPercentageProgress() {
        // Reads the SeekBar itself, so it can lag behind value until the queued update has run.
        return (float) seekBar.getProgress() / getMaxProgress();
    }

    public int getSteps() {
        return steps;
    }

    public float getValue() {
        return value;
    }

    public final void updateSeekBar(float value, float minValue, float maxValue, int steps) {
        // The SeekBar max comes from the current fields, while the progress uses the snapshot
        // passed in.
        seekBar.setMax(getMaxProgress());
        seekBar.setProgress(toProgress(value, minValue, maxValue, steps));
    }

    public final void scheduleUpdate() {
        // A non-null pendingUpdate means a post is already queued. The fields are still rewritten
        // below so that the queued run uses the newest values.
        if (pendingUpdate == null) {
            pendingUpdate = (ImgLyFloatSlider.this).new PendingUpdate();
            post(pendingUpdate);
        }

        pendingUpdate.value = value;
        pendingUpdate.steps = steps;
        pendingUpdate.min = minValue;
        pendingUpdate.max = maxValue;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags change value. The setProgress call in updateSeekBar reports fromUser as
        // false, so it cannot feed back into value.
        if (fromUser) {
            value = toValue(progress, minValue, maxValue, steps);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // relay to child
        super.onTouchEvent(event);

        // Shifts x by the SeekBar's left offset so the child gets coordinates relative to itself.
        // Returning true keeps the rest of the gesture coming to this layout.
        event.offsetLocation(-seekBar.getX(), 0);
        seekBar.onTouchEvent(event);

        return true;
    }

    public void setMax(float maxValue) {
        this.maxValue = maxValue;
        scheduleUpdate();
    }

    public void setMin(float minValue) {
        this.minValue = minValue;
        scheduleUpdate();
    }

    public void setOnSeekBarChangeListener(ValueChangeListener l) {
    }

    public void setPercentageProgress(float progressInPercent) {
        // For example, 0.5 with 1000 steps rounds to progress 500, which is then turned back into
        // a value in the current range.
        setValue(toValue(
                Math.round(progressInPercent * getMaxProgress()),
                minValue,
                maxValue,
                steps)
        );
    }

    public void setSteps(int steps) {
        this.steps = steps;
        scheduleUpdate();
    }

    public void setValue(float value) {
        this.value = value;

        scheduleUpdate();
    }

    public interface ValueChangeListener {
    }

    public class PendingUpdate implements Runnable {
        public float value;
        public float min;
        public float max;
        public int steps;

        @Override
        public void run() {
            // Cleared before updating, so any setter called afterwards queues a fresh post.
            pendingUpdate = null;
            updateSeekBar(value, min, max, steps);
        }
    }
}
