/*
 * Finds a contact by loading every saved contact from userId's database and scanning them for a
 * matching objectID.
 */
@file:JvmName("PayedUserEventKt")

package by.zenvelia.uaround.entity.user_events

import by.zenvelia.uaround.db.DBHelper

fun isUserInContactBook(objectID: String, userId: String): Boolean =
    DBHelper.getInstance(userId)
        .getAllUAContactsAsEntities()
        .firstOrNull { it.objectID == objectID } != null
