/*
 * Shows a vertical RecyclerView grid whose number of columns is fitted to its width. The
 * constructor reads an optional column width attribute, using -1 when it is missing. It starts
 * with an empty adapter and no item animator, and installs GridAutofitLayoutManager. That manager
 * falls back to 48dp for a non-positive width. On the first layout after the column width is set,
 * once the view has a size, it sets the span count to how many columns fit. The adapter is cleared
 * when the view is detached.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ly.img.android.pesdk.ui.adapter.EmptyAdapter;
import res.StyleableIds;

public class GridListView extends RecyclerView {

    public GridListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // attrs is null when the view is built from code, and then no styled attributes are read.
        TypedArray a = attrs != null ? context.getTheme().
                obtainStyledAttributes(attrs, StyleableIds.GRID_LIST_VIEW, defStyle, 0) : null;

        int columnWidth = a != null ? a.getDimensionPixelSize(StyleableIds.GRID_COLUMN_WIDTH, -1) : -1;
        if (a != null) {
            a.recycle();
        }

        setHasFixedSize(true);
        setAdapter(new EmptyAdapter());
        GridAutofitLayoutManager layoutManager = new GridAutofitLayoutManager(getContext(), columnWidth);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        setLayoutManager(layoutManager);
        setItemAnimator(null);
    }

    @Override
    public void onDetachedFromWindow() {
        // Setting a null adapter lets RecyclerView unregister from the old adapter's observer
        // before the view leaves the window.
        setAdapter(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * Non-static inner class, so each manager keeps a reference to its GridListView.
     */
    public class GridAutofitLayoutManager extends GridLayoutManager {

        /**
         * Column width in pixels, always positive once the constructor has run.
         */
        public int columnWidth;
        /**
         * True until the span count has been computed for the current column width. Only
         * setColumnWidth sets it again, so a later change in view size alone does not recompute
         * the columns.
         */
        public boolean needsRecalculation;

        public GridAutofitLayoutManager(Context context, int columnWidth) {
            // Starts with one span; the real count is set on the first layout that passes the
            // checks below.
            super(context, 1);

            this.needsRecalculation = true;

            setColumnWidth(computeColumnWidth(context, columnWidth));
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            int width = getWidth();
            int height = getHeight();

            // Width and height are 0 before the first measure, and dividing then would give a
            // meaningless span count.
            if (needsRecalculation
                    && columnWidth > 0
                    && width > 0
                    && height > 0) {
                int totalSpace = getOrientation() == RecyclerView.VERTICAL
                        ? width - getPaddingRight() - getPaddingLeft()
                        : height - getPaddingTop() - getPaddingBottom();
                // For example, 1080 px with no padding and 144 px columns gives 7 spans. If the
                // width is narrower than one column, the result is still 1.
                int numColumns = Math.max(1, totalSpace / columnWidth);

                setSpanCount(numColumns);
                needsRecalculation = false;
            }
            super.onLayoutChildren(recycler, state);
        }

        public final int computeColumnWidth(Context context, int columnWidth) {
            // Non-positive input becomes 48dp in pixels, e.g. 144 px at density 3.
            return columnWidth <= 0
                    ? (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    48,
                    context.getResources().getDisplayMetrics()
            )
                    : columnWidth;
        }

        public void setColumnWidth(int newColumnWidth) {
            // Non-positive or unchanged widths are ignored, so no recalculation is triggered for
            // them.
            if (newColumnWidth > 0 && newColumnWidth != columnWidth) {
                columnWidth = newColumnWidth;
                needsRecalculation = true;
            }
        }
    }
}
