/*
 * Shows a swipeable pager of gallery items passed in the launching intent, and animates between a
 * layout with a caption and one without as the pager's mode or page changes. onCreate reads the
 * item list, the start position and the ownership flag. onCreateOptionsMenu then subscribes to the
 * combined mode and page streams, and the last handled state is kept so that repeats are dropped.
 * The menu opens a dialog whose confirm path launches the edit screen and whose cancel path
 * deletes the current item through ProfileHelper, updating both the cached group and the pager.
 * handleGroupGalleryItemChange copies an edited caption back into the pager and the cached group.
 */
package by.zenvelia.uaround.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import by.zenvelia.uaround.R
import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.entity.GalleryItemEntity
import by.zenvelia.uaround.interfaces.ConfirmDialogOptionSelected
import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.ExceptionWrapper
import by.zenvelia.uaround.task.responses.BaseResponse
import by.zenvelia.uaround.ui.activity.abstr.BaseActivity
import by.zenvelia.uaround.ui.dialog.confirm.DeleteGalleryItemDialog
import by.zenvelia.uaround.utils.Enums
import by.zenvelia.uaround.utils.animateLayout
import by.zenvelia.uaround.view.GalleryPagerView

import dagger.android.AndroidInjection

import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Observables

import javax.inject.Inject

class GalleryPagerActivity : BaseActivity() {


    /**
     * Holds the last state that passed the filter. handleGroupGalleryItemChange clears it so that
     * the same page can be handled again.
     */
    private var lastGalleryState: GalleryStateContainer? = null

    private var galleryStateSubscription: Disposable? = null

    /**
     * Set from the intent in onCreate. It gates both the menu inflation and the update of the
     * cached group after an edit.
     */
    private var isMine = false

    private lateinit var mGalleryPagerView: GalleryPagerView

    @Inject
    lateinit var profileHelper: ProfileHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so profileHelper is set before the base class code
        // runs.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_pager)

