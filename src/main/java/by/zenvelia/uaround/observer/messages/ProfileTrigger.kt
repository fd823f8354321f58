package by.zenvelia.uaround.observer.messages

/**
 * Carries the id string that profileTriggerFired sends through Observers.profileTrigger.
 */
data class ProfileTrigger(val id: String)
