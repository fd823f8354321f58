/*
 * Robolectric tests for the settings section. Each test prepares a user with Drive.readyUser,
 * starts the app from SplashActivity, opens the drawer row at position 5, and finds setting rows
 * by their view class inside flContent. The tests check four things: that rows start their
 * screens, that switch values hold across a new process and reach the server, that blocking a chat
 * shows in the block list until unblocked, and that logout ends the session. A fifth test checks
 * that public search goes back when the server cannot save it. Server state is read directly over
 * HTTP with OkHttp and the user's bearer token. newProcess runs before and after every test, so
 * each test starts and ends on a process as Drive.newProcess makes it.
 */
package by.zenvelia.uaround

import android.Manifest.permission
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import by.zenvelia.uaround.ui.activity.BlackListActivity
import by.zenvelia.uaround.ui.activity.CryptoPasswordActivity
import by.zenvelia.uaround.ui.activity.MainActivity
import by.zenvelia.uaround.ui.activity.RegistrationActivity
import by.zenvelia.uaround.ui.activity.SettingsAboutActivity
import by.zenvelia.uaround.ui.activity.SettingsSoundActivity
import by.zenvelia.uaround.ui.activity.SplashActivity
import by.zenvelia.uaround.ui.activity.WallpapersLibraryActivity
import by.zenvelia.uaround.ui.fragment.EditProfileFragment
import by.zenvelia.uaround.ui.fragment.SettingsFragment
import by.zenvelia.uaround.utils.SharedPreference
import by.zenvelia.uaround.utils.Wallpapers
import by.zenvelia.uaround.view.settings.RAbout
import by.zenvelia.uaround.view.settings.RBlackList
import by.zenvelia.uaround.view.settings.RLogout
import by.zenvelia.uaround.view.settings.RProfile
import by.zenvelia.uaround.view.settings.RSound
import by.zenvelia.uaround.view.settings.RWallpapers
import by.zenvelia.uaround.view.settings.RWallpapersPhoto
import by.zenvelia.uaround.view.settings.SRAutoLoadMobile
import by.zenvelia.uaround.view.settings.SRNewContact
import by.zenvelia.uaround.view.settings.SRNewMessage
import by.zenvelia.uaround.view.settings.SRPassword
import by.zenvelia.uaround.view.settings.SRPublicSearch
import by.zenvelia.uaround.view.settings.SRPublicViewed
import by.zenvelia.uaround.view.settings.SRSavePhotos
import by.zenvelia.uaround.view.settings.abstr.RowSwitch
import by.zenvelia.uaround.view.settings.abstr.RowText
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * A getter rather than a stored value, so each use reads the Application that Robolectric made
     * for the test being run.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** A new app process: the process-wide socket and settings store start anew (and leave no PIN behind). */
    @Before
    @After
    fun newProcess() {
        Drive.newProcess()
    }

    /** Starts the app as its launcher does. */
    private fun start(): MainActivity {
        Drive.drainStarted()
        Drive.launch(SplashActivity::class.java)
        // follow's type argument comes from the return type, so this expects the activity that
        // splash starts to be a MainActivity.
        return Drive.follow()
    }

    /**
     * RecyclerView only has view holders for rows it has laid out, so the list is scrolled first
     * and polled until the holder exists; only then is the row clicked. The second wait ends once
     * the fragment now in flContent has a view attached to the window, so callers can search that
     * view straight away.
     */
    private fun drawer(main: MainActivity, position: Int) {
        val list = main.findViewById<RecyclerView>(R.id.left_drawer)
        list.scrollToPosition(position)
        Drive.until("drawer row $position") { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        Drive.until("its section") { main.supportFragmentManager.findFragmentById(R.id.flContent)?.view?.isAttachedToWindow == true }
    }

    private fun settings(main: MainActivity): MainActivity {
        // Position 5 is taken to be the settings entry; the assertion below fails the test if
        // another section sits there.
        drawer(main, 5)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.flContent) is SettingsFragment)
        return main
    }

    /**
     * Depth-first search that checks the view itself before its children, in child order, and
     * returns the first match, or null when nothing under the view has that class. If flContent
     * held a LinearLayout with an RProfile and then an RSound, asking for RSound would visit
     * flContent, the LinearLayout and RProfile, then return RSound.
     */
    private fun <T : View> find(view: View, cls: Class<T>): T? = when {
        cls.isInstance(view) -> cls.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), cls) }
        else -> null
    }

    /**
     * The !! turns a row class that the current section lacks into a NullPointerException, failing
     * the test at the lookup.
     */
    private fun <T : View> row(main: Activity, cls: Class<T>) = find(main.findViewById(R.id.flContent), cls)!!

    private fun open(main: Activity, cls: Class<out RowText>) {
        // Clicks the row's R.id.text child rather than the row view itself; a row without that
        // child throws here.
        row(main, cls).findViewById<View>(R.id.text).performClick()
        Drive.until("the row's action") { true }
    }

    /**
     * Clicks R.id.confirm on the dialog shown most recently; if that dialog has no such view,
     * findViewById gives null and the click throws.
     */
    private fun confirmLatestDialog() {
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm).performClick()
        Drive.until("the dialog's action") { true }
    }

    @Test
    fun eachRowOpensItsScreen() {
        Drive.readyUser("+375292301001", "Lena")
        val main = settings(start())
        // Placed after settings is shown and before the first row click, so the nextStarted calls
        // in the loop read the intents from the row clicks, one per click in list order.
        Drive.drainStarted()
        for ((cls, screen) in listOf(RBlackList::class.java to BlackListActivity::class.java, RSound::class.java to SettingsSoundActivity::class.java,
                RWallpapers::class.java to WallpapersLibraryActivity::class.java, RAbout::class.java to SettingsAboutActivity::class.java)) {
            open(main, cls)
            assertEquals(screen.name, Drive.nextStarted().component!!.className)
        }
        Drive.launch(SettingsSoundActivity::class.java)
        // Launched by itself, the sound screen starts the system's app notification settings; that
        // intent has no component, so it is checked by action.
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", Drive.nextStarted().action)
        val library = Drive.launch(WallpapersLibraryActivity::class.java)
        // The library's content view is taken to be a bare RecyclerView; the cast fails if its
        // layout wraps the list.
        val pictures = library.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as RecyclerView
        // Child 1 is clicked next, so at least two pictures must be laid out before going on.
        Drive.until("the bundled wallpapers") { pictures.childCount > 1 }
        pictures.getChildAt(1).performClick()
        // Clicking the second picture must make the second bundled wallpaper (index 1 of
        // getWallpapers) the preferred one and close the library.
        assertEquals(Wallpapers.getWallpapers(app)[1].file, Wallpapers.getPreferredWallpaper().file)
        assertTrue(library.isFinishing)
        val about = Drive.launch(SettingsAboutActivity::class.java)
        assertTrue(Drive.texts(about.window.decorView).any { app.getString(R.string.about_text) in it })

        open(main, RWallpapersPhoto::class.java)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.let { it.performItemClick(null, 1, 1) }
        assertEquals(Intent.ACTION_GET_CONTENT to "image/*", Drive.nextStarted().let { it.action to it.type })

        open(main, RProfile::class.java)
        // The profile row swaps the form into flContent instead of starting an activity, so the
        // test waits for the fragment rather than an intent.
        Drive.until("the profile form") { main.supportFragmentManager.findFragmentById(R.id.flContent) is EditProfileFragment }
    }

    @Test
    fun switchesKeepTheirValuesWhenTheAppStartsAgainAndPublicSearchReachesTheServer() {
        // me is a profile id; searchable() holds when that id appears anywhere in the raw body of
        // the peer's name search. The first assertion therefore checks that public search starts
        // on at the server.
        val me = Drive.readyUser("+375292301011", "Mira").getCurrentProfileId()
        val peer = Peer("+375292301012", "Zoya")
        fun searchable() = me in peer.rest("GET", "https://uds.api.backend.example/api/v1/users/search?name=Mira").toString()
        assertTrue(searchable())
        shadowOf(app).grantPermissions(permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE)
        // Order matters: before[2] is mobile auto-loading, before[3] saving photos and before[4]
        // public search.
        val switches = listOf(SRNewMessage::class.java, SRNewContact::class.java, SRAutoLoadMobile::class.java, SRSavePhotos::class.java,
                SRPublicSearch::class.java, SRPublicViewed::class.java)
        var main = settings(start())
        fun values(): List<Boolean> = switches.map { row(main, it).switcher.isChecked }
        val before = values()
        assertEquals(true, before[4]) // as the server has it
        // Each switch is clicked exactly once, so every value should flip.
        switches.forEach { row(main, it).switcher.performClick() }
        Drive.until("public search off at the server") { !searchable() }
        // Turning the PIN switch on opens CryptoPasswordActivity, where 2468 is typed and
        // confirmed before the app is closed.
        row(main, SRPassword::class.java).switcher.performClick()
        val pin = Drive.follow<CryptoPasswordActivity>()
        Drive.type(pin, R.id.pin, "2468")
        Drive.click(pin, R.id.ok)
        main.finish()

        newProcess()
        main = start()
        assertEquals(CryptoPasswordActivity::class.java.name, Drive.nextStarted().component!!.className) // the PIN guards the app now
        settings(main)
        // Each switch must come back inverted after the new process: if before were [true, true,
        // false, true, true, false], values() must give [false, false, true, false, false, true].
        assertEquals(before.map { !it }, values())
        assertTrue(row(main, SRPassword::class.java).switcher.isChecked)
        // the save-photos switch keeps its own value, apart from mobile auto-loading
        row(main, SRSavePhotos::class.java).switcher.performClick()
        // Save photos has now been clicked twice, so isAutoLoadWifi is back to before[3], while
        // isAutoLoadMobile keeps the flipped !before[2] from the first round.
        assertEquals(before[3] to !before[2], SharedPreference.getInstance().isAutoLoadWifi to SharedPreference.getInstance().isAutoLoadMobile)
    }

    @Test
    fun userBlockedFromAChatShowsInTheBlockListUntilUnblocked() {
        // The peer connects and sends a message before the app starts, so Nina's chat list holds
        // exactly one chat, Gleb's.
        val peer = Peer("+375292301021", "Gleb").connect()
        val me = Drive.readyUser("+375292301022", "Nina")
        peer.sendText(me.getCurrentProfileId(), "Hi Nina")
        val main = start()
        drawer(main, 1)
        val chats = main.findViewById<RecyclerView>(R.id.my_groups)
        Drive.until("Gleb's chat") { chats.childCount == 1 }
        chats.getChildAt(0).performLongClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // The popup is not tapped on screen: its listener is called directly with the item whose
        // id is 2.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(2)) // block
        confirmLatestDialog()
        // The block counts as done once the latest toast shows the user_blocked text.
        Drive.until("the block") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.user_blocked) }

        settings(main)
        Drive.drainStarted()
        open(main, RBlackList::class.java)
        val blocked = Drive.follow<BlackListActivity>()
        val list = blocked.findViewById<RecyclerView>(R.id.my_groups)
        // The block list shows a blocked_chats header row before the names, so Gleb's row is child
        // 1.
        Drive.until("the block list") { Drive.texts(list) == listOf(app.getString(R.string.blocked_chats), "Gleb") }
        list.getChildAt(1).performClick()
        confirmLatestDialog()
        // The header goes too, so an empty block list has no rows at all.
        Drive.until("the unblock") { list.childCount == 0 }
        assertEquals(app.getString(R.string.user_unblocked), ShadowToast.getTextOfLatestToast())
        // The peer's id must also be absent from the raw blacklist body that the server returns
        // for Nina's token.
        assertTrue(peer.id !in banList(me.getSessionToken()))
    }

    /**
     * Plain GET with the bearer token that returns the raw body as text; a response without a body
     * throws at the !!.
     */
    private fun banList(token: String) = OkHttpClient().newCall(Request.Builder().url("https://uds.api.backend.example/api/v1/acl/blacklist/1")
            .header("Authorization", "Bearer $token").build()).execute().body()!!.string()

    @Test
    fun logoutEndsTheServerSessionAndGoesBackToRegistration() {
        val token = Drive.readyUser("+375292301031", "Tanya").getSessionToken()
        // Gives the HTTP status of a session check for the token: 200 while it is valid, 401 once
        // logout has ended it.
        val checkauth = { OkHttpClient().newCall(Request.Builder().url("https://uds.api.backend.example/api/v1/auth/checkauth")
                .header("Authorization", "Bearer $token").build()).execute().code() }
        assertEquals(200, checkauth())
        val main = settings(start())
        Drive.drainStarted()
        open(main, RLogout::class.java)
        confirmLatestDialog()
        // After confirmation the app goes back through SplashActivity, which must start
        // registration, while main is finishing.
        Drive.follow<SplashActivity>()
        assertEquals(RegistrationActivity::class.java.name, Drive.nextStarted().component!!.className)
        assertTrue(main.isFinishing)
        assertEquals(401, checkauth())
    }

    @Test
    fun publicSearchSwitchGoesBackWhenTheServerDoesNotSaveIt() {
        val token = Drive.readyUser("+375292301041", "Alla").getSessionToken()
        val main = settings(start())
        val switch = row(main, SRPublicSearch::class.java).switcher
        assertTrue(switch.isChecked)
        // the session has ended on the server (signed out elsewhere): the change cannot be saved
        OkHttpClient().newCall(Request.Builder().url("https://uas.api.backend.example/logout").header("Authorization", "Bearer $token")
                .post(okhttp3.RequestBody.create(null, ByteArray(0))).build()).execute().close()
        switch.performClick()
        // The click turns the switch off at once; the test passes only when the failed save turns
        // it back on.
        Drive.until("the switch to go back") { switch.isChecked }
    }
}