        val photoEntities = intent?.getParcelableArrayListExtra<GalleryItemEntity>(PHOTO_ENTITIES_EXTRA)
        mGalleryPagerView = findViewById(R.id.gallery_view)
        // Without the entity list extra, the pager is never initialized and neither the position
        // nor the ownership flag is read, so isMine stays false.
        if (photoEntities != null) {
            mGalleryPagerView.init(
                    supportFragmentManager,
                    photoEntities,
                    R.drawable.attachment_dialog_background
            )
            // The position falls back to 0 when the extra is absent.
            val selectedPhotoPos = intent.getIntExtra(PHOTO_POS_EXTRA, 0)
            isMine = intent.getBooleanExtra(TAG_USER_HIS_OWN, false)
            mGalleryPagerView.setPage(selectedPhotoPos)
        }
    }

    /**
     * The delete and edit menu appears only for the user's own gallery. Each call of this method
     * replaces the layout subscription; onDestroy disposes the last one.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        if (isMine) {
            menuInflater.inflate(R.menu.activity_photo_pager_menu, menu)
        }

        val rootView = findViewById<ConstraintLayout>(
                R.id.root_view)
        val textView = findViewById<TextView>(
                R.id.photo_description)



        // Disposing the previous subscription keeps repeated menu creation from stacking several
        // handlers on the same streams.
        galleryStateSubscription?.dispose()
        // combineLatest emits only after both streams have emitted once. After that it emits on
        // each change of either stream, pairing the latest mode with the latest page item.
        galleryStateSubscription = Observables.combineLatest(
                mGalleryPagerView.modeChangeObservable,
                mGalleryPagerView.pageChangeObservable
        )
                .map { modeAndItem -> GalleryStateContainer(modeAndItem.first, modeAndItem.second) }
                // Skip states identical to the last one handled
                .filter { state ->
                    if (lastGalleryState?.mode == state.mode && lastGalleryState?.galleryItem == state.galleryItem) {
                        false
                    }else{
                        // Items are compared with ==, so equality follows GalleryItemEntity's
                        // equals. For example, two emissions of ZOOMABLE with the same item A pass
                        // only once, and the second one animates nothing.
                        lastGalleryState = state
                        true
                    }
                }
                .subscribe(
                        { galleryStateContainer ->

                            when (galleryStateContainer.mode) {
                                // Zoomable mode always uses the layout without a description,
                                // whatever the item's caption is.
                                Enums.USER_GALLERY_VIEW_MODE.ZOOMABLE -> {
                                    animateLayout(
                                            rootView,
                                            R.layout.activity_photo_pager_no_desc
                                    )
                                }
                                else -> {

                                    // A null or empty description also selects the layout without
                                    // a description, and the text view keeps whatever text it had
                                    // before.
                                    if (galleryStateContainer.galleryItem.miniDescription.isNullOrEmpty()) {
                                        animateLayout(
                                                rootView,
                                                R.layout.activity_photo_pager_no_desc
                                        )
                                    }else {
                                        animateLayout(
                                                rootView,
                                                R.layout.activity_photo_pager
                                        )
                                        textView.text = galleryStateContainer.galleryItem.miniDescription
                                    }

                                }
                            }
                        },
                        {
                            // An error ends the subscription. The layout then stops following mode
                            // and page changes until the menu is created again.
                            Toast.makeText(context, getString(R.string.error), Toast.LENGTH_LONG).show()
                        }
                )





        // Returning true lets the menu be displayed.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // The dialog opens for whichever menu item is selected. Its confirm callback edits the
        // item on the current page, and its cancel callback deletes it.
        DeleteGalleryItemDialog(context, object : ConfirmDialogOptionSelected {
            override fun onConfirm(vararg obj: Any?) {
                val photoEntity = mGalleryPagerView.photoEntities[mGalleryPagerView
                        .viewPager.currentItem]

                val intent = Intent(this@GalleryPagerActivity, EditGalleryItemActivity::class.java)
                intent.putExtra("gallery item extra", photoEntity)
                // Starts EditGalleryItemActivity with the current page's item under the "gallery
                // item extra" key.
                startActivityForResult(intent, 232)
            }

            override fun onCancel() {
                val currentPhoto = mGalleryPagerView.photoEntities[mGalleryPagerView.viewPager.currentItem]

                // The pager shows the user's own gallery, so the photo goes through the user gallery API.
                profileHelper.deletePhotoFromGallery(currentPhoto.getID(), object : Callback<BaseResponse> {
                    // On success the item is removed from the cached group and from the pager's
                    // list, and both removals match by equals.
                    override fun onSuccess(result: BaseResponse) {
                        val myGroup = profileHelper.getMyGroup()
                        myGroup.gallery.remove(currentPhoto)
                        profileHelper.setMyGroup(myGroup)

                        (mGalleryPagerView.photoEntities as MutableList).remove(currentPhoto)
                        mGalleryPagerView.pagerAdapter.notifyDataSetChanged()

                        // Deleting the last item closes the screen. Otherwise the pager's lines
                        // are rebuilt for the shorter list.
                        if (mGalleryPagerView.photoEntities.isEmpty()) {
                            finish()
                        } else {
                            mGalleryPagerView.reInitLines()
                        }
                    }

                    override fun onError(throwable: ExceptionWrapper) {
                        Toast.makeText(context, getString(R.string.error), Toast.LENGTH_LONG).show()
                    }
                })

            }
        }).show()

        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Disposing here stops the subscriber from touching the views of a destroyed activity.
        galleryStateSubscription?.dispose()
        super.onDestroy()
    }

    /**
     * Receives an edited item. Only its description is copied, and it goes into whichever page is
     * current rather than into the page matched by identity.
     */
    override fun handleGroupGalleryItemChange(photo: GalleryItemEntity) {

        val photoEntities = mGalleryPagerView.photoEntities
        photoEntities[mGalleryPagerView.viewPager.currentItem].miniDescription = photo.miniDescription
        mGalleryPagerView.pagerAdapter.notifyDataSetChanged()
        mGalleryPagerView.pagerAdapter.getItemPosition(photo)
        // The state filter would drop the same page again, so it is reset for the new caption to show.
        lastGalleryState = null
        mGalleryPagerView.setPage(mGalleryPagerView.viewPager.currentItem)

        if (isMine) {
            val myGroup = profileHelper.getMyGroup()
            // The cached group is searched by equals. When the photo is not found, indexOf gives
            // -1 and the cache is left unchanged.
            val pos = myGroup.gallery.indexOf(photo)
            if (pos != -1) {
                myGroup.gallery[pos] = photo
                profileHelper.setMyGroup(myGroup)
            }
        }


    }

    companion object {

        /**
         * These are the intent keys shared by startActivity and onCreate. Only TAG_USER_HIS_OWN is
         * visible outside the class.
         */
        private val PHOTO_ENTITIES_EXTRA = "photo_item"
        private val PHOTO_POS_EXTRA = "current_photo_item"
        val TAG_USER_HIS_OWN = "is_mine_tag"


        /**
         * Packs the list, the start page and the ownership flag under the keys that onCreate
         * reads, then launches the activity from ctx.
         */
        fun startActivity(ctx: Context, entities: ArrayList<GalleryItemEntity>,
                          selectedPos: Int, isMine: Boolean) {
            val intent = Intent(ctx, GalleryPagerActivity::class.java)
            intent.putParcelableArrayListExtra(PHOTO_ENTITIES_EXTRA, entities)
            intent.putExtra(PHOTO_POS_EXTRA, selectedPos)
            intent.putExtra(TAG_USER_HIS_OWN, isMine)
            ctx.startActivity(intent)
        }
    }


}
