package ly.img.android.pesdk.utils

import core.ObjectPool
import pool.Poolable
import core.Resettable
import geometry.TransformMatrix
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Holds a position, radius and rotation in two contexts, the source context and the destination context.
 * The destination values are calculated from the source values with the transformation,
 * the source values from the destination values with the inverse transformation.
 * Values are only recalculated when they are read after the other side has been set.
 */
open class TransformedVector(private val threadSafe: Boolean = false) : Poolable, Resettable {

    /**
     * The source value of the rotation
     */
    var sourceRotationRaw: Float
        get() {
            // The lock is taken only when the instance was created thread safe.
            return if (threadSafe) {
                lock.withLock { sourceRotationRef.get() }
            } else {
                sourceRotationRef.get()
            }
        }
        set(value) {
            if (threadSafe) {
                lock.withLock { sourceRotationRef.set(value) }
            } else {
                sourceRotationRef.set(value)
            }
        }

    /**
     * The destination value of the rotation
     */
    var destinationRotationRaw: Float
        get() {
            return if (threadSafe) {
                lock.withLock { destinationRotationRef.get() }
            } else {
                destinationRotationRef.get()
            }
        }
        set(value) {
            if (threadSafe) {
                lock.withLock { destinationRotationRef.set(value) }
            } else {
                destinationRotationRef.set(value)
            }
        }

    /**
     * The source radius in relation to the [minSourceContextSize]
     */
    var normalizedSourceRadius: Double
        get() = sourceRadiusRaw / minSourceContextSize
        set(value) {
            sourceRadiusRaw = (value * minSourceContextSize).toFloat()
        }
    /**
     * The source radius in relation to the [minSourceContextSize] of the x axis
     */
    val normalizedSourceRadiusX: Double get() = sourceRadiusXRaw / minSourceContextSize
    /**
     * The source radius in relation to the [minSourceContextSize] of the y axis
     */
    val normalizedSourceRadiusY: Double get() = sourceRadiusYRaw / minSourceContextSize

    /**
     * The source x position in relation to [sourceContextWidth]
     */
    val normalizedSourceX: Double get() = sourcePositionRaw[0] / sourceContextWidth
    /**
     * The source y position in relation to [sourceContextHeight]
     */
    val normalizedSourceY: Double get() = sourcePositionRaw[1] / sourceContextHeight

    /**
     * The minimum of the width and the height of the source context
     */
    val minSourceContextSize: Double
        get() = Math.min(sourceContextWidth, sourceContextHeight)

    /**
     * The source radius
     */
    var sourceRadiusRaw: Float
        get() {
            // A non-finite axis falls back to the other axis; otherwise the larger one wins.
            // Example: x = 3, y = NaN gives 3; x = 3, y = 5 gives 5. Both NaN gives NaN.
            val x = sourceRadiusXRaw
            val y = sourceRadiusYRaw
            return when {
                x.isInfinite() || x.isNaN() -> y
                y.isInfinite() || y.isNaN() -> x
                else -> Math.max(x, y)
            }
        }
        set(value) {
            // keep the ratio between the x and the y radius
            val scaleX = sourceRadiusXRaw / sourceRadiusYRaw
            // The ratio is not finite when the y radius is zero or either radius is NaN or
            // infinite. The radius is then treated as round, and both axes receive the same value.
            val scale = if (!scaleX.isFinite()) {
                1f
            } else {
                scaleX
            }

            // Keeps x / y constant and gives the new value to the larger axis. Example: x = 4, y =
            // 2, value 6 gives x = 6, y = 3. For x = 2, y = 4, value 8 gives x = 4, y = 8.
            if (sourceRadiusXRaw >= sourceRadiusYRaw) {
                sourceRadiusXRaw = value
                sourceRadiusYRaw = value / scale
            } else {
                sourceRadiusXRaw = value * scale
                sourceRadiusYRaw = value
            }
        }

