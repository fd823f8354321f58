/*
 * Runs registration, code checking, profile editing, PIN and social-login flows in Robolectric
 * against the replacement server. The tests act as a user would: they type into views, click, feed
 * the gallery's result back to a photo picker, and drag the age bar with touch events. Drive
 * launches and follows the activities, and a separate Peer reads the stored profile back over REST
 * as another user. The saves go through WorkManager, whose connected constraint validatedNetwork
 * satisfies. For that reason, tests that save call validatedNetwork first.
 */
package by.zenvelia.uaround

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.PowerManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import by.zenvelia.uaround.services.push.MyFcmListenerService
import by.zenvelia.uaround.task.responses.BaseResponse
import by.zenvelia.uaround.ui.activity.ActivityEditPhotos
import by.zenvelia.uaround.ui.activity.CryptoPasswordActivity
import by.zenvelia.uaround.ui.activity.EditProfileActivity
import by.zenvelia.uaround.ui.activity.MainActivity
import by.zenvelia.uaround.ui.activity.RegistrationActivity
import by.zenvelia.uaround.ui.fragment.RegistrationStart
import by.zenvelia.uaround.view.AvatarView
import by.zenvelia.uaround.view.GalleryView
import by.zenvelia.uaround.view.edit_profile.ViewCityEdit
import by.zenvelia.uaround.view.mitsekbar.AgeSeekBar
import by.zenvelia.uaround.view.settings.SRPassword
import by.zenvelia.uaround.workers.SaveProfileWorker
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class RegistrationTest {

    /**
     * A getter, so it always returns the application of the test that is running now.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Takes the next started intent, asserts that it targets cls, and returns it so that it can be
     * launched.
     */
    private fun started(cls: Class<*>): Intent =
            Drive.nextStarted().also { assertEquals(cls.name, it.component!!.className) }

    /**
     * Done when the latest dialog is not showing or when no dialog was ever shown, so it waits out
     * loading dialogs.
     */
    private fun settled(what: String) = Drive.until(what) { ShadowDialog.getLatestDialog()?.isShowing != true }

    /** Picks a photo for a slot as the user does: the picker's "choose photo", then the phone's gallery answers. */
    private fun pickPhoto(activity: Activity, slot: View, name: String) {
        // Opens the picker dialog. Item 1 is its second entry, the choose-photo one.
        slot.performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        // The picker must have asked for GET_CONTENT. The JPEG file's Uri is handed back as if the
        // gallery had answered.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(Drive.jpeg(name))))
    }

    private fun dragAge(bar: AgeSeekBar, age: Float) {
        // All three events share one down time, as they would in a single gesture.
        val t = SystemClock.uptimeMillis()
        fun touch(action: Int, x: Float) = bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, bar.lineY, 0))
        // The press starts at the thumb's present value, so the bar grabs it. The move and the
        // release then land on the target age's x, with y on the bar's line.
        touch(MotionEvent.ACTION_DOWN, bar.valueToCoordinate(bar.getValue("age")))
        touch(MotionEvent.ACTION_MOVE, bar.valueToCoordinate(age))
        touch(MotionEvent.ACTION_UP, bar.valueToCoordinate(age))
    }

    /**
     * Searches depth-first in child order and returns the first view of that class, or null when
     * there is none.
     */
    private fun <T : View> find(cls: Class<T>, view: View): T? = when {
        cls.isInstance(view) -> cls.cast(view)
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(cls, view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    /** The phone's network is up and validated, as WorkManager's "connected" constraint asks from API 26 on. */
    private fun validatedNetwork() {
        // Gives the active network the internet and validated capabilities. Without them,
        // SaveProfileWorker stays enqueued.
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** The user as the replacement server holds it, seen by another user. */
    private fun onServer(watcher: Peer, id: String): JSONObject =
            watcher.rest("GET", "https://uds.api.backend.example/api/v1/users/$id").getJSONObject("users").getJSONArray("data").getJSONObject(0)

    @Test
    fun newNumberRegistersFillsTheProfileAndLandsOnTheMainScreen() {
        val phone = "+375292100001"
        validatedNetwork()
        // Registers the new number; the user id is then read from the server by phone.
        Drive.register(phone)
        val id = Drive.server.userId(phone)
        Drive.follow<RegistrationStart>()
        // The profile form is the activity that the registration start screen started.
        val form = Drive.launch<EditProfileActivity>(started(EditProfileActivity::class.java))
        settled("the account to load")
        Drive.type(form, R.id.edit_name, "Olga")
        form.findViewById<RadioGroup>(R.id.sex).getChildAt(1).performClick()
        dragAge(form.findViewById(R.id.dob_view), 30.5f)
        val city = form.findViewById<ViewCityEdit>(R.id.city_output)
        // Typing the start of the city shows suggestions. Picking the first one fills the full
        // "Minsk, Belarus" text checked below.
        city.setText("Mins")
        Drive.until("city suggestions") { city.isPopupShowing }
        city.listSelection = 0
        city.performCompletion()
        Drive.type(form, R.id.about, "Likes hiking")
        val avatar = form.findViewById<AvatarView>(R.id.avatar)
        pickPhoto(form, avatar, "avatar.jpg")
        // The upload can take long, hence the 30 s wait.
        Drive.until("the avatar upload", 30000) { !avatar.isEmpty }
        assertEquals(listOf("Olga", "Minsk, Belarus", "Likes hiking"),
                listOf(R.id.edit_name, R.id.city_output, R.id.about).map { form.findViewById<TextView>(it).text.toString() })
        assertEquals(30, form.findViewById<AgeSeekBar>(R.id.dob_view).checkSum)

        // Saving leads to the photos screen, which shows the name, the city with the age, and the
        // about text.
        shadowOf(form).clickMenuItem(R.id.ok)
        val photos = Drive.follow<ActivityEditPhotos>()
        settled("the profile to show")
        val texts = Drive.texts(photos.window.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf("Olga", "Minsk, Belarus, 30 years", "Likes hiking")))
        val slot = find(GalleryView::class.java, photos.findViewById(R.id.gallery_holder))!!
        pickPhoto(photos, photos.findViewById(R.id.add_to_gallery), "gallery.jpg")
        Drive.until("the gallery upload") { !slot.isEmpty }

        // The watcher is another user, so the assertions read what the server stores, not the
        // app's local copy.
        val watcher = Peer("+375292100091", "Watcher")
        // Waits until every tagged SaveProfileWorker run has succeeded, and at least one exists,
        // before the server is read.
        Drive.until("the profile worker", 30000) {
            val runs = WorkManager.getInstance(app).getWorkInfosByTag(SaveProfileWorker::class.java.name).get()
            runs.isNotEmpty() && runs.all { it.state == WorkInfo.State.SUCCEEDED }
        }
        val saved = onServer(watcher, id)
        assertEquals("Olga", saved.getString("name"))
        assertEquals("Minsk, Belarus", saved.getString("city"))
        assertEquals("Likes hiking", saved.getString("aboutMe"))
        // The second sex radio button was clicked, which is stored as isMale 0.
        assertEquals(0, saved.getInt("isMale"))
        assertEquals("53.9006", saved.getString("cityLat"))
        assertTrue(saved.has("avatar"))
        assertEquals(1, saved.getJSONArray("gallery").length())

        shadowOf(photos).clickMenuItem(R.id.ok)
        started(MainActivity::class.java)
    }

    @Test
    fun wrongCodeShowsTheErrorAndKeepsTheCodeStep() {
        val phone = "+375292100002"
        // Touching Drive.server first starts the server before the activity opens any connection.
        Drive.server
        val activity = Drive.launch(RegistrationActivity::class.java)
        Drive.type(activity, R.id.phone, phone)
        Drive.click(activity, R.id.get_code)
        Drive.until("the code step") { activity.findViewById<View>(R.id.code).visibility == View.VISIBLE }
        val right = Drive.server.lastCode(phone)
        // A code that is always wrong: the right code plus one, wrapped at 10000 and padded back
        // to four digits, so 9999 becomes "0000" and 0042 becomes "0043".
        Drive.type(activity, R.id.code, ((right.toInt() + 1) % 10000).toString().padStart(4, '0'))
        Drive.click(activity, R.id.confirm)
        Drive.until("the error") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text == app.getString(R.string.code_wrong) }
        // A wrong code must leave the activity on the code step, not finish it.
        assertFalse(activity.isFinishing)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.code).visibility)
        ShadowDialog.getLatestDialog().dismiss()
        // the code may also come as a "checkcode" push, which fills it in
        Robolectric.setupService(MyFcmListenerService::class.java).onMessageReceived(RemoteMessage(mapOf("action" to "checkcode", "message" to right)))
        Drive.until("the pushed code") { activity.findViewById<TextView>(R.id.code).text.toString() == right }
        Drive.click(activity, R.id.confirm)
        // The activity finishing after the confirm is the sign that the pushed code was accepted.
        Drive.until("the account to load") { activity.isFinishing }
    }

    @Test
    fun profileSectionEditsTheProfileAndAddsAndDeletesGalleryPhotos() {
        val phone = "+375292100003"
        validatedNetwork()
        Drive.readyUser(phone, "Irina")
        val id = Drive.server.userId(phone)
        Drive.drainStarted()
        val main = Drive.launch(MainActivity::class.java)
        // Child 0 of the drawer is the profile row.
        main.findViewById<RecyclerView>(R.id.left_drawer).getChildAt(0).performClick()
        settled("the profile to show")
        val slot = find(GalleryView::class.java, main.findViewById(R.id.gallery_holder))!!
        pickPhoto(main, main.findViewById(R.id.add_to_gallery), "g1.jpg")
        Drive.until("the gallery upload") { !slot.isEmpty }
        val watcher = Peer("+375292100093", "Watcher")
        assertEquals(1, onServer(watcher, id).getJSONArray("gallery").length())

        // Selects the uploaded photo. With a photo selected, the edit_profile button deletes it,
        // as the server check below shows.
        slot.performClick()
        Drive.click(main, R.id.edit_profile)
        Drive.until("the photo to go") { slot.isEmpty }
        assertEquals(0, onServer(watcher, id).getJSONArray("gallery").length())

        // Drains the earlier intents, so that the follow sees the form that the next press of the
        // same button opens.
        Drive.drainStarted()
        Drive.click(main, R.id.edit_profile)
        val form = Drive.follow<EditProfileActivity>()
        settled("the account to load")
        assertEquals("Irina", form.findViewById<TextView>(R.id.edit_name).text.toString())
        Drive.type(form, R.id.edit_name, "Irena")
        Drive.type(form, R.id.city_output, "Brest")
        shadowOf(form).clickMenuItem(R.id.ok)
        // The form closes at once while the save goes on in the background, hence the wait on the
        // server.
        assertTrue(form.isFinishing)
        Drive.until("the new name on the server", 30000) { onServer(watcher, id).optString("name") == "Irena" }
    }

    @Test
    fun pinOnceSetIsAskedAtStartAndAfterTheScreenGoesOff() {
        Drive.readyUser("+375292100004", "Vera")
        Drive.drainStarted()
        val first = Drive.launch(MainActivity::class.java)
        // Child 5 of the drawer is the settings row.
        first.findViewById<RecyclerView>(R.id.left_drawer).getChildAt(5).performClick()
        Drive.until("the settings") { find(SRPassword::class.java, first.window.decorView) != null }
        find(SRPassword::class.java, first.window.decorView)!!.switcher.performClick()
        val set = Drive.launch<CryptoPasswordActivity>(started(CryptoPasswordActivity::class.java))
        Drive.type(set, R.id.pin, "4321")
        Drive.click(set, R.id.ok)
        assertTrue(set.isFinishing)

        // A second MainActivity stands for a new start. Because a PIN is now set, it must ask for
        // it at once.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val ask = Drive.launch<CryptoPasswordActivity>(started(CryptoPasswordActivity::class.java))
        Drive.type(ask, R.id.pin, "1111")
        Drive.click(ask, R.id.ok)
        // A wrong PIN keeps the screen open and shows the pin_wrong toast. The right one then
        // closes it.
        assertFalse(ask.isFinishing)
        assertEquals(app.getString(R.string.pin_wrong), ShadowToast.getTextOfLatestToast())
        Drive.type(ask, R.id.pin, "4321")
        Drive.click(ask, R.id.ok)
        assertTrue(ask.isFinishing)

        Drive.drainStarted()
        // The screen is off when the activity pauses, which must start the PIN screen again.
        shadowOf(app.getSystemService(PowerManager::class.java)).setIsInteractive(false)
        controller.pause()
        started(CryptoPasswordActivity::class.java)
    }

    /** What RegistrationStart does with a social network's profile: saves it (month 1..12), then downloads its avatar. */
    @Test
    fun socialProfileKeepsItsBirthMonthAndEachAvatarDownloadItsOwnFile() {
        val phone = "+375292100005"
        val ph = Drive.register(phone).profileHelper
        // Month 12 goes in, and the server's birthday is read back in seconds. Calendar months
        // count from 0, so 12 must come out as DECEMBER, which is 11.
        Drive.call<BaseResponse>("the social profile") { ph.saveBySocial("Olga", 15, 12, 1990, null, null, 0, it) }
        val peer = Peer("+375292100095", "Watcher")
        val birth = Calendar.getInstance().apply { timeInMillis = onServer(peer, Drive.server.userId(phone)).getLong("birthday") * 1000 }
        assertEquals(listOf(15, Calendar.DECEMBER, 1990), listOf(Calendar.DAY_OF_MONTH, Calendar.MONTH, Calendar.YEAR).map { birth.get(it) })

        // Two images that differ in colour and width (40×30 red, 30×30 blue). The assertion below
        // makes sure their bytes differ, so a download that got the other file would not pass.
        val photos = listOf(Color.RED to 40, Color.BLUE to 30).map { (color, width) ->
            File(app.cacheDir, "social$width.jpg").apply {
                outputStream().use { Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.JPEG, 80, it) }
            }
        }
        assertFalse(photos[0].readBytes().contentEquals(photos[1].readBytes()))
        val urls = photos.map { GroupSteps.upload(peer, "https://uis.api.backend.example/api/v1/comments", it).getString("url") }
        // Downloads both URLs one after the other. The first saved file must still hold the first
        // photo, so the second download did not write over it.
        val saved = urls.map { url -> Drive.call<File>("the avatar download") { ph.downloadImage(url, it) } }
        assertArrayEquals(photos[0].readBytes(), saved[0].readBytes())
    }
}
