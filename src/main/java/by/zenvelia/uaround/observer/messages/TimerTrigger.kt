package by.zenvelia.uaround.observer.messages

/**
 * Carries a source string that timerTriggerFired publishes on Observers.socketTimer.
 */
data class TimerTrigger(val source: String)