    /**
     * The destination radius
     */
    var destinationRadiusRaw: Float
        get() {
            val x = destinationRadiusXRaw
            val y = destinationRadiusYRaw
            return when {
                x.isInfinite() || x.isNaN() -> y
                y.isInfinite() || y.isNaN() -> x
                else -> Math.max(x, y)
            }
        }
        set(value) {
            // keep the ratio between the x and the y radius
            val scaleX = destinationRadiusXRaw / destinationRadiusYRaw
            val scale = if (!scaleX.isFinite()) {
                1f
            } else {
                scaleX
            }

            if (destinationRadiusXRaw >= destinationRadiusYRaw) {
                destinationRadiusXRaw = value
                destinationRadiusYRaw = value / scale
            } else {
                destinationRadiusXRaw = value * scale
                destinationRadiusYRaw = value
            }
        }

    /**
     * The source value of the x radius
     */
    var sourceRadiusXRaw: Float
        get() {
            return if (threadSafe) {
                lock.withLock { sourceRadiusXRef.get() }
            } else {
                sourceRadiusXRef.get()
            }
        }
        set(value) {
            if (threadSafe) {
                lock.withLock { sourceRadiusXRef.set(value) }
            } else {
                sourceRadiusXRef.set(value)
            }
        }

    /**
     * The source value of the y radius
     */
    var sourceRadiusYRaw: Float
        get() {
            return if (threadSafe) {
                lock.withLock { sourceRadiusYRef.get() }
            } else {
                sourceRadiusYRef.get()
            }
        }
        set(value) {
            if (threadSafe) {
                lock.withLock { sourceRadiusYRef.set(value) }
            } else {
                sourceRadiusYRef.set(value)
            }
        }

    /**
     * The destination value of the x radius
     */
    var destinationRadiusXRaw: Float
        get() {
            return if (threadSafe) {
                lock.withLock { destinationRadiusXRef.get() }
            } else {
                destinationRadiusXRef.get()
            }
        }
        set(value) {
            if (threadSafe) {
                lock.withLock { destinationRadiusXRef.set(value) }
            } else {
                destinationRadiusXRef.set(value)
            }
        }

    /**
     * The destination value of the y radius.
     */
    var destinationRadiusYRaw: Float
        get() {
            return if (threadSafe) {
                lock.withLock { destinationRadiusYRef.get() }
            } else {
                destinationRadiusYRef.get()
            }
        }
        set(value) {
            if (threadSafe) {
                lock.withLock { destinationRadiusYRef.set(value) }
            } else {
                destinationRadiusYRef.set(value)
            }
        }

    /**
     * The source value of the position.
     * use [sourcePositionRawX] and [sourcePositionRawY] to get a single coordinate
     */
    val sourcePositionRaw: FloatArray get() {
        // Returns the stored array itself. Writing into it changes the position without
        // invalidating the destination.
        return if (threadSafe) {
            lock.withLock { sourcePositionRef.get() }
        } else {
            sourcePositionRef.get()
        }
    }

    /**
     * The destination value of the position.
     * use [destinationPositionRawX] and [destinationPositionRawY] to get a single coordinate
     */
    val destinationPositionRaw: FloatArray get() {
        return if (threadSafe) {
            lock.withLock { destinationPositionRef.get() }
        } else {
            destinationPositionRef.get()
        }
    }

    /**
     * The x position out from the [sourcePositionRaw]
     */
    val sourcePositionRawX: Float
        get() = sourcePositionRaw[0]

    /**
     * The y position out from the [sourcePositionRaw]
     */
    val sourcePositionRawY: Float
        get() = sourcePositionRaw[1]


    /**
     * The x position out from the [destinationPositionRaw]
     */
    val destinationPositionRawX: Float
        get() = destinationPositionRaw[0]

    /**
     * The y position out from the [destinationPositionRaw]
     */
    val destinationPositionRawY: Float
        get() = destinationPositionRaw[1]

    private var parent: Poolable? = null

