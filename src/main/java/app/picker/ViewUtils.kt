package app.picker

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import app.license.AppContextProvider
import geometry.RectPool

object ViewUtils {

    /**
     * Shared by getViewScreenY and getVisibleRect, so their calls must not overlap across threads.
     */
    private val locationBuffer = IntArray(2)

    /**
     * Traverse the children of this view, applying [block] to each traversed view (not to `this`).
     *
     * @param recursive whether the descendants of the children are traversed as well
     * @param block the block of code to apply to each traversed view
     */
    fun View.forEachChild(
        recursive: Boolean = true,
        block: (View) -> Unit,
    ) {
        if (this is ViewGroup) {
            val childCount = childCount

            for (i in 0 until childCount) {
                val child = getChildAt(i)
                block(child)
                if (recursive) {
                    // This call uses the default recursive = true, and is reached only when
                    // recursion was requested.
                    child.forEachChild(block = block)
                }
            }
        }
    }

    /**
     * Search the parent of this view, then further ancestors, for a view with a specific id.
     *
     * @param id id of the view to look for
     */
    fun View.findAncestorViewById(id: Int): View? {
        val parentView = parent as? View ?: return null
        // findViewById searches the parent's whole subtree, so a sibling or this view itself can
        // match, not only an ancestor.
        val foundView = parentView.findViewById<View?>(id)
        return foundView ?: if (parentView !== this) {
            parentView.findAncestorViewById(id)
        } else {
            null
        }
    }

    /**
     * Get the Y coordinate of the given view on the screen, without its translation.
     *
     * @param view view to get the location on the screen for.
     * @return the screen Y of the view minus its translationY, or 0 if the view is null.
     */
    @JvmStatic
    fun getViewScreenY(view: View?) = if (view == null) {
        0f
    } else {
        view.getLocationOnScreen(locationBuffer)
        // A view drawn at screen Y 300 with translationY 20 yields 280.
        locationBuffer[1] - view.translationY
    }

    /**
     * Get the on-screen rectangle of the `view`, clipped to the visible display frame of its window.
     *
     * @param view view to calculate the rectangle for.
     * @return the visible screen rectangle of the given `view`.
     */
    @JvmStatic
    fun getVisibleRect(view: View): Rect {
        view.getLocationOnScreen(locationBuffer)
        // The returned rect comes from RectPool and passes to the caller. Only windowRect is
        // recycled here.
        val viewRect = RectPool.obtain(
            locationBuffer[0],
            locationBuffer[1],
            locationBuffer[0] + view.width,
            locationBuffer[1] + view.height
        )
        val windowRect = RectPool.obtain()
        view.getWindowVisibleDisplayFrame(windowRect)
        // Rect.intersect leaves viewRect unchanged when there is no overlap, so a view fully
        // outside the frame keeps its unclipped bounds.
        viewRect.intersect(windowRect)
        RectPool.recycle(windowRect)
        return viewRect
    }

    fun View.hideKeyboard() {
        with(AppContextProvider.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager) {
            // Flags 0 hide the keyboard unconditionally. Nothing happens while the view has no
            // window token.
            hideSoftInputFromWindow(windowToken, 0)
        }
    }
}
