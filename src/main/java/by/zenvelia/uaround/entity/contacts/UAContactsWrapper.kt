/*
 * Reads the device's contacts into UAContact objects and exposes them as RxJava observables,
 * either as read or after passing them through ApiPhoneBook. getLocalPhoneBookObservable runs
 * readLocalPhoneBook on the io scheduler, emits the one list and completes.
 * getServerPhoneBookObservable subscribes to that local observable, hands its list to
 * ApiPhoneBook.getBuilder, and forwards the resulting list, or an error from either stage, to its
 * own subscriber. Contacts are read only when both READ_CONTACTS and WRITE_CONTACTS are granted;
 * otherwise an empty list is emitted.
 */
package by.zenvelia.uaround.entity.contacts

import android.Manifest
import android.content.pm.PackageManager
import android.util.Log
import android.util.Patterns
import androidx.core.content.ContextCompat
import android.provider.ContactsContract
import by.zenvelia.uaround.UaroundApplication
import by.zenvelia.uaround.entity.retrofit.ApiPhoneBook
import by.zenvelia.uaround.utils.IgnoreCaseComparator
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.schedulers.Schedulers
import java.util.Collections

class UAContactsWrapper {

    fun getLocalPhoneBookObservable(): Observable<ArrayList<UAContact>> {
        // Nothing runs until subscription, and each subscriber triggers a fresh provider read on
        // an io thread because of subscribeOn.
        return  Observable.create(ObservableOnSubscribe { emitter: ObservableEmitter<ArrayList<UAContact>> ->
            val uaContacts = readLocalPhoneBook()
            emitter.onNext(uaContacts)
            emitter.onComplete()
        }).subscribeOn(Schedulers.io())
    }

    /**
     * userId, token and cert are used only to construct the ApiPhoneBook for this one request.
     */
    fun getServerPhoneBookObservable(userId: String, token: String, cert: String): Observable<ArrayList<UAContact>> {
        return Observable.create(ObservableOnSubscribe { emitterServer: ObservableEmitter<ArrayList<UAContact>> ->
            getLocalPhoneBookObservable().subscribe({ uaContacts: ArrayList<UAContact> ->
                val phoneBook = ApiPhoneBook(userId, token, cert)
                // The stream completes right after the first server list; RxJava's create emitter
                // ignores any later items once onComplete is called.
                phoneBook.getBuilder(uaContacts).subscribe({ uaServerContacts: ArrayList<UAContact> ->
                    Log.d("okh", uaServerContacts.toString())
                    emitterServer.onNext(uaServerContacts)
                    emitterServer.onComplete()
                }) { t ->
                    if (t != null) {
                        Log.d("okh", t.toString())
                        emitterServer.onError(t)
                    } else {
                        emitterServer.onError(Throwable())
                    }
                }
            },
                    { t: Throwable -> emitterServer.onError(t) })

        })
    }

    private fun readLocalPhoneBook(): ArrayList<UAContact> {

        val contacts = ArrayList<UAContact>()
        // If either permission is missing, no query is made and the empty list is returned.
        val permissionCheckRead = ContextCompat.checkSelfPermission(UaroundApplication.getInstance(), Manifest.permission.READ_CONTACTS)
        val permissionCheckWrite = ContextCompat.checkSelfPermission(UaroundApplication.getInstance(), Manifest.permission.WRITE_CONTACTS)
        if (permissionCheckRead == PackageManager.PERMISSION_GRANTED && permissionCheckWrite == PackageManager.PERMISSION_GRANTED) {
            val cr = UaroundApplication.getInstance().contentResolver
            // Null projection, selection and sort mean all columns of all contacts in the
            // provider's order, which the sort at the end replaces.
            val cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                    null, null, null, null)
            if (cur != null) {
                if (cur.count > 0) {
                    while (cur.moveToNext()) {
                        val uaContact = UAContact()
                        val id = cur.getString(
                                cur.getColumnIndex(ContactsContract.Contacts._ID))
                        val name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                        // Contacts with no display name, or whose name matches an email address
                        // pattern, are skipped entirely.
                        if (name != null && name.isNotEmpty() && !Patterns.EMAIL_ADDRESS.matcher(name).matches()) {
                            val avatar = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.PHOTO_URI))
                            uaContact.setAvatar(avatar)
                            uaContact.setName(name)
                            // The flag is read as text and parsed; a value above zero means a
                            // per-contact phone query follows.
                            if (Integer.parseInt(cur.getString(
                                            cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                                // One extra query per contact, limited to that contact's id.
                                val pCur = cr.query(
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                        null,
                                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                        arrayOf(id), null)
                                while (pCur.moveToNext()) {
                                    val phone = pCur.getString(
                                            pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))

                                    // Duplicates are caught only by exact string match, so "12 34"
                                    // and "1234" are both kept.
                                    if (phone != null && phone.isNotEmpty() && !uaContact.getPhones().contains(phone)) {
                                        uaContact.getPhones().add(phone)
                                    }
                                }
                                pCur.close()
                            }
                            // Only contacts with at least one phone are added, so every returned
                            // contact has phones and this flag set.
                            uaContact.setIsPhoneContact(true)
                            if (uaContact.getPhones().isNotEmpty()) {
                                contacts.add(uaContact)
                            }
                        }
                    }
                }
                cur.close()
                // Sorting happens only when the cursor was non-null, in the order
                // IgnoreCaseComparator defines.
                Collections.sort(contacts, IgnoreCaseComparator())
            }
        }
        return contacts
    }

}
