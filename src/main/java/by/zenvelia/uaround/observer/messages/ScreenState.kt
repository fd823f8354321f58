package by.zenvelia.uaround.observer.messages

/**
 * An on/off flag that screenStateChanged publishes onto Observers.screenState.
 */
data class ScreenState(val screenOn: Boolean)
