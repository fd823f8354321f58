package by.zenvelia.uaround.entity.user_events

import android.content.Context

/**
 * By default the event counts as free only when objectID is among the saved contacts of userId.
 */
class PayedEventCall @JvmOverloads constructor(
    userId: String, context: Context, objectID: String,
    predicateCondition: () -> Boolean = { isUserInContactBook(objectID, userId) },
    predicateSuccess: () -> Unit,
    predicateFail: () -> Unit
) : PayedUserEvent(context, objectID, predicateCondition, predicateSuccess, predicateFail)
