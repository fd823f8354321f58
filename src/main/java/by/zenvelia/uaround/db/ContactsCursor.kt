/*
 * Wraps a Cursor to read its current row as a UAContact.
 */
package by.zenvelia.uaround.db

import android.database.Cursor
import android.database.CursorWrapper

import by.zenvelia.uaround.entity.contacts.UAContact

class ContactsCursor(cursor: Cursor) : CursorWrapper(cursor) {

    /**
     * Reads the row the cursor now points at; all four columns must be in the query's projection,
     * and the phones text is parsed back by UAContact.setPhones.
     */
    fun getContact(): UAContact {
        val item = UAContact()
        item.name = this.getString(getColumnIndex("name"))
        item.avatar = this.getString(getColumnIndex("ua_avatar_photo"))
        item.setPhones(this.getString(getColumnIndex("phones")))
        item.objectID = this.getString(getColumnIndex("user_id"))
        return item
    }
}
