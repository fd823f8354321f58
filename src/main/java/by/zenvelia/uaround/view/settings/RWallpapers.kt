/*
 * Settings row labelled with the wallpapers-library string. A click launches
 * WallpapersLibraryActivity through its static startActivity helper, using the view's own context.
 */
package by.zenvelia.uaround.view.settings

import android.content.Context
import android.util.AttributeSet
import android.view.View

import by.zenvelia.uaround.R
import by.zenvelia.uaround.ui.activity.WallpapersLibraryActivity
import by.zenvelia.uaround.view.settings.abstr.RowText

class RWallpapers(context: Context, attrs: AttributeSet?) : RowText(context, attrs) {
    override fun initText(): Int {
        return R.string.wallpapers_library
    }

    override fun onClick(v: View) {
        WallpapersLibraryActivity.startActivity(context)
    }

}
