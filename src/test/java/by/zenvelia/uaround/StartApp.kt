package by.zenvelia.uaround

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import by.zenvelia.uaround.ui.activity.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start command (see README): starts the replacement server, launches the app from
 * SplashActivity in Robolectric and follows each activity that the app starts, printing the
 * visible texts of each screen and saving a picture of it in target/screens. With
 * -Dstart.phone=NUMBER it first registers that number (the code comes from the server) and fills
 * in the profile, then starts the app again as that registered user.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val dir = File("target/screens").apply { mkdirs() }
    private var shown = 0

    @Test
    fun run() {
        println("Replacement server: ${Drive.server}")
        System.getProperty("start.phone")?.takeIf { it.isNotBlank() }?.let {
            Drive.readyUser(it, System.getProperty("start.name", "Alex"))
            Drive.drainStarted()
            println("Registered $it; starting the app again")
        }
        var activity: Activity = Drive.launch(SplashActivity::class.java)
        while (true) {
            show(activity)
            if (shown >= Integer.getInteger("start.screens", 4)) return
            val next = try {
                Drive.nextStarted(Integer.getInteger("start.wait", 8000).toLong())
            } catch (e: AssertionError) {
                println("No further activity started.")
                return
            }
            if (next.component == null) {
                println("The app asks: ${next.action}")
                return
            }
            activity = Drive.launch(next)
        }
    }

    private fun show(activity: Activity) {
        Drive.until("the screen to settle", 3000) { true }
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 720, 1280)
        val picture = File(dir, "%02d-%s.png".format(++shown, activity.javaClass.simpleName))
        val bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        picture.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("=== Screen $shown: ${activity.javaClass.simpleName} (picture: $picture)")
        Drive.texts(root).forEach { println("  $it") }
    }
}
