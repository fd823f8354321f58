package by.zenvelia.uaround

import android.os.Looper
import by.zenvelia.uaround.db.beans.Avatar
import by.zenvelia.uaround.entity.WebImage
import by.zenvelia.uaround.task.ExceptionWrapper
import by.zenvelia.uaround.task.request
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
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
        assertEquals("https://files.example/" + WebImage.RESIZE_VALUE.VALUE500.resizeValue + "/u/a1.jpg",
                avatar.getUrl(WebImage.RESIZE_VALUE.VALUE500))
        assertEquals("", Avatar("", "", "", "").getUrl(WebImage.RESIZE_VALUE.VALUE500))
    }

    private fun mapped(error: Throwable): ExceptionWrapper {
        var result: ExceptionWrapper? = null
        Observable.error<String>(error).request({}, { result = it })
        shadowOf(Looper.getMainLooper()).idle()
        return result!!
    }

    @Test
    fun httpErrorsBecomeOneWrapperWithServerMessageAndCode() {
        val body = ResponseBody.create(MediaType.parse("application/json"), """{"message":"no coins","error":"short"}""")
        val http = mapped(HttpException(Response.error<String>(400, body)))
        assertEquals(400, http.code)
        assertEquals("no coins, short, Response.error()", http.msg)
        val plain = mapped(HttpException(Response.error<String>(401, ResponseBody.create(null, "not json"))))
        assertEquals(ExceptionWrapper("Response.error()", 401), plain)
        assertEquals(ExceptionWrapper("uds", 999), mapped(UnknownHostException("uds")))
        assertEquals(ExceptionWrapper("boom", 0), mapped(IllegalStateException("boom")))
    }
}
