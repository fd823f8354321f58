/*
 * Tests the app's data layer against the test server, going through the helpers the app itself
 * uses, such as profileHelper, DBHelper, MainViewModel and GroupServerApi. Server calls are waited
 * on through Drive.call. Test setup and checks that go past the app, such as peers writing
 * locations or groups and reading coin balances, go straight to the server. One test stays on the
 * local database and checks the order in which messages and contacts are read back.
 */
package by.zenvelia.uaround

import android.content.Intent
import android.location.Location
import androidx.lifecycle.ViewModelProviders
import by.zenvelia.uaround.db.DBHelper
import by.zenvelia.uaround.db.beans.Status
import by.zenvelia.uaround.entity.FilesFactory
import by.zenvelia.uaround.entity.MessageUAround
import by.zenvelia.uaround.entity.contacts.UAContact
import by.zenvelia.uaround.entity.retrofit.GroupServerApi
import by.zenvelia.uaround.entity.message.BodyFile
import by.zenvelia.uaround.entity.purchases.UpInSearchPurchase
import by.zenvelia.uaround.task.ExceptionWrapper
import by.zenvelia.uaround.task.requests.BanRequest
import by.zenvelia.uaround.task.responses.BaseResponse
import by.zenvelia.uaround.task.responses.TransactionResponse
import by.zenvelia.uaround.task.responses.UploadFileResponse
import by.zenvelia.uaround.task.responses.UserResponse
import by.zenvelia.uaround.ui.activity.MainActivity
import by.zenvelia.uaround.utils.Enums
import by.zenvelia.uaround.wm.MainViewModel
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The data layer against the replacement server, through the helpers that the app injects. */
@RunWith(RobolectricTestRunner::class)
class BackendTest {

    /**
     * A fix with only latitude and longitude set.
     */
    private fun location(lat: Double, lng: Double) = Location("gps").apply { latitude = lat; longitude = lng }

    @Test
    fun loginConfirmAndCheckauthThroughProfileHelperAndMainViewModel() {
        // Registration leaves the helper set to the new user's server id.
        val ph = Drive.register("+375290300001").profileHelper
        assertEquals(Drive.server.userId("+375290300001"), ph.getCurrentProfileId())
        ph.getProfile().name = "Vera"
        Drive.call<BaseResponse>("saving the profile") { ph.saveCurrent(it) }
        // The name is cleared locally after saving, so the checkauth wait below can only pass once
        // the server's "Vera" is loaded back.
        ph.getProfile().name = ""

        // PASSWORD = false opens the main screen without the password step.
        val main = Drive.launch(MainActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("PASSWORD", false))
        val model = ViewModelProviders.of(main).get(MainViewModel::class.java)
        model.getAccount(1)
        Drive.until("checkauth") { model.requestState.value?.status == Status.SUCCESS && ph.getProfile().name == "Vera" }
    }

    @Test
    fun storedMessagesAndContactsReadBackInTheOrderTheirCallersUse() {
        val db = DBHelper.getInstance("me")
        // Twenty-five messages with createdAt from 1001 to 1025.
        val sent = (1..25).map { i ->
            db.saveMessage(MessageUAround("u1", "text $i", MessageUAround.CONTENT.MESSAGE).apply { createdAt = 1000L + i }, "me")
        }
        // A later message from u2 at 5000, so u2 comes before u1 when users are listed most recent
        // first.
        db.saveMessage(MessageUAround("u2", "later", MessageUAround.CONTENT.MESSAGE).apply { createdAt = 5000L }, "me")
        // Saving the 25th message again with status 2 changes the stored row instead of adding a
        // copy.
        db.saveMessage(sent[24].apply { messageStatus = 2 }, "me") // a stored message is updated, not repeated
        assertEquals(listOf("u2", "u1"), db.getAllUsersThatHaveMessages())
        // Long.MAX_VALUE takes the newest twenty, texts 25 down to 6, newest first.
        val first = db.getTwentyMessagesByProfileIDFromMS("u1", Long.MAX_VALUE)
        assertEquals((25 downTo 6).map { "text $it" }, first.map { it.bodyAsString })
        assertEquals(2, first[0].messageStatus)
        // Paging from the oldest shown (createdAt 1006) returns only older messages, texts 5 down
        // to 1.
        val older = db.getTwentyMessagesByProfileIDFromMS("u1", first.last().createdAt)
        assertEquals((5 downTo 1).map { "text $it" }, older.map { it.bodyAsString })

        db.createContact(UAContact("zoe", "", "id-z"), "me")
        db.createContact(UAContact("Adam", "", "id-a"), "me")
        db.updateContact(UAContact("Bella", "", "id-z"), "me")
        // Contacts come back sorted by name. The contact with id-z was renamed to Bella, so it is
        // not listed again.
        assertEquals(listOf("Adam", "Bella"), db.allUAContacts.map { it.name })
    }

