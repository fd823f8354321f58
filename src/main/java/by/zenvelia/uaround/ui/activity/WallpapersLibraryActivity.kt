/*
 * Shows the wallpapers from Wallpapers.getWallpapers in a three-column grid built in code. Each
 * cell is an ImageView that Glide loads from the wallpaper's asset URI. Tapping a cell stores that
 * file as the preferred wallpaper through Wallpapers and closes the screen.
 */
package by.zenvelia.uaround.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import by.zenvelia.uaround.R
import by.zenvelia.uaround.ui.activity.abstr.BaseActivity
import by.zenvelia.uaround.utils.UriHelper
import by.zenvelia.uaround.utils.Wallpapers

import com.bumptech.glide.Glide

import dagger.android.AndroidInjection

/**
 * The bundled chat wallpapers; a tap makes one the chats' wallpaper.
 */
class WallpapersLibraryActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        // No toolbar in this screen: the window's action bar shows the title.
        setTheme(R.style.AppTheme_ActionBar)
        super.onCreate(savedInstanceState)
        setTitle(R.string.wallpapers_library)
        val wallpapers = Wallpapers.getWallpapers(this)
        // Each cell is one column's share of the screen width. On a 1080 px wide screen, 1080 / 3
        // = 360 px.
        val cell = resources.displayMetrics.widthPixels / COLUMNS
        val list = RecyclerView(this)
        list.layoutManager = GridLayoutManager(this, COLUMNS)
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val image = ImageView(parent.context)
                // Cells keep a 9:16 portrait shape. A 360 px wide cell is 360 * 16 / 9 = 640 px
                // tall, and the integer division drops any remainder.
                image.layoutParams = ViewGroup.LayoutParams(cell, cell * 16 / 9)
                image.scaleType = ImageView.ScaleType.CENTER_CROP
                return object : RecyclerView.ViewHolder(image) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val image = holder.itemView as ImageView
                val file = wallpapers[position].file
                Glide.with(image).load(UriHelper.getAssetUri(this@WallpapersLibraryActivity, file)).into(image)
                // The listener is set again on every bind, so a recycled view always selects the
                // file for its current position.
                image.setOnClickListener {
                    Wallpapers.setPreferredWallpaper(file)
                    finish()
                }
            }

            override fun getItemCount() = wallpapers.size
        }
        setContentView(list)
    }

    companion object {
        private const val COLUMNS = 3

        fun startActivity(context: Context) = context.startActivity(Intent(context, WallpapersLibraryActivity::class.java))
    }
}
