/*
 * Turns the server's "contacts" object, whose keys are phone numbers, into UAContact entries and
 * saves each one to the per-user database.
 */
package by.zenvelia.uaround.entity.retrofit

import by.zenvelia.uaround.db.DBHelper
import by.zenvelia.uaround.entity.WebImage
import by.zenvelia.uaround.entity.contacts.UAContact
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Converter

internal class ApiPhoneBookJSONConverter(
        val phoneBook: ArrayList<UAContact>,
        val userId: String) : Converter<ResponseBody, List<UAContact>> {

    override fun convert(responseBody: ResponseBody): ArrayList<UAContact> {
        val dataArray = ArrayList<UAContact>()
        try {
            val obj = JSONObject(responseBody.string())
            val contactsObject = obj.getJSONObject("contacts")
            val names = contactsObject.names()
            for (i in 0 until names.length()) {
                val contactObject = contactsObject.getJSONObject(names.get(i).toString())
                val phone = names.get(i) as String
                val user = contactObject.getJSONObject("user")
                // A null avatar gives an empty WebImage; otherwise the image is read from the
                // user's avatar object.
                val img: WebImage = if (user.isNull("avatar")) WebImage() else WebImage(contactObject.getJSONObject("user").getJSONObject("avatar"))
                val name = contactObject.getString("name")
                val contact = UAContact(name, img.url, phone)
                // Phones are copied from a local contact with the same name, and the last match
                // wins. With no match the contact keeps what its constructor set.
                phoneBook.forEach { if (it.name == name) contact.phones = it.phones }
                // The phone key alone decides between update and create.
                if (DBHelper.getInstance(userId).getContactByID(phone) != null) {
                    DBHelper.getInstance(userId).updateContact(contact, userId)
                } else {
                    DBHelper.getInstance(userId).createContact(contact, userId)
                }
                dataArray.add(contact)
            }
        } catch (e: Throwable) {
        }
        // Any error ends the loop, so this returns the contacts parsed so far, which may be none.
        return dataArray
    }
}
