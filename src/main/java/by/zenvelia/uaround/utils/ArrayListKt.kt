/*
 * Finds, in a list of elements ordered by a float key, the element whose key is nearest a target
 * value. The first and last elements catch targets outside the range, and each adjacent pair is
 * checked for a target between them.
 */
package by.zenvelia.uaround.utils

import by.zenvelia.uaround.view.mitsekbar.IDragable
import kotlin.math.abs

/**
 * Sorts a copy by selector first, so the input order does not matter, then delegates.
 */
fun <T> List<T>.findClosestToInSortedList(value: Float, selector: (T) -> Float) = sortedBy {
    selector(it)
}.let {
    it.findClosestTo(value, selector)
}

// Expects the list to be ordered ascending by predicate; returns the element nearest to value.
fun <T> List<T>.findClosestTo(value: Float, predicate: (T) -> Float): T? {
    // An empty list skips this and the loop, so the result is null.
    if (this.size == 1) return first()
    val pick = { i1: T, i2: T ->
        val v1 = predicate(i1)
        val v2 = predicate(i2)
        if (v1 <= value && value <= v2) {
            // Ties go to the upper element. For example, keys 1 and 4 with value 2.5 give
            // distances 1.5 and 1.5, so the 4 is returned. With value 3 the distances are 2 and 1,
            // so the 4 is returned.
            if (abs(value - v1) < abs(value - v2)) i1 else i2
        } else {
            null
        }
    }
    this.forEachIndexed { index, el ->
        when (index) {
            0 ->
                if (predicate(el) > value) {
                    return el
                } else {
                    pick(el, elementAt(index + 1))?.run {
                        return this
                    }
                }

            // This is reached only when no earlier pair bracketed the value, so a value above the
            // last key returns the last element.
            this.size - 1 -> if (predicate(el) < value) {
                return el
            }

            else ->
                pick(el, elementAt(index + 1))?.run{
                    return this
                }
        }
    }

    return null
}

fun <T> List<T>.findClosestDraggableTo(value: Float): T? {
    if (this.size == 1) return first()

    // Elements that are not IDragable are treated as key 0f, so they sort and compare as if
    // sitting at zero.
    val valueOfItem: (Any?) -> Float = {
        (if (it is IDragable) (it.draggableValueWrapper.value) else 0f)
    }

    val pick = { i1: T, i2: T ->
        val v1 = valueOfItem(i1)
        val v2 = valueOfItem(i2)

        if (v1 <= value && value <= v2) {
            if (abs(value - v1) < abs(value - v2)) i1 else i2
        } else {
            null
        }
    }
    this.forEachIndexed { index, el ->
        when (index) {
            0 -> if (valueOfItem(el) > value) {
                return el
            } else {
                pick(el, elementAt(index + 1))?.run {
                    return this
                }
            }
            this.size - 1 -> {
                if (valueOfItem(el) < value) {
                    return el
                }

            }
            else -> {
                pick(el, elementAt(index + 1))?.run {
                    return this
                }
            }
        }
    }
    return null
}