    /**
     * Reentrant, because the locked setters call property setters and getters that take the same
     * lock again.
     */
    private val lock = ReentrantLock()

    /**
     * The width of the source context.
     * Normally use in getting the current position of this relative to the shown source.
     */
    private var sourceContextWidth = 1.0
    /**
     * The height of the source context.
     * Normally use in getting the current position of this relative to the shown source.
     */
    private var sourceContextHeight = 1.0

    /**
     * The transformation that is the current transformation of the target object
     */
    private val transformation: TransformMatrix = TransformMatrix.permanent()

    /**
     * The inverse of the [transformation] above.
     */
    private val inverseTransformation: TransformMatrix = TransformMatrix.permanent()

    /**
     * Do not use this inside functions
     */
    private val sourcePositionTemp = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)

    /**
     * Do not use this inside functions
     */
    private val destinationPositionTemp = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)

    fun isThreadSafe(): Boolean {
        return threadSafe
    }

    /**
     * Hands this instance back to Pool.
     */
    override fun recycle() {
        Pool.release(this)
    }

    override fun getParent(): Poolable? {
        return parent
    }

    override fun setParent(parent: Poolable?) {
        this.parent = parent
    }

    override fun toString(): String {
        // Reading the values here may trigger recalculation and clear dirty flags.
        return "TransformedVector(" +
                "sourceContextWidth=$sourceContextWidth, " +
                "sourceContextHeight=$sourceContextHeight, " +
                "transformation=$transformation, " +
                "sourceRotationRaw=$sourceRotationRaw, " +
                "destinationRotationRaw=$destinationRotationRaw, " +
                "sourceRadiusRaw=$sourceRadiusRaw, " +
                "destinationRadiusRaw=$destinationRadiusRaw, " +
                "sourcePositionRaw=$sourcePositionRaw, " +
                "destinationPositionRaw=$destinationPositionRaw" +
                ")"
    }

    /**
     * You can use setSource if you work inside the source context.
     */
    open fun setSource(posX: Float = sourcePositionRawX, posY: Float = sourcePositionRawY, rotation: Float = sourceRotationRaw) {
        // The defaults read the current source values, so omitted arguments keep them; reading may
        // recalculate them from the destination first. NaN radii leave the radius untouched.
        setSource(posX, posY, Float.NaN, Float.NaN, rotation)
    }

    /**
     * Use simple setSourceDouble if you work inside the source context.
     * This means simple normalized x and y [0,1] and without radius y.
     */
    open fun setSourceDoubleSimple(normalizedX: Double, normalizedY: Double, radius: Double, rotation: Float) {
        // NaN for radiusY makes the single radius go through sourceRadiusRaw, keeping the current
        // x/y ratio.
        setSourceDouble(normalizedX, normalizedY, radius, Double.NaN, rotation)
    }

    open fun setSource(
        posX: Float,
        posY: Float,
        radiusX: Float,
        radiusY: Float,
        rotation: Float
    ) {
        if (threadSafe) {
            lock.withLock {
                when {
                    // One finite radius goes through sourceRadiusRaw and keeps the existing x/y
                    // ratio. Two finite radii are stored as given. With neither finite, the radius
                    // is left unchanged.
                    radiusX.isFinite() && !radiusY.isFinite() -> sourceRadiusRaw = radiusX
                    (!radiusX.isFinite() || radiusY.isFinite()) && (radiusX.isFinite() && radiusY.isFinite()) -> {
                        sourceRadiusXRaw = radiusX
                        sourceRadiusYRaw = radiusY
                    }
                    !radiusX.isFinite() && radiusY.isFinite() -> sourceRadiusRaw = radiusY
                }

                // Unlike setSourceDouble, rotation and position are stored here even when not
                // finite.
                sourceRotationRaw = rotation
                sourcePositionRef.data[0] = posX
                sourcePositionRef.data[1] = posY

                // Both coordinates are written before set(), which marks them current and
                // invalidates the destination position.
                sourcePositionRef.set()
            }
        } else {
            when {
                radiusX.isFinite() && !radiusY.isFinite() -> sourceRadiusRaw = radiusX
                (!radiusX.isFinite() || radiusY.isFinite()) && (radiusX.isFinite() && radiusY.isFinite()) -> {
                    sourceRadiusXRaw = radiusX
                    sourceRadiusYRaw = radiusY
                }
                !radiusX.isFinite() && radiusY.isFinite() -> sourceRadiusRaw = radiusY
            }


            sourceRotationRaw = rotation
            sourcePositionRef.data[0] = posX
            sourcePositionRef.data[1] = posY

            sourcePositionRef.set()
        }
    }

    /**
     * Use setSourceDouble if you work inside the source context.
     */
    open fun setSourceDouble(
        normalizedX: Double,
        normalizedY: Double,
        radiusX: Double,
        radiusY: Double,
        rotation: Float
    ) {
        if (threadSafe) {
            lock.withLock {
                when {
                    // Normalized radii are scaled by the smaller context side. Example: 1920 x
                    // 1080 with radius 0.1 gives 108.
                    radiusX.isFinite() && !radiusY.isFinite() -> sourceRadiusRaw = (radiusX * minSourceContextSize).toFloat()
                    (!radiusX.isFinite() || radiusY.isFinite()) && (radiusX.isFinite() && radiusY.isFinite()) -> {
                        sourceRadiusXRaw = (radiusX * minSourceContextSize).toFloat()
                        sourceRadiusYRaw = (radiusY * minSourceContextSize).toFloat()
                    }
                    !radiusX.isFinite() && radiusY.isFinite() -> sourceRadiusRaw = (radiusY * minSourceContextSize).toFloat()
                }

                // Non-finite rotation or coordinates leave the stored value in place.
                if (rotation.isFinite()) {
                    sourceRotationRaw = rotation
                }
                if (normalizedX.isFinite()) {
                    // Example: normalizedX 0.5 in a context 1920 wide gives 960.
                    sourcePositionRef.data[0] = (normalizedX * sourceContextWidth).toFloat()
                    sourcePositionRef.set()
                }
                if (normalizedY.isFinite()) {
                    sourcePositionRef.data[1] = (normalizedY * sourceContextHeight).toFloat()
                    sourcePositionRef.set()
                }
            }
        } else {
            when {
                radiusX.isFinite() && !radiusY.isFinite() -> sourceRadiusRaw = (radiusX * minSourceContextSize).toFloat()
                (!radiusX.isFinite() || radiusY.isFinite()) && (radiusX.isFinite() && radiusY.isFinite()) -> {
                    sourceRadiusXRaw = (radiusX * minSourceContextSize).toFloat()
                    sourceRadiusYRaw = (radiusY * minSourceContextSize).toFloat()
                }
                !radiusX.isFinite() && radiusY.isFinite() -> sourceRadiusRaw = (radiusY * minSourceContextSize).toFloat()
            }

            if (rotation.isFinite()) {
                sourceRotationRaw = rotation
            }
            if (normalizedX.isFinite()) {
                sourcePositionRef.data[0] = (normalizedX * sourceContextWidth).toFloat()
                sourcePositionRef.set()
            }
            if (normalizedY.isFinite()) {
                sourcePositionRef.data[1] = (normalizedY * sourceContextHeight).toFloat()
                sourcePositionRef.set()
            }
        }
    }

    /**
     * Only the dimension of the view should be applied
     *
     * @param matrix transformation of the destination object
     * @param width  width of the view port
     * @param height heigth of the view port
     */
    open fun updateTransformation(matrix: TransformMatrix? = null, width: Double = 1.0, height: Double = 1.0) {
        if (threadSafe) {
            lock.withLock {
                applyTransformation(matrix, width, height)
            }
        } else {
            applyTransformation(matrix, width, height)
        }
    }

    /**
     * Use this if you have floats for the width and height of the transformation view port.
     */
    open fun setTransformationFloat(matrix: TransformMatrix?, width: Float, height: Float) {
        updateTransformation(
            matrix,
            width.toDouble(),
            height.toDouble()
        )
    }

    /**
     * Use this if you have ints for the width and height of the transformation view port.
     */
    open fun setTransformationInt(matrix: TransformMatrix?, width: Int, height: Int) {
        updateTransformation(
            matrix,
            width.toDouble(),
            height.toDouble()
        )
    }

    private fun applyTransformation(matrix: TransformMatrix?, width: Double, height: Double) {
        // Used by the normalized getters and setSourceDouble. A zero width or height makes the
        // normalized getters divide by zero and yield Infinity or NaN.
        sourceContextWidth = width
        sourceContextHeight = height

        // A null matrix resets the transformation instead of copying one.
        if (matrix == null) {
            transformation.reset()
        } else {
            transformation.set(matrix)
        }

        // Must follow the assignment above so the inverse always matches the current
        // transformation.
        transformation.invert(inverseTransformation)

        // the destination values must be recalculated unless the source values are outdated themselves
        destinationRadiusXRef.dirty = !sourceRadiusXRef.dirty
        destinationRadiusYRef.dirty = !sourceRadiusYRef.dirty
        destinationPositionRef.dirty = !sourcePositionRef.dirty
        destinationRotationRef.dirty = !sourceRotationRef.dirty
    }

    open fun setDestinationRawPosition(posX: Float, posY: Float) {
        if (threadSafe) {
            lock.withLock {
                destinationPositionRef.data[0] = posX
                destinationPositionRef.data[1] = posY

                destinationPositionRef.set()
            }
        } else {
            destinationPositionRef.data[0] = posX
            destinationPositionRef.data[1] = posY

            destinationPositionRef.set()
        }
    }

    /**
     * Use setDestination if you work inside the destination context.
     */
    open fun setDestination(posX: Float = Float.NaN, posY: Float = Float.NaN, radius: Float = Float.NaN, rotation: Float = Float.NaN) {
        // The radius is passed as radiusX with a NaN radiusY, so a finite radius keeps the
        // destination x/y ratio. NaN arguments leave values unchanged.
        setDestinationRawFull(posX, posY, radius, Float.NaN, rotation)
    }

    open fun setDestinationRawFull(
        posX: Float,
        posY: Float,
        radiusX: Float,
        radiusY: Float,
        rotation: Float
    ) {
        if (threadSafe) {
            lock.withLock {
                when {
                    radiusX.isFinite() && !radiusY.isFinite() -> destinationRadiusRaw = radiusX
                    (!radiusX.isFinite() || radiusY.isFinite()) && (radiusX.isFinite() && radiusY.isFinite()) -> {
                        destinationRadiusXRaw = radiusX
                        destinationRadiusYRaw = radiusY
                    }
                    !radiusX.isFinite() && radiusY.isFinite() -> destinationRadiusRaw = radiusY
                }

                if (rotation.isFinite()) {
                    destinationRotationRaw = rotation
                }
                // set() runs only if a coordinate was written, so passing NaN for both leaves the
                // source position valid.
                var needUpdate = false
                if (posX.isFinite()) {
                    destinationPositionRef.data[0] = posX
                    needUpdate = true
                }
                if (posY.isFinite()) {
                    destinationPositionRef.data[1] = posY
                    needUpdate = true
                }

                if (needUpdate) {
                    destinationPositionRef.set()
                }
            }
        } else {
            when {
                radiusX.isFinite() && !radiusY.isFinite() -> destinationRadiusRaw = radiusX
                (!radiusX.isFinite() || radiusY.isFinite()) && (radiusX.isFinite() && radiusY.isFinite()) -> {
                    destinationRadiusXRaw = radiusX
                    destinationRadiusYRaw = radiusY
                }
                !radiusX.isFinite() && radiusY.isFinite() -> destinationRadiusRaw = radiusY
            }

            if (rotation.isFinite()) {
                destinationRotationRaw = rotation
            }
            var needUpdate = false
            if (posX.isFinite()) {
                destinationPositionRef.data[0] = posX
                needUpdate = true
            }
            if (posY.isFinite()) {
                destinationPositionRef.data[1] = posY
                needUpdate = true
            }

            if (needUpdate) {
                destinationPositionRef.set()
            }
        }
    }

    open fun translateDestinationPosition(x: Float, y: Float) {
        // Reading through the getters brings the destination up to date from the source before the
        // offset is added. Example: (10, 20) moved by (5, -3) gives (15, 17).
        if (threadSafe) {
            lock.withLock {
                val x1 = destinationPositionRawX
                val y1 = destinationPositionRawY
                destinationPositionRef.data[0] = x1 + x
                destinationPositionRef.data[1] = y1 + y
                destinationPositionRef.set()
            }
        } else {
            val x1 = destinationPositionRawX
            val y1 = destinationPositionRawY
            destinationPositionRef.data[0] = x1 + x
            destinationPositionRef.data[1] = y1 + y
            destinationPositionRef.set()
        }
    }

    /**
     * Hook for each info-object when a value is set
     */
    private val destinationRotationTarget: () -> Unit = {
        sourceRotationRef.dirty = true
    }

    /**
     * Setting the destination rotation marks the source rotation dirty. Reading it while dirty
     * maps the source rotation through the transformation.
     */
    private val destinationRotationRef: LazyFloatValue = object : LazyFloatValue(0f, destinationRotationTarget) {

        override fun calc(rotationSource: Float): Float {
            // use the transformation
            return transformation.mapRotation(sourceRotationRef.data)
        }
    }

    /**
     * Hook for each info-object when a value is set
     */
    private val sourceRotationTarget: () -> Unit = {
        destinationRotationRef.dirty = true
    }

    /**
     * Recalculated from the destination rotation through the inverse transformation.
     */
    private val sourceRotationRef: LazyFloatValue = object : LazyFloatValue(0f, sourceRotationTarget) {
        override fun calc(rotationDestination: Float): Float {
            // use the inverted transformation
            return inverseTransformation.mapRotation(destinationRotationRef.data)
        }
    }

    private val destinationRadiusXTarget: () -> Unit = {
        sourceRadiusXRef.dirty = true
    }

    /**
     * The x and y radii are kept in separate pairs, so each axis is invalidated and mapped on its
     * own.
     */
    private val destinationRadiusXRef: LazyFloatValue = object : LazyFloatValue(0f, destinationRadiusXTarget) {
        override fun calc(radiusX: Float): Float {
            return transformation.mapRadius(sourceRadiusXRef.data)
        }
    }

    /**
     * Hook for each info-object when a value is set
     */
    private val sourceRadiusXTarget: () -> Unit = {
        destinationRadiusXRef.dirty = true
    }

    /**
     * Derived from the destination x radius through the inverse transformation.
     */
    private val sourceRadiusXRef: LazyFloatValue = object : LazyFloatValue(0f, sourceRadiusXTarget) {
        override fun calc(radiusX: Float): Float {
            return inverseTransformation.mapRadius(destinationRadiusXRef.data)
        }
    }

    private val destinationRadiusYTarget: () -> Unit = {
        sourceRadiusYRef.dirty = true
    }

    private val destinationRadiusYRef: LazyFloatValue = object : LazyFloatValue(0f, destinationRadiusYTarget) {
        override fun calc(radiusY: Float): Float {
            return transformation.mapRadius(sourceRadiusYRef.data)
        }
    }

    /**
     * Hook for each info-object when a value is set
     */
    private val sourceRadiusYTarget: () -> Unit = {
        destinationRadiusYRef.dirty = true
    }

    private val sourceRadiusYRef: LazyFloatValue = object : LazyFloatValue(0f, sourceRadiusYTarget) {
        override fun calc(radiusY: Float): Float {
            return inverseTransformation.mapRadius(destinationRadiusYRef.data)
        }
    }

    /**
     * Hook for each info-object when a value is set
     */
    private val sourcePositionTarget: () -> Unit = {
        destinationPositionRef.dirty = true
    }
    /**
     * Source position is derived lazily from the destination: the destination coordinates are
     * copied into this array, then mapped in place with the inverse transformation. It reads the
     * counterpart's data directly, not get(), so the two sides never recurse into each other. The
     * result is only meaningful while the destination side is current.
     */
    private val sourcePositionRef: LazyArrayValue = LazyArrayValue(floatArrayOf(0f, 0f), { posPair ->
        destinationPositionRef.data.copyInto(posPair)
        inverseTransformation.mapPoints(posPair)
        posPair
    }, sourcePositionTarget)

    /**
     * Hook for each info-object when a value is set
     */
    private val destinationPositionTarget: () -> Unit = {
        sourcePositionRef.dirty = true
    }
    /**
     * Destination position is derived from the source coordinates with the forward transformation,
     * reusing this side's own array as the target.
     */
    private val destinationPositionRef: LazyArrayValue = LazyArrayValue(floatArrayOf(0f, 0f), { posPair ->
        sourcePositionRef.data.copyInto(posPair)
        transformation.mapPoints(posPair)
        posPair
    }, destinationPositionTarget)

    /**
     * Transformation and context size return to their defaults. All eight values are marked dirty
     * so none counts as current, but their stored data is not cleared.
     */
    override fun reset() {
        inverseTransformation.reset()
        transformation.reset()
        sourceContextWidth = 1.0
        sourceContextHeight = 1.0

        destinationRotationRef.dirty = true
        sourceRadiusYRef.dirty = true
        sourcePositionRef.dirty = true
        sourceRotationRef.dirty = true
        destinationRadiusXRef.dirty = true
        destinationRadiusYRef.dirty = true
        destinationPositionRef.dirty = true
        sourceRadiusXRef.dirty = true

    }

    /**
     * set() takes no value. Callers first write the coordinates into data, then call set() to mark
     * them current and invalidate the other side.
     */
    private inner class LazyArrayValue(var data: FloatArray, private val updateFromRaw: (FloatArray) -> FloatArray, val onSet: () -> Unit) {
        var dirty = true

        fun get(): FloatArray {
            if (dirty) {
                // Dirty is cleared before calculating, so a get() reached again from inside the
                // calculation returns the stored data instead of recursing.
                dirty = false
                data = updateFromRaw(data)
            }
            return data
        }

        /**
         * Marks [data] as up to date and invalidates the counterpart.
         */
        fun set() {
            dirty = false
            onSet()
        }
    }

    /**
     * calc receives this value's own stale data. The overrides ignore it and read the counterpart
     * instead.
     */
    private abstract inner class LazyFloatValue(var data: Float, val onSet: () -> Unit) {
        var dirty = true

        fun get(): Float {
            if (dirty) {
                dirty = false
                data = calc(data)
            }
            return data
        }

        protected abstract fun calc(data: Float): Float

        /**
         * Storing a value invalidates the counterpart through onSet, so only the side written last
         * is authoritative.
         */
        fun set(value: Float) {
            data = value
            dirty = false
            onSet()
        }
    }

    protected fun finalize() {
        Pool.onFinalize(this)
    }

    /**
     * Instances created by the pool factory are never thread safe.
     */
    companion object Pool : ObjectPool<TransformedVector>(1000, { TransformedVector() }) {

        override fun acquire(): TransformedVector {
            return super.acquire() as TransformedVector
        }

        /**
         * Get a TransformedVector from the pool
         * @return  A TransformedVector
         */
        @JvmStatic
        fun obtain(): TransformedVector {
            return acquire()
        }
    }
}
