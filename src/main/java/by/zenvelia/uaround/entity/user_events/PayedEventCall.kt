package by.zenvelia.uaround.entity.user_events

import android.content.Context

/**
 * By default the event counts as free only when objectID is among the saved contacts of userId.
 * action runs for a free event, coins after the user confirms paying.
 */
class PayedEventCall @JvmOverloads constructor(
    userId: String, context: Context, objectID: String,
    predicateCondition: () -> Boolean = { isUserInContactBook(objectID, userId) },
    action: () -> Unit,
    coins: () -> Unit
) : PayedUserEvent(context, objectID, predicateCondition, action, coins)
