package by.zenvelia.uaround.observer.messages

/**
 * Pairs an action string with a connector string, published on Observers.callAction.
 */
data class CallAction(val action: String, val connector: String)
