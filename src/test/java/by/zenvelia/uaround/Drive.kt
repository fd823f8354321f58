package by.zenvelia.uaround

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/** Test helpers: the replacement server, waiting on the app's threads, following started activities. */
object Drive {
    val server: StubServer get() = StubServer.start()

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
}
