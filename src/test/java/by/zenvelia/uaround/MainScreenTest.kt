/*
 * Drives the main screen through Robolectric against the replacement server that Drive and Peer
 * talk to. Each test first signs a user in through Drive.readyUser, then launches MainActivity
 * through main(), and then works its drawer, dialogs and screens. The tests check four things:
 * which fragment or activity each drawer row opens, the startup prompts for notifications and
 * automatic time, the push to the store when the version is too old, and the nearby-users list
 * together with the like and complaint flows.
 */
package by.zenvelia.uaround

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import by.zenvelia.uaround.ui.activity.ComplainDialogActivity
import by.zenvelia.uaround.ui.activity.MainActivity
import by.zenvelia.uaround.ui.activity.PhotoToTopActivity
import by.zenvelia.uaround.ui.activity.ProfileActivity
import by.zenvelia.uaround.ui.activity.UpAnketActivity
import by.zenvelia.uaround.ui.activity.UpGroupActivity
import by.zenvelia.uaround.ui.fragment.ChatFragment
import by.zenvelia.uaround.ui.fragment.EditProfileFragment
import by.zenvelia.uaround.ui.fragment.FragmentCoins
import by.zenvelia.uaround.ui.fragment.ReferralFragment
import by.zenvelia.uaround.ui.fragment.RelationshipFragment
import by.zenvelia.uaround.ui.fragment.SettingsFragment
import by.zenvelia.uaround.ui.fragment.WhoNearFragment
import by.zenvelia.uaround.ui.fragment.group.GroupFragment
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * A getter rather than a stored value, so each access reads the application of the test that
     * is running now.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** The app's singletons outlive Robolectric's fresh application per test: start them anew. */
    @Before
    fun freshSingletons() {
        // Runs before every test, so state kept by one test cannot leak into the next.
        Drive.newProcess()
    }

    /**
     * Drains the intents started so far, so that a later Drive.nextStarted or Drive.follow only
     * sees what this launch and the steps after it start.
     */
    private fun main(): MainActivity {
        Drive.drainStarted()
        return Drive.launch(MainActivity::class.java)
    }

    /** Clicks the drawer row that shows this label. */
    private fun clickRow(main: MainActivity, label: String) {
        // The drawer is a RecyclerView, so a row has a view holder only once it has been laid out;
        // each position is scrolled to before its text is read.
        val list = main.findViewById<RecyclerView>(R.id.left_drawer)
        for (i in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(i)
            // Waits until the scrolled row is bound, because findViewHolderForAdapterPosition
            // returns null before that.
            Drive.until("drawer row $i") { list.findViewHolderForAdapterPosition(i) != null }
            val row = list.findViewHolderForAdapterPosition(i)!!.itemView
            if (row.findViewById<TextView>(R.id.text).text.toString() == label) {
                row.performClick()
                // The condition is already true, so Drive.until returns at its first check after
                // the click, before the caller looks for the result.
                Drive.until("the row's action") { true }
                return
            }
        }
        // Reached only when no row's text equals the label, so a renamed string fails with that
        // label in the message.
        fail("no drawer row $label")
    }

    @Test
    fun drawerRowsOpenTheirSections() {
        // The user's name is also the label of the first drawer row, which opens
        // EditProfileFragment.
        Drive.readyUser("+375292200001", "Dora")
        val main = main()
        val sections = listOf("Dora" to EditProfileFragment::class.java, main.getString(R.string.chats) to ChatFragment::class.java,
                main.getString(R.string.familiarity) to RelationshipFragment::class.java, main.getString(R.string.near) to WhoNearFragment::class.java,
                main.getString(R.string.groups) to GroupFragment::class.java, main.getString(R.string.settings) to SettingsFragment::class.java,
                main.getString(R.string.ref_cathegory_name) to ReferralFragment::class.java, main.getString(R.string.coins) to FragmentCoins::class.java)
        // These rows replace the fragment in flContent, so each one is awaited there instead of
        // being looked up as a started intent.
        for ((label, cls) in sections) {
            clickRow(main, label)
            Drive.until("$label to show") { cls.isInstance(main.supportFragmentManager.findFragmentById(R.id.flContent)) }
        }
        val screens = listOf(R.string.up_anketa to UpAnketActivity::class.java, R.string.into_center_famil to PhotoToTopActivity::class.java,
                R.string.up_group to UpGroupActivity::class.java)
        // These three rows start activities instead. Each must be the very next started intent, in
        // this order.
        for ((label, cls) in screens) {
            clickRow(main, main.getString(label))
            assertEquals(cls.name, Drive.nextStarted().component!!.className)
        }
    }

    @Test
    fun mainScreenAsksForNotificationsThenAutomaticTime() {
        Drive.readyUser("+375292200011", "Eva")
        // The same shadow NotificationManager is flipped between launches, and each main() checks
        // the flag again.
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Robolectric keeps auto_time where the code reads it (System); a device redirects it to Global
        Settings.System.putString(app.contentResolver, Settings.Global.AUTO_TIME, "0")
        // Notifications are off and automatic time is off, so the first launch must show only the
        // notification prompt, which means it is asked first.
        notifications.setNotificationsEnabled(false)
        main()
        assertEquals(app.getString(R.string.enable_notifications), dialogMessage())
        notifications.setNotificationsEnabled(true)
        // With notifications now on, the next launch falls through to the automatic-time prompt.
        main()
        assertEquals(app.getString(R.string.enable_auto_time), dialogMessage())
        Settings.System.putString(app.contentResolver, Settings.Global.AUTO_TIME, "1")
        // Clears the latest dialog, so the null below proves the third launch showed no dialog at
        // all, rather than reading a dialog left over from earlier.
        ShadowDialog.reset()
        main()
        assertEquals(null, ShadowDialog.getLatestDialog())
    }

    /**
     * Null when no dialog was shown or when it has no message view.
     */
    private fun dialogMessage() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun outdatedVersionIsSentToTheStore() {
        Drive.readyUser("+375292200021", "Faina")
        // Raises the minimum version code in the remote-config defaults, so the check at startup
        // treats this build as outdated.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>("min_version_code" to 1000))
        try {
            main()
            val store = Drive.nextStarted()
            // The store intent opens the market details page for the app's own package.
            assertEquals("market://details?id=by.zenvelia.uaround", store.dataString)
        } finally {
            // Puts the default back to 0 even when an assertion fails, so other tests are not sent
            // to the store.
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>("min_version_code" to 0))
        }
    }

    @Test
    fun usersNearShowNearestFirstAndTheNearerIsLikedAndReported() {
        val me = Drive.readyUser("+375292200031", "Vera").getCurrentProfileId()
        // Only the near peer opens a websocket, because only that peer must receive the like; the
        // far peer only needs a stored location.
        val near = Peer("+375292200032", "Nina").connect()
        val far = Peer("+375292200033", "Olga")
        // The device is placed at 22.22/22.22 below. This peer is 0.001° of latitude north of it,
        // about 111 m at roughly 111 km per degree.
        near.rest("PUT", "https://uds.api.backend.example/api/v1/location", JSONObject().put("lat", 22.221).put("lng", 22.22))
        // This peer is 0.05° north, about 5.56 km, shown rounded as "5.6 km".
        far.rest("PUT", "https://uds.api.backend.example/api/v1/location", JSONObject().put("lat", 22.27).put("lng", 22.22))
        // Both location permissions and an enabled GPS provider are needed before WhoNearFragment
        // gets the simulated fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val device = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        device.setLocationEnabled(true)
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, true)

        val main = main()
        clickRow(main, main.getString(R.string.near))
        val fragment = main.supportFragmentManager.findFragmentById(R.id.flContent) as WhoNearFragment
        // The fix is given after the fragment is shown, so that the fragment is already listening
        // when it arrives.
        device.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 22.22; longitude = 22.22; time = System.currentTimeMillis() })
        val name = main.findViewById<TextView>(R.id.tv_user_name)
        val distance = main.findViewById<TextView>(R.id.tv_user_distance)
        // shakes before the users arrive only change the hint
        Drive.until("the nearest user after a shake") { fragment.hearShake(); name.text.isNotEmpty() }
        assertEquals("Nina" to "111 m", name.text.toString() to distance.text.toString())
        // Opens the profile of the user now shown, which is the nearer one. The fragment stays
        // alive behind it for the next shake.
        main.findViewById<View>(R.id.avatar).performClick()
        val profile = Drive.follow<ProfileActivity>()
        // A shake moves to the next user by distance, which is the far peer.
        fragment.hearShake()
        assertEquals("Olga" to "5.6 km", name.text.toString() to distance.text.toString())

        assertEquals("Nina", profile.findViewById<TextView>(R.id.name).text.toString())
        Drive.click(profile, R.id.like)
        // the heart popped up and faded out: only the animation's end hides it (GONE; the layout has it INVISIBLE)
        assertEquals(View.GONE, profile.findViewById<View>(R.id.lukas).visibility)
        // The like reaches the near peer as a websocket message frame. The frame's sender must be
        // the app's own profile id.
        val like = near.await("the like") { it.optString("type") == "message" }
        assertEquals(listOf(me, "STICKER", "21"), listOf(like.getString("from"), like.getString("content"), like.getString("body")))

        Drive.click(profile, R.id.toolbar_claim)
        val complain = Drive.follow<ComplainDialogActivity>()
        Drive.type(complain, R.id.claim_body, "spam")
        Drive.click(complain, R.id.btn_send)
        assertEquals("Your complaint is successfully sent", ShadowToast.getTextOfLatestToast())
        // The id whose queue on the server receives complaints.
        val support = "57d4893bedeb80a6c485594723e354943c813e3f5d11baaad06ce7ed6a0a22ab"
        // Polls until a queued message names the reported peer's id and carries the typed reason.
        Drive.until("the complaint at the server") { Drive.server.queued(support).any { it.contains(near.id) && it.contains("spam") } }
        near.close()
    }
}
