/*
 * Hosts a paged photo gallery with a row of thin position markers and a view-mode toggle. init
 * must run before photoEntities or pagerAdapter is read. It stores the list, builds the markers,
 * attaches an adapter that receives this view and selects page 0. A page change colors the markers
 * and publishes the current item on pageChangeObservable. A click flips between ORDINAL and
 * ZOOMABLE, refreshes the adapter and reports the mode to the listener and modeChangeObservable.
 * Both are BehaviorSubjects, so late subscribers receive the last page or mode.
 */
package by.zenvelia.uaround.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.annotation.DrawableRes
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager.OnPageChangeListener

import by.zenvelia.uaround.R
import by.zenvelia.uaround.entity.GalleryItemEntity
import by.zenvelia.uaround.entity.WebImage
import by.zenvelia.uaround.interfaces.IGalleryModeListener
import by.zenvelia.uaround.ui.adapter.MyFragmentPagerAdapter
import by.zenvelia.uaround.utils.Enums.USER_GALLERY_VIEW_MODE

import io.reactivex.subjects.BehaviorSubject

class GalleryPagerView(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs), OnPageChangeListener, View.OnClickListener {


    val viewPager: GalleryViewPager
    lateinit var photoEntities: List<GalleryItemEntity>
        private set
    private val linearLayout: LinearLayout
    var currentMode = USER_GALLERY_VIEW_MODE.ORDINAL
        private set

    val modeChangeObservable = BehaviorSubject.create<USER_GALLERY_VIEW_MODE>()

    val pageChangeObservable = BehaviorSubject.create<GalleryItemEntity>()

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * Colors the marker at position white and the others red, then emits that photo. With no
     * markers the loop does nothing, but position must still be a valid index into photoEntities.
     */
    override fun onPageSelected(position: Int) {
        val count = linearLayout.childCount
        for (i in 0 until count) {
            val view = linearLayout.getChildAt(i)
            if (i == position) {
                view.setBackgroundColor(Color.WHITE)
            } else view.setBackgroundColor(Color.RED)
        }
        pageChangeObservable.onNext(photoEntities[position])
    }

    override fun onPageScrollStateChanged(state: Int) {}

    fun getCount(): Int {
        return photoEntities.size
    }

    @DrawableRes
    var emptyImageRes = 0
        private set
    lateinit var pagerAdapter: MyFragmentPagerAdapter
        private set

    fun init(fragmentManager: FragmentManager, photos: List<GalleryItemEntity>, imageRes: Int) {

        photoEntities = photos
        emptyImageRes = imageRes
        // An empty list gets one placeholder item with a blank WebImage, so the pager always has a
        // page. The caller's list is changed in place here and must be mutable.
        if (photoEntities.isEmpty())
            (photoEntities as MutableList<GalleryItemEntity>).add(GalleryItemEntity(WebImage())) //добавить нулевое фото, если ничего нет
        reInitLines()
        pagerAdapter = MyFragmentPagerAdapter(fragmentManager, this)
        viewPager.adapter = pagerAdapter
        viewPager.addOnPageChangeListener(this)
        pagerAdapter.notifyDataSetChanged()
        // setCurrentItem also calls onPageSelected directly, so marker colors and the first page
        // emission happen without relying on the pager's listener.
        setCurrentItem(0)


    }

    fun reInitLines() {
        linearLayout.removeAllViews()

        // Markers are built only for 2 to 20 photos, so a single photo or a larger gallery leaves
        // the row empty. Each marker is 2 px tall with weight 1, so 4 photos give four equal
        // segments, each inset by 10 px on both sides.
        if (photoEntities.count() in 2..20) {
            for (x in 1..photoEntities.size) {
                val line = View(context)
                val params = LinearLayout.LayoutParams(0, 2)
                params.weight = 1.0f

                params.leftMargin = 10
                params.rightMargin = 10

                line.layoutParams = params
                linearLayout.addView(line)
            }

        }
    }

    fun setCurrentItem(pos: Int) {
        viewPager.setCurrentItem(pos)
        onPageSelected(pos)
    }

    var galleryModeListener: IGalleryModeListener? = null

    /**
     * Runs after the property initializers above it, so currentMode is already ORDINAL and this
     * first emission seeds modeChangeObservable.
     */
    init {
        inflate(context, R.layout.view_arrow_pager, this)
        viewPager = findViewById(R.id.pager)
        linearLayout = findViewById(R.id.positions)
        modeChangeObservable.onNext(currentMode)

        setOnClickListener(this)
    }


    /**
     * Unlike setCurrentItem, this does not call onPageSelected itself, so marker colors change
     * only if the pager reports the selection.
     */
    fun setPage(index: Int) {
        viewPager.setCurrentItem(index)
        pageChangeObservable.onNext(photoEntities[index])
    }

    /** Матоды для работы со списками фотографий */

    /**
     * Смена режима просмотра фото
     * @see USER_GALLERY_VIEW_MODE
     */
    fun switchMode() {
        currentMode = when (currentMode) {
            USER_GALLERY_VIEW_MODE.ORDINAL -> USER_GALLERY_VIEW_MODE.ZOOMABLE
            else -> USER_GALLERY_VIEW_MODE.ORDINAL
        }
        // Notifies the adapter so it can supply pages for the new mode. The listener is told
        // before subscribers of modeChangeObservable.
        pagerAdapter.notifyDataSetChanged()
        galleryModeListener?.onGalleryModeChange(currentMode)
        modeChangeObservable.onNext(currentMode)
    }

    override fun onClick(v: View) {
        switchMode()
    }
}
