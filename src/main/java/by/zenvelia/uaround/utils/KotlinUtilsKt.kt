/*
 * Extension helpers for search text streams, calling a contact after checking phone permission,
 * detecting image files by extension and reading JSON strings with a default. The call helper asks
 * for permission first and acts only in the onAccess callback.
 */
@file:JvmName("KotlinUtilsKt")

package by.zenvelia.uaround.utils

import androidx.appcompat.widget.SearchView

import by.zenvelia.uaround.R
import by.zenvelia.uaround.entity.contacts.UAContact
import by.zenvelia.uaround.interfaces.ConfirmDialogOptionSelected
import by.zenvelia.uaround.interfaces.IOnPermission
import by.zenvelia.uaround.ui.activity.abstr.BaseActivity
import by.zenvelia.uaround.ui.dialog.confirm.ConfirmDialogPattern

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import org.json.JSONObject

/**
 * Replaces any listener already set on this SearchView. The subject never completes, and
 * subscribers see only text changes made after they subscribe.
 */
fun SearchView.onQueryTextChange(): Observable<String> {
    val subject = PublishSubject.create<String>()
    this.setOnQueryTextListener(object : SearchView.OnQueryTextListener{
        // Returning true marks the submit as handled, so the SearchView does no default action for
        // it.
        override fun onQueryTextSubmit(query: String?): Boolean {
            return true
        }

        override fun onQueryTextChange(newText: String): Boolean {
            subject.onNext(newText)
            return true
        }

    })

    return subject
}

fun BaseActivity.callUAroundContact(contact: UAContact){
    // The request code is 5. On denial nothing happens.
    requestPermissionIfNeeded(Constants.ACCESS_PHONE_CALL, 5, object : IOnPermission {
        override fun onDenied() {

        }

        override fun onAccess() {
            val phoneNumberFirst = contact.getPhoneWithIndex(0) ?: ""
            val phoneNumberSecond = contact.getPhoneWithIndex(1) ?: ""
            // Only the first two phone numbers are considered. When both are empty, no branch
            // matches and no call is made.
            when{
                phoneNumberFirst.isNotEmpty() && phoneNumberSecond.isEmpty() -> Utils.makePhoneCall(context, phoneNumberFirst)
                phoneNumberSecond.isNotEmpty() && phoneNumberFirst.isEmpty() -> Utils.makePhoneCall(context, phoneNumberSecond)
                phoneNumberFirst.isNotEmpty() && phoneNumberSecond.isNotEmpty() -> {
                    ConfirmDialogPattern(context, getString(R.string.choose_number), phoneNumberFirst, phoneNumberSecond, object : ConfirmDialogOptionSelected {
                        // The dialog's confirm option calls the first number and its cancel option
                        // calls the second.
                        override fun onConfirm(vararg obj: Any) {
                            Utils.makePhoneCall(context, phoneNumberFirst)
                        }

                        override fun onCancel() {
                            Utils.makePhoneCall(context, phoneNumberSecond)
                        }
                    }).show()
                }
            }
        }
    })
}

/**
 * Matching is case-insensitive and uses only the ending, so "Photo.PNG" counts as an image.
 */
fun checkFileIsImage(path: String) = arrayOf("jpg", "png", "gif", "jpeg").any { path.toLowerCase().endsWith(it) }

/**
 * The string under key, or "" when the key is absent or null.
 */
fun JSONObject.getStringDefault(key: String): String = if (isNull(key)) "" else getString(key)
