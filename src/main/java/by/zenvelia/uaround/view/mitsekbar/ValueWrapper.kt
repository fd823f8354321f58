package by.zenvelia.uaround.view.mitsekbar

/**
 * Mutable holder of one seek bar item's value (an age), shared between the item and the bar.
 */
class ValueWrapper(var value: Float)
