/*
 * Checks the gallery pager both for another user's photos and for the user's own, editable
 * gallery, against the test server. Photos and captions are set up by uploads and REST calls, the
 * pager is started the way a tap on a gallery photo starts it, and results are read both from the
 * pager's caption and from the gallery the server returns afterwards.
 */
package by.zenvelia.uaround

import android.app.Activity
import android.view.View
import android.widget.TextView
import by.zenvelia.uaround.db.beans.toProfile
import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.entity.GalleryItemEntity
import by.zenvelia.uaround.task.responses.UploadResponse
import by.zenvelia.uaround.task.responses.UserResponse
import by.zenvelia.uaround.ui.activity.EditGalleryItemActivity
import by.zenvelia.uaround.ui.activity.GalleryPagerActivity
import by.zenvelia.uaround.view.GalleryPagerView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class GalleryTest {

    /** Opens the pager as a tap on photo pos of the gallery would. */
    private fun openPager(gallery: List<GalleryItemEntity>, pos: Int, mine: Boolean): GalleryPagerActivity {
        Drive.drainStarted()
        // A bare Activity built on the spot is the starting context; the list is copied into an
        // ArrayList and passed with the tapped position and whether the gallery is the user's own.
        GalleryPagerActivity.startActivity(Robolectric.buildActivity(Activity::class.java).setup().get(), ArrayList(gallery), pos, mine)
        return Drive.follow()
    }

    private fun pager(a: GalleryPagerActivity) = a.findViewById<GalleryPagerView>(R.id.gallery_view)

    /**
     * Null while the caption view is hidden, so a wait keeps going until a caption shows.
     */
    private fun caption(a: GalleryPagerActivity): String? =
            a.findViewById<TextView>(R.id.photo_description).takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    /**
     * Fetches the user through the app's callback API and reads the gallery of the first returned
     * user.
     */
    private fun serverGallery(ph: ProfileHelper, id: String) =
            Drive.call<UserResponse>("the user") { ph.getUser(id, it) }.users!!.data!![0].toProfile().gallery

    @Test
    fun usersGalleryOpensAtTheTappedPhotoAndSwipesToTheOthers() {
        val peer = Peer("+375292600101", "Vera")
        for (i in 1..3) {
            val item = GroupSteps.upload(peer, "https://uis.api.backend.example/api/v1/users/gallery", Drive.jpeg("v$i.jpg"))
            // Each uploaded item's ID addresses the caption update, so photo i gets caption i.
            peer.rest("PUT", "https://uis.api.backend.example/api/v1/gallery/" + item.getInt("ID"),
                    JSONObject().put("small_description", "caption $i"))
        }
        val ph = Drive.readyUser("+375292600102", "Ivan")
        val gallery = serverGallery(ph, peer.id)
        assertEquals(3, gallery.size)

        // Position 1 is the second photo, hence caption 2 below.
        val screen = openPager(gallery, 1, false)
        assertEquals(1, pager(screen).viewPager.currentItem)
        Drive.until("the tapped photo's caption") { caption(screen) == "caption 2" }
        pager(screen).viewPager.currentItem = 2
        Drive.until("the next photo") { caption(screen) == "caption 3" }
        pager(screen).viewPager.currentItem = 0
        Drive.until("the first photo") { caption(screen) == "caption 1" }
    }

    @Test
    fun captionEditedAndPhotoDeletedInMyOwnGallery() {
        val ph = Drive.readyUser("+375292600103", "Nina")
        // Uploaded by the app user, so the pager opens with mine set and offers the edit menu.
        val gallery = (1..3).map { i ->
            GalleryItemEntity(Drive.call<UploadResponse>("uploading photo $i") { ph.postPhotoToUserGallery(null, Drive.jpeg("n$i.jpg"), it) })
        }
        val screen = openPager(gallery, 0, true)

        // edit: the dialog's first button opens the caption editor
        shadowOf(screen).clickMenuItem(R.id.edit)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm).performClick()
        val editIntent = Drive.nextStarted()
        val edit = Drive.launch<EditGalleryItemActivity>(editIntent)
        Drive.type(edit, R.id.gallery_item_description, "Sunset")
        shadowOf(edit).clickMenuItem(R.id.ok)
        // The editor's result reaches the pager only through returnResult.
        GroupSteps.returnResult(screen, editIntent, edit)
        Drive.until("the new caption") { caption(screen) == "Sunset" }
        // Checked by ID against the server, not only on screen.
        assertEquals("Sunset", serverGallery(ph, ph.getCurrentProfileId()).first { it.ID == gallery[0].ID }.miniDescription)

        // delete: the dialog's second button deletes the shown photo
        pager(screen).viewPager.currentItem = 1
        shadowOf(screen).clickMenuItem(R.id.edit)
        // The second dialog button deletes the photo at the pager's current item, index 1.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cancel).performClick()
        Drive.until("the photo to leave the pager") { pager(screen).getCount() == 2 }
        // Items 0 and 2 remain, in their order, both in the pager and on the server.
        assertEquals(listOf(gallery[0].ID, gallery[2].ID), pager(screen).photoEntities.map { it.ID })
        assertEquals(listOf(gallery[0].ID, gallery[2].ID), serverGallery(ph, ph.getCurrentProfileId()).map { it.ID })
    }
}
