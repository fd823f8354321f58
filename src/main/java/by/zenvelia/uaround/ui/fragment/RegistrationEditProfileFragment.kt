package by.zenvelia.uaround.ui.fragment

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem

import by.zenvelia.uaround.R

/**
 * Photo step of registration (hosted by ActivityEditPhotos): the profile editor plus a menu
 * action that finishes registration and opens the main screen.
 */
class RegistrationEditProfileFragment : EditProfileFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.activity_search_setup_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onProfileSaved()
        return true
    }
}