    @Test
    fun locationUsersNearBanListAndPaymentsAreWhatTheServerComputes() {
        val near = Peer("+375290300011", "Near")
        val far = Peer("+375290300012", "Far")
        // The peers write their location straight to the server, with no UI involved.
        near.rest("PUT", "https://uds.api.backend.example/api/v1/location", JSONObject().put("lat", 53.91).put("lng", 27.56))
        far.rest("PUT", "https://uds.api.backend.example/api/v1/location", JSONObject().put("lat", 53.95).put("lng", 27.70))
        val ph = Drive.register("+375290300010").profileHelper
        val here = location(53.90, 27.55)

        val users = Drive.call<UserResponse>("users near") { ph.getUsersNear(here, it) }.users!!.data!!
        val ours = users.filter { it.objectID == near.id || it.objectID == far.id }
        // Users come nearest first. Near is about 0.01° north and 0.01° east of here: about 1.11
        // km and 0.66 km at this latitude, so about 1.3 km. Far is about 11 km away.
        assertEquals(listOf(near.id, far.id), ours.map { it.objectID })
        assertEquals(1.3, ours[0].distance!!, 0.2)

        Drive.call<BaseResponse>("blocking") { ph.insertToBanList(BanRequest(1, far.id), it) }
        val after = Drive.call<UserResponse>("users near") { ph.getUsersNear(here, it) }.users!!.data!!
        // After the block, the blocked user no longer appears in the list.
        assertTrue(after.none { it.objectID == far.id })

        var short: ExceptionWrapper? = null
        // With no coins, the payment must fail. The error code is read from the callback.
        ph.makePayment(UpInSearchPurchase(ph.getCurrentProfileId()).body, object : by.zenvelia.uaround.task.Callback<TransactionResponse> {
            override fun onSuccess(result: TransactionResponse) = Unit
            override fun onError(throwable: ExceptionWrapper) { short = throwable }
        })
        Drive.until("the short payment") { short != null }
        assertTrue(short!!.code == 400 || short!!.code == 4200)
        Drive.server.giveCoins(ph.getCurrentProfileId(), 150)
        Drive.call<TransactionResponse>("the payment") { ph.makePayment(UpInSearchPurchase(ph.getCurrentProfileId()).body, it) }
        // 150 given and 50 left means the purchase cost 100.
        assertEquals(50, Drive.server.balance(ph.getCurrentProfileId()))
    }

    @Test
    fun uploadSendsACleanedFileNameAndTheFileDownloadsBack() {
        val ph = Drive.register("+375290300020").profileHelper
        Drive.wifi()
        // The space and the parentheses in the name each become an underscore on upload.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "my photo(1).txt").apply { writeText("hello file") }
        val uploaded = Drive.call<UploadFileResponse>("the upload") {
            ph.postFileToServer(null, file, FilesFactory.MIME_TYPE.FILE, it)
        }.files!![0]
        assertEquals("my_photo_1_.txt", uploaded.file)

        // The result callback reports success as a Boolean, and the second callback takes the
        // download URL and progress.
        val downloaded = Drive.call<Boolean>("the download") { cb ->
            ph.downloadFile(BodyFile(uploaded), cb, object : by.zenvelia.uaround.task.DownloadCallback<Int> {
                override var url = BodyFile(uploaded).urlToFile
                override fun onSuccess(result: Int) = Unit
                override fun onError(throwable: ExceptionWrapper) = Unit
            })
        }
        assertTrue(downloaded)
        // The download lands as the only file in UAround/Files on external storage.
        val saved = File(android.os.Environment.getExternalStorageDirectory(), "UAround/Files").listFiles()!!.single()
        assertArrayEquals("hello file".toByteArray(), saved.readBytes())
    }

    @Test
    fun oneGroupsApiParsesEachListWithTheGroupTypeItIsAskedFor() {
        // Another user creates the group, so it can be found by a search.
        Peer("+375292424002", "Gena").rest("PUT", "https://uds.api.backend.example/api/v1/groups",
                JSONObject().put("group", JSONObject().put("name", "Pottery 2424")))
        val ph = Drive.register("+375292424001").profileHelper
        val api = GroupServerApi(ph)
        // The builder's group type is stamped on each group it parses, even for a search.
        val found = api.getBuilder(Enums.GROUP_TYPE.OTHER).searchGroups("pottery 2424").blockingFirst().single()
        assertEquals(Enums.GROUP_TYPE.OTHER, found.groupType)
        Drive.call<BaseResponse>("subscribing") { ph.subscribeToGroup(found.getID(), it) }
        // After subscribing, the subscribed list holds only this group, typed SUBSCRIBED.
        val subscribed = api.getBuilder(Enums.GROUP_TYPE.SUBSCRIBED).getGroups(0, GroupServerApi.PAGINATOR_PAGE_SIZE, true).blockingFirst()
        assertEquals(listOf(Enums.GROUP_TYPE.SUBSCRIBED), subscribed.map { it.groupType })
    }
}
