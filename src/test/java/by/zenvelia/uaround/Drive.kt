package by.zenvelia.uaround

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.graphics.Bitmap
import by.zenvelia.uaround.db.beans.toWebImage
import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.entity.eventbus.PushParser
import by.zenvelia.uaround.services.LocationTracker
import by.zenvelia.uaround.services.WssManager
import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.ExceptionWrapper
import by.zenvelia.uaround.task.responses.BaseResponse
import by.zenvelia.uaround.task.responses.UploadResponse
import by.zenvelia.uaround.ui.activity.RegistrationActivity
import by.zenvelia.uaround.utils.SharedPreference
import java.io.File
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/** Test helpers: the replacement server, waiting on the app's threads, following started activities. */
object Drive {
    val server: StubServer get() = StubServer.start()

    /**
     * Each test is a new process: the server's certificate exists before the websocket client reads the trust store,
     * and the singletons that outlive a test's app (the socket and its user, push parser, location tracker, preferences) start over.
     */
    fun newProcess() {
        server
        // a reconnect that the last test left scheduled must not open the socket as that test's user
        WssManager::class.java.getDeclaredField("profileHelper").apply { isAccessible = true }.set(WssManager.getInstance(), null)
        WssManager.getInstance().closeConnection("new process")
        for (cls in listOf(PushParser::class.java, LocationTracker::class.java, SharedPreference::class.java))
            cls.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /** Runs the main looper until cond holds; network calls finish on their own threads meanwhile. */
    fun until(what: String, timeoutMs: Long = 15000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** The next activity that the app started, waited for. */
    fun nextStarted(timeoutMs: Long = 15000): Intent {
        var intent: Intent? = null
        until("an activity to start", timeoutMs) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            intent != null
        }
        return intent!!
    }

    /** The device is on Wi-Fi (Robolectric's default is a mobile network with no subtype). */
    fun wifi() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager::class.java)
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED))
    }

    /** Forgets the activities started so far. */
    fun drainStarted() {
        shadowOf(Looper.getMainLooper()).idle()
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) Unit
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> launch(intent: Intent): T =
            Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

    fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), cls)): T =
            Robolectric.buildActivity(cls, intent).setup().get()

    /** Starts the activity that the app asked for next. */
    fun <T : Activity> follow(timeoutMs: Long = 15000): T = launch(nextStarted(timeoutMs))

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun type(activity: Activity, id: Int, text: String) {
        activity.findViewById<TextView>(id).text = text
    }

    /** The visible texts of a view tree, in order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    /** Registers a phone number through the registration screen; the code is the one the server "texted". */
    fun register(phone: String): RegistrationActivity {
        server
        val activity = launch(RegistrationActivity::class.java)
        type(activity, R.id.phone, phone)
        click(activity, R.id.get_code)
        until("the code step") { activity.findViewById<View>(R.id.code).visibility == View.VISIBLE }
        type(activity, R.id.code, server.lastCode(phone))
        click(activity, R.id.confirm)
        until("the account to load") { activity.isFinishing }
        return activity
    }

    /** Blocks on one of the app's callback-style calls. */
    fun <T> call(what: String, start: (Callback<T>) -> Unit): T {
        var result: T? = null
        var error: ExceptionWrapper? = null
        start(object : Callback<T> {
            override fun onSuccess(t: T) { result = t }
            override fun onError(e: ExceptionWrapper) { error = e }
        })
        until(what) { result != null || error != null }
        error?.let { fail("$what failed: $it") }
        return result!!
    }

    fun jpeg(name: String = "photo.jpg"): File {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it) }
        return file
    }

    /** A registered user whose profile is finished (name, e-mail, avatar), as the profile form leaves it. */
    fun readyUser(phone: String, name: String): ProfileHelper {
        val ph = register(phone).profileHelper
        ph.getProfile().name = name
        ph.getProfile().email = name.lowercase() + "@mail.example"
        call<BaseResponse>("saving the profile") { ph.saveCurrent(it) }
        val avatar = call<UploadResponse>("uploading the avatar") { ph.postPhotoAvatar(null, jpeg(), it) }
        ph.setWebImage(avatar.avatar!!.toWebImage())
        ph.saveCurrentLocal()
        return ph
    }
}
