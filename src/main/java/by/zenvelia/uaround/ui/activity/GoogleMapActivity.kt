/*
 * Shows a location message as a static map picture, a line of coordinates and a button that opens
 * the point in another app. startActivity puts the message in the intent, and onCreate reads it,
 * turns its body into a BodyCoordinate and builds the layout in code with no XML file. A missing
 * message, or a body that is not a coordinate, closes the screen at once.
 */
package by.zenvelia.uaround.ui.activity

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import by.zenvelia.uaround.R
import by.zenvelia.uaround.entity.MessageUAround
import by.zenvelia.uaround.entity.message.BodyCoordinate
import by.zenvelia.uaround.ui.activity.abstr.BaseActivity

import com.bumptech.glide.Glide

import dagger.android.AndroidInjection

/**
 * The place of a location message. No map is hosted here: it shows the place's coordinates and
 * its static map picture, and hands the point to a maps app on request.
 */
class GoogleMapActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        val message = intent.getSerializableExtra(MESSAGE) as? MessageUAround
        // getDeStatedClone is given the message itself, and only a BodyCoordinate result is used;
        // any other result counts as no place.
        val place = message?.messageBody?.getDeStatedClone(message) as? BodyCoordinate
        if (place == null) {
            finish()
            return
        }
        // The point is "lat,lon", for example "53.9,27.56"; the same string is shown as text and
        // put into the geo link.
        val point = "${place.lat},${place.lon}"
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        root.gravity = Gravity.CENTER_HORIZONTAL
        val map = ImageView(this)
        map.adjustViewBounds = true
        root.addView(map, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        val coordinates = TextView(this)
        coordinates.text = point
        root.addView(coordinates)
        val open = Button(this)
        open.setText(R.string.open_in_maps)
        open.setOnClickListener {
            try {
                // The q parameter repeats the point as the query, which maps apps use to put a
                // marker there instead of only centering the view.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("geo:$point?q=$point")))
            } catch (e: ActivityNotFoundException) {
                // If no installed app handles geo links, startActivity throws, and a toast is
                // shown instead.
                Toast.makeText(this, R.string.no_po_to_open_file, Toast.LENGTH_LONG).show()
            }
        }
        root.addView(open)
        setContentView(root)
        // Loading starts after setContentView, and Glide.with(map) ties the request to the map
        // view's lifecycle.
        Glide.with(map).load(place.url).into(map)
    }

    companion object {
        private const val MESSAGE = "message"

        @JvmStatic
        fun startActivity(context: Context, message: MessageUAround) {
            context.startActivity(Intent(context, GoogleMapActivity::class.java).putExtra(MESSAGE, message))
        }
    }
}
