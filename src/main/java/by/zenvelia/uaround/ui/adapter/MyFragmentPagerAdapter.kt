/*
 * Builds each page as a fresh PageFragment whose arguments carry three values: the photo URL,
 * whether the gallery is in zoom mode, and the gallery's placeholder resource. The fragment reads
 * nothing but these arguments, so a page recreated from saved state shows the same thing. The page
 * count and the photos are read from the gallery on every call, and the gallery itself switches
 * modes when a page is tapped.
 */
package by.zenvelia.uaround.ui.adapter

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter

import by.zenvelia.uaround.utils.Enums.USER_GALLERY_VIEW_MODE
import by.zenvelia.uaround.view.GalleryPagerView
import by.zenvelia.uaround.view.zoomableImageView.PhotoView

import com.bumptech.glide.Glide

/**
 * One page per photo of a GalleryPagerView. ORDINAL pages show the photo cropped, ZOOMABLE pages
 * show it whole with pinch zoom; a tap on a page switches the mode. Every page is rebuilt on
 * notifyDataSetChanged, so mode changes and removed photos show at once.
 */
class MyFragmentPagerAdapter(fm: FragmentManager, private val gallery: GalleryPagerView) : FragmentStatePagerAdapter(fm) {

    override fun getCount(): Int = gallery.getCount()

    override fun getItem(position: Int): Fragment {
        val image = gallery.photoEntities[position].image
        val page = PageFragment()
        page.arguments = Bundle().apply {
            // A missing or empty image is stored as null, so the page loads the empty resource
            // instead.
            putString(URL, if (image == null || image.isEmpty) null else image.getUrl())
            putBoolean(ZOOM, gallery.currentMode == USER_GALLERY_VIEW_MODE.ZOOMABLE)
            putInt(EMPTY, gallery.emptyImageRes)
        }
        return page
    }

    /**
     * POSITION_NONE marks every existing page as stale, which is what makes notifyDataSetChanged
     * rebuild them all.
     */
    override fun getItemPosition(obj: Any): Int = PagerAdapter.POSITION_NONE

    class PageFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val args = requireArguments()
            val zoomable = args.getBoolean(ZOOM)
            // PhotoView gives the zoomable page pinch zoom; the ordinal page is a plain ImageView.
            val view = if (zoomable) PhotoView(inflater.context) else ImageView(inflater.context)
            if (zoomable) view.setBackgroundColor(Color.BLACK) else view.scaleType = ImageView.ScaleType.CENTER_CROP
            view.setOnClickListener { v ->
                generateSequence(v.parent) { it.parent }.filterIsInstance<GalleryPagerView>().firstOrNull()?.switchMode()
            }
            val empty = args.getInt(EMPTY)
            // With no URL, the resource id itself is loaded.
            var request = Glide.with(this).load(args.getString(URL) ?: empty)
            // A gallery without an empty image (0) gets no placeholder or error drawable.
            if (empty != 0) request = request.placeholder(empty).error(empty)
            request.into(view)
            return view
        }
    }

    private companion object {
        /**
         * Argument keys, used only inside this file.
         */
        const val URL = "url"
        const val ZOOM = "zoom"
        const val EMPTY = "empty"
    }
}
