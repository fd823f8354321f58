package by.zenvelia.uaround.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import by.zenvelia.uaround.R
import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.utils.Wallpapers
import by.zenvelia.uaround.view.settings.RLogout
import by.zenvelia.uaround.view.settings.SRPublicSearch
import by.zenvelia.uaround.view.settings.SRPublicViewed

import dagger.android.support.AndroidSupportInjection

import javax.inject.Inject

/**
 * The settings section: its layout holds the settings rows (view/settings). The rows that need
 * the profile helper get it before they attach, since they read it on attach. A photo picked by
 * the wallpaper row comes back here.
 */
class SettingsFragment : AbstractBaseFragment() {

    @Inject
    lateinit var profileHelper: ProfileHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidSupportInjection.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_settings, container, false)
        giveHelper(root)
        return root
    }

    /** A photo picked through the wallpaper row becomes the chat wallpaper. */
    override fun handleWallpaper(path: String) {
        Wallpapers.setPreferredWallpaper(path)
    }

    private fun giveHelper(view: View) {
        when (view) {
            is RLogout -> view.setHelper(profileHelper)
            is SRPublicSearch -> view.setHelper(profileHelper)
            is SRPublicViewed -> view.setHelper(profileHelper)
            is ViewGroup -> for (i in 0 until view.childCount) giveHelper(view.getChildAt(i))
        }
    }
}
