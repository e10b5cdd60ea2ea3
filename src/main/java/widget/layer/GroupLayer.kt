package widget.layer

import android.graphics.Canvas
import androidx.annotation.ColorInt
import ly.img.android.pesdk.utils.TransformedVector

/**
 * A selectable layer that draws, lays out and hit-tests its child layers. Used as it is, its
 * children keep the positions they are given.
 */
open class GroupLayer : SelectableLayer() {

    /**
     * Returns the list of all children.
     *
     * @return the list of children.
     */
    val children: ArrayList<SelectableLayer>

    init {
        children = ArrayList()
        // Centered pivot, so the position marks the middle of the group.
        pivot[0] = 0.5f
        pivot[1] = 0.5f
    }

    /**
     * Any position or parent change lays the children out again with the current mapped size.
     */
    override fun onGeometryChanged() {
        super.onGeometryChanged()
        layoutChildren(scaledWidth, mappedHeight)
    }

    override fun drawContent(canvas: Canvas) {
        // Children draw in list order, so later ones paint over earlier ones. Each applies its own
        // local matrix on top of this group's.
        for (child in children) {
            child.draw(canvas)
        }
    }

    override fun hide() {
        super.hide()
        for (child in children) {
            child.hide()
        }
    }

    override fun setScale(width: Float, height: Float) {
        super.setScale(width, height)
        // super.setScale does not invalidate, so the layout has to be triggered here.
        layoutChildren(scaledWidth, mappedHeight)
    }


    // supports hit detection
    override fun distanceTo(vectorPos: TransformedVector): Float {
        var distance = Float.MAX_VALUE
        for (child in children) {
            distance = Math.min(distance, child.screenDistance(vectorPos))
        }
        return distance
    }

    override fun isWithinTouchRadius(vectorPos: TransformedVector): Boolean {
        var closestSelectable: SelectableLayer? = null
        // Returns true as soon as any child is selectable and within its touch radius.
        for (child in children) {
            if (child.invoke(vectorPos)) {
                closestSelectable = child
                break
            }
        }
        return closestSelectable != null
    }

    /**
     * Adds a single element to the given collection.
     *
     * @param newChild the new child to add
     * @return the input
     */
    fun <T> addTo(newChild: T, b: MutableCollection<in T>): T {
        b.add(newChild)
        return newChild
    }

    /**
     * Adds all elements to the given collection.
     *
     * @param childs the new children to add
     * @return the inputs
     * @see addTo
     */
    fun <T> addAllTo(childs: Collection<T>, b: MutableCollection<in T>): Collection<T> {
        b.addAll(childs)
        return childs
    }

    /**
     * Called when the layer needs to be laid out.
     * If the size changed this function should fix all children position and size based on
     * new size.
     *
     * @param width  the new width of the view
     * @param height the new height of the view
     */
    open fun layoutChildren(width: Float, height: Float) {}


    fun findChildAt(x: Float, y: Float): SelectableLayer? {
        val vector = createLocalVector()
        vector.setDestination(x, y)
        val selected = findClosest(vector)
        vector.recycle()
        return selected
    }

    /**
     * Returns the child with the smallest screen distance, if it is within its touch radius.
     */
    fun findClosest(vector: TransformedVector): SelectableLayer? {
        var selected: SelectableLayer? = null
        val childsIn = children.iterator()
        var closest: SelectableLayer? = null
        // With no children, closest stays null and the method returns null.
        if (childsIn.hasNext()) {
            closest = childsIn.next()
        }

        // A single child skips the comparison and is only checked against its touch radius.
        if (childsIn.hasNext()) {
            var distance = closest!!.screenDistance(vector)
            do {
                val next = childsIn.next()
                val d = next.screenDistance(vector)
                // Strictly greater, so the earlier child wins on equal distances. Float.compareTo
                // orders NaN above every number, so a NaN distance never replaces a numeric one.
                if (distance.compareTo(d) > 0) {
                    distance = d
                    closest = next
                }
            } while (childsIn.hasNext())
        }

        // Only the closest child is tested, so a farther child within its radius is not returned.
        if (closest != null && closest.isWithinTouchRadius(vector)) {
            selected = closest
        }
        return selected
    }

    fun findChildAt(xy: FloatArray): SelectableLayer? {
        return findChildAt(xy[0], xy[1])
    }


    override fun showWithColor(@ColorInt color: Int) {
        super.showWithColor(color)
        for (child in children) {
            child.showWithColor(color)
        }
    }

    companion object {
        /**
         * Process-wide counter shared by all callers. The first call returns 0.
         */
        private var count = 0

        /**
         * Returns the next id, starting with 0.
         */
        fun nextId(): Int {
            return count++
        }
    }
}
