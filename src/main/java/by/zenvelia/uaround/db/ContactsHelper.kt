/*
 * Builds ContentValues rows for storing a UAContact, using the same column names ContactsCursor
 * reads back plus an acc_id column that ties the row to an account.
 */
package by.zenvelia.uaround.db

import android.content.ContentValues

import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.entity.contacts.UAContact

/**
 * Takes the account id from the profile helper's current profile at the moment of the call.
 */
fun getContentValues(contact: UAContact, profileHelper: ProfileHelper): ContentValues {
    val values = ContentValues()
    values.put("acc_id", profileHelper.getCurrentProfileId())
    values.put("name", contact.name)
    values.put("ua_avatar_photo", contact.avatar)
    values.put("phones", contact.getPhonesAsString())
    values.put("user_id", contact.objectID)
    return values
}

/**
 * Writes the same five columns as the overload above, with the account id passed in by the caller.
 */
fun getContentValues(contact: UAContact, accId: String): ContentValues {
    val values = ContentValues()
    values.put("acc_id", accId)
    values.put("name", contact.name)
    values.put("ua_avatar_photo", contact.avatar)
    values.put("phones", contact.getPhonesAsString())
    values.put("user_id", contact.objectID)
    return values
}
