/*
 * Checks small rules of app code that the other tests lean on: how an avatar URL is built, how
 * request errors become one ExceptionWrapper, how a group parsed by AccountResponseDeserializer
 * survives a Parcel, how the closest-value searches treat an exact match, and that hideKeyboard
 * hides the soft input. Robolectric supplies the main looper, Parcel, Bitmap and input-method
 * shadows. The tests share no state, so they can run in any order.
 */
package by.zenvelia.uaround

import android.graphics.Bitmap
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.view.inputmethod.InputMethodManager
import by.zenvelia.uaround.db.beans.Avatar
import by.zenvelia.uaround.entity.GroupEntity
import by.zenvelia.uaround.entity.WebImage
import by.zenvelia.uaround.task.ExceptionWrapper
import by.zenvelia.uaround.task.request
import by.zenvelia.uaround.task.responses.AccountResponse
import by.zenvelia.uaround.task.responses.AccountResponseDeserializer
import by.zenvelia.uaround.ui.activity.RegistrationActivity
import by.zenvelia.uaround.utils.findClosestDraggableTo
import by.zenvelia.uaround.utils.findClosestToInSortedList
import by.zenvelia.uaround.utils.hideKeyboard
import by.zenvelia.uaround.view.mitsekbar.DraggableBitmap
import com.google.gson.GsonBuilder
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException
import retrofit2.Response
import java.net.UnknownHostException

/** Rules of first-commit code that the other jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class BuildRulesTest {

    @Test
    fun avatarUrlJoinsHostDirnameFileAndResizeSegment() {
        val avatar = Avatar("files.example", "a1", "jpg", "/u/")
        assertEquals("https://files.example//u/a1.jpg", avatar.url)
        // With a resize value, its segment sits between the host and the dirname.
        assertEquals("https://files.example/" + WebImage.RESIZE_VALUE.VALUE500.resizeValue + "/u/a1.jpg",
                avatar.getUrl(WebImage.RESIZE_VALUE.VALUE500))
        // All-empty fields give an empty URL, not a scheme followed by empty parts.
        assertEquals("", Avatar("", "", "", "").getUrl(WebImage.RESIZE_VALUE.VALUE500))
    }

    /**
     * Feeds the error through the app's request extension and returns the wrapper passed to its
     * error callback. The callback arrives on the main looper, so the looper is idled before
     * result is read. The !! fails the test if no wrapper came.
     */
    private fun mapped(error: Throwable): ExceptionWrapper {
        var result: ExceptionWrapper? = null
        Observable.error<String>(error).request({}, { result = it })
        shadowOf(Looper.getMainLooper()).idle()
        return result!!
    }

    @Test
    fun httpErrorsBecomeOneWrapperWithServerMessageAndCode() {
        val body = ResponseBody.create(MediaType.parse("application/json"), """{"message":"no coins","error":"short"}""")
        // The JSON body's "message" and "error" are joined with the exception's own message,
        // separated by commas, and the HTTP status becomes the code, here 400.
        val http = mapped(HttpException(Response.error<String>(400, body)))
        assertEquals(400, http.code)
        assertEquals("no coins, short, Response.error()", http.msg)
        // A body that is not JSON adds nothing, so only the exception message is left, with the
        // status 401.
        val plain = mapped(HttpException(Response.error<String>(401, ResponseBody.create(null, "not json"))))
        assertEquals(ExceptionWrapper("Response.error()", 401), plain)
        // A missing host maps to code 999 and keeps its message, while any other throwable gets
        // code 0.
        assertEquals(ExceptionWrapper("uds", 999), mapped(UnknownHostException("uds")))
        assertEquals(ExceptionWrapper("boom", 0), mapped(IllegalStateException("boom")))
    }

    @Test
    fun ownGroupFromCheckauthKeepsItsAuthorWithANullAvatarAndTheAuthorsBalanceThroughAParcel() {
        // The groups arrive as an array. The deserializer exposes one as data.group, with "author"
        // as its profile even though the avatar is null.
        val body = """{"status":"ok","data":{"settings":{"viewInSearch":1},"groups":[{"ID":7,"name":"Chess",
            "author":{"objectID":"u1","name":"Olga","avatar":null,"cash":40}}]}}"""
        val gson = GsonBuilder().registerTypeAdapter(AccountResponse::class.java, AccountResponseDeserializer()).create()
        val group = gson.fromJson(body, AccountResponse::class.java).data!!.group!!
        assertEquals("Olga", group.profile?.name)
        // the group goes to its screen as a Parcelable extra
        val parcel = Parcel.obtain()
        group.writeToParcel(parcel, 0)
        // The parcel is rewound before reading; without this, createFromParcel would start reading
        // at the end of the written data.
        parcel.setDataPosition(0)
        // The balance read back is the author's "cash" of 40, so writeToParcel and CREATOR must
        // write and read it in the same order.
        assertEquals(40, GroupEntity.CREATOR.createFromParcel(parcel).profile.balance)
    }

    @Test
    fun closestItemSearchesReturnTheItemWhoseValueIsMatchedExactly() {
        val bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        // value.value is the number both searches compare, here the ages 18, 25 and 40.
        val items = listOf(18f, 25f, 40f).map { age -> DraggableBitmap(bitmap, "age $age", 0f).apply { value.value = age } }
        // The list is reversed to 40, 25, 18, and the exact match 25 is still the one returned.
        assertEquals(items[1], items.reversed().findClosestToInSortedList(25f) { it.value.value })
        assertEquals(items[1], items.findClosestDraggableTo(25f))
    }

    @Test
    fun hideKeyboardHidesTheSoftInputOfTheFocusedField() {
        val activity = Drive.launch(RegistrationActivity::class.java)
        val phone = activity.findViewById<View>(R.id.phone)
        // Robolectric does not move focus by itself, so the phone field is made the current focus
        // for hideKeyboard to find.
        shadowOf(activity).setCurrentFocus(phone)
        val imm = activity.getSystemService(InputMethodManager::class.java)
        // The input is shown first, so the assertion proves that hiding happened and not that the
        // input was never shown.
        imm.showSoftInput(phone, 0)
        activity.hideKeyboard()
        assertFalse(shadowOf(imm).isSoftInputVisible)
    }
}
