package by.zenvelia.uaround.entity.user_events

import android.content.Context

/**
 * By default the event counts as free only when objectID is among the saved contacts of userId.
 * vipAction runs for a free event, action after the user confirms paying.
 */
class PayedEventChat @JvmOverloads constructor(
    userId: String, context: Context, objectID: String,
    predicateCondition: () -> Boolean = { isUserInContactBook(objectID, userId) },
    vipAction: () -> Unit,
    action: () -> Unit
) : PayedUserEvent(context, objectID, predicateCondition, vipAction, action)
