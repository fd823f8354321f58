/*
 * Shows one chat message in a transparent dialog-style activity and lets the user send a quick
 * reply, open the full chat, or close. startActivity puts the message into the intent, onCreate
 * wires the buttons and calls init, and init renders the message through createMessageView.
 * Sending a reply stores it through DBHelper, pushes the stored message through WssManager, and
 * then closes. Every tap on the rendered message goes through startChat, which opens ChatActivity
 * or falls back to onProfileCreated, then closes.
 */
package by.zenvelia.uaround.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import by.zenvelia.uaround.R
import by.zenvelia.uaround.db.DBHelper
import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.entity.MessageUAround
import by.zenvelia.uaround.flawor.onProfileCreated
import by.zenvelia.uaround.interfaces.RecyclerViewMessageClick
import by.zenvelia.uaround.services.WssManager
import by.zenvelia.uaround.ui.activity.abstr.AndroidMarshPermissionActivity
import by.zenvelia.uaround.ui.adapter.chat.AbstractChatHolder
import by.zenvelia.uaround.ui.adapter.chat.ChatMessageAdapter
import by.zenvelia.uaround.ui.adapter.chat.HolderChatContact
import by.zenvelia.uaround.ui.adapter.chat.HolderChatCoordinate
import by.zenvelia.uaround.ui.adapter.chat.HolderChatFileContent
import by.zenvelia.uaround.ui.adapter.chat.HolderChatImageNewContent
import by.zenvelia.uaround.ui.adapter.chat.HolderChatImageSticker
import by.zenvelia.uaround.ui.adapter.chat.HolderChatRefferalContent
import by.zenvelia.uaround.ui.adapter.chat.HolderChatText
import by.zenvelia.uaround.ui.adapter.chat.HolderChatVideoContent
import by.zenvelia.uaround.utils.Constants
import by.zenvelia.uaround.utils.fromDPToPX

import dagger.android.AndroidInjection

import javax.inject.Inject

class MessageDialogActivity : AndroidMarshPermissionActivity(), View.OnClickListener, RecyclerViewMessageClick {

    /**
     * Filled by AndroidInjection.inject at the start of onCreate; it is used by the holders, by
     * sending and by startChat, so nothing may touch it earlier.
     */
    @Inject
    lateinit var profileHelper: ProfileHelper

    /**
     * Copied from the message in init and passed to saveMessage, so a reply goes to the same
     * object the shown message belongs to.
     */
    private var objectID: String? = null
    private lateinit var messageUAround: MessageUAround
    private lateinit var editTextMessage: EditText
    private lateinit var messageHolder: LinearLayout

    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK lets this be called from a Context that is not an Activity; the
         * message travels as a Serializable extra under the key that init reads back.
         */
        fun startActivity(ctx: Context, message: MessageUAround) {
            val intent = Intent(ctx, MessageDialogActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("message", message)
            intent.putExtra("type", true)
            ctx.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so profileHelper is set before any lifecycle work
        // uses it.
        AndroidInjection.inject(this)

        super.onCreate(savedInstanceState)
        window.setBackgroundDrawableResource(android.R.color.transparent)
        title = ""
        // A failure in inflating, finding views or init, such as a missing "message" extra that
        // breaks the cast, closes the activity instead of showing a half-built dialog.
        try {
            setContentView(R.layout.activity_message_dialog)
            messageHolder = findViewById(R.id.message)
            findViewById<View>(R.id.send_message).setOnClickListener(this)
            editTextMessage = findViewById(R.id.message_body)
            findViewById<View>(R.id.back).setOnClickListener(this)
            findViewById<LinearLayout>(R.id.open).setOnClickListener(this)
            init(intent)
        } catch (e: Exception) {
            finish()
        }
    }

    private fun init(intent: Intent) {
        messageUAround = intent.getSerializableExtra("message") as MessageUAround
        objectID = messageUAround.objectID
        findViewById<TextView>(R.id.name).text = messageUAround.name
        // Clears the previously shown message so that a repeated init, as from onNewIntent, leaves
        // exactly one message view.
        messageHolder.removeAllViewsInLayout()
        messageHolder.addView(createMessageView())
    }


    /**
     * A new intent delivered to this instance re-runs init, so the newer message replaces the one
     * on screen.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        init(intent)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.back -> finish()
            R.id.open -> startChat()
            R.id.send_message -> {
                // Nothing to send if only non-meaningful characters were typed
                if (editTextMessage.text.toString().replace(Constants.NON_CHAR.toRegex(), Constants.EMPTY).isEmpty()) {
                    return
                }
                // saveMessage stores the typed text and returns the message that is then pushed
                // over WssManager; any exception from either step is swallowed.
                try {
                    WssManager.sendChatMessage(DBHelper.getInstance(profileHelper.getCurrentProfileId())
                        .saveMessage(objectID, this.editTextMessage.text.toString(),
                            MessageUAround.CONTENT.MESSAGE, profileHelper))
                } catch (e: Exception) {
                }

                // The dialog closes after a send attempt whether or not the save or the push
                // succeeded.
                finish()
            }
            else -> {
            }
        }
    }

    /**
     * The adapter's view type is reduced modulo 10 to pick a holder: a type of 13 gives 3 and
     * HolderChatContact. Any remainder outside 1 to 7, including 0 or a negative result, falls
     * through to HolderChatFileContent. Each holder is inflated against messageHolder without
     * being attached, and it receives this activity as its click listener.
     */
    fun createMessageView(): View {
        val holder: AbstractChatHolder =
        when (ChatMessageAdapter.getItemViewType(messageUAround) % 10) {
            1 -> HolderChatText(
                LayoutInflater.from(getContext())
                    .inflate(
                        R.layout.item_message_activity_text,
                        messageHolder,
                        false
                    ), this, profileHelper
            )
            2 -> HolderChatImageNewContent(
                LayoutInflater.from(getContext())
                    .inflate(
                        R.layout.item_message_activity_image_new,
                        messageHolder,
                        false
                    ), this, profileHelper
            )
            3 -> HolderChatContact(
                LayoutInflater.from(getContext())
                    .inflate(
                        R.layout.item_message_activity_contact,
                        messageHolder,
                        false
                    ), this, profileHelper
            )
            // Coordinates reuse the image layout but are bound by their own holder class.
            4 -> HolderChatCoordinate(
                LayoutInflater.from(getContext())
                    .inflate(
                        R.layout.item_message_activity_image_new,
                        messageHolder,
                        false
                    ), this, profileHelper
            )
            5 -> HolderChatVideoContent(
                LayoutInflater.from(getContext())
                    .inflate(
                        R.layout.item_message_activity_video,
                        messageHolder,
                        false
                    ), this, profileHelper
            )
            6 -> HolderChatRefferalContent(
                LayoutInflater.from(getContext())
                    .inflate(
                        R.layout.item_message_activity_refferal,
                        messageHolder,
                        false
                    ), this, profileHelper
            )
                .also {
                    // The accept and decline buttons are hidden in this preview, so any action on
                    // the message has to go through startChat.
                    it.accept.visibility = View.GONE
                    it.decline.visibility = View.GONE
                }
            7 -> HolderChatImageSticker(
                LayoutInflater.from(getContext())
                    .inflate(
                        R.layout.item_message_activity_sticker,
                        messageHolder,
                        false
                    ), this, profileHelper
            )
            else -> {
                HolderChatFileContent(
                    LayoutInflater.from(getContext())
                        .inflate(
                            R.layout.item_message_activity_file,
                            messageHolder,
                            false
                        ), this, profileHelper
                )
            }
        }

        holder.bindChatMessage(messageUAround, true)
        val view = holder.itemView
        // Every preview gets the same fixed width, converted from a dimension resource to pixels.
        view.layoutParams.width = fromDPToPX(R.dimen.activity_dialog_chat_message_content_W)


        // Image, coordinate, video and referral previews get a fixed height. Stickers reuse the
        // width dimension as their height, so they come out square. Text, contact and file
        // previews keep the height from their layout.
        if (holder is HolderChatImageNewContent ||
            holder is HolderChatCoordinate || holder is HolderChatVideoContent ||
            holder is HolderChatRefferalContent) {
            view.layoutParams.height = fromDPToPX(R.dimen.activity_dialog_chat_message_content_H)
        } else if (holder is HolderChatImageSticker) {
            view.layoutParams.height = fromDPToPX(R.dimen.activity_dialog_chat_message_content_W)
        }

        return view
    }

    /**
     * A user who is not ready, or any exception raised while building the chat intent, leads to
     * onProfileCreated instead of ChatActivity. The dialog closes on every path.
     */
    private fun startChat() {
        try {
            if (profileHelper.userReady()) {
                startActivity(ChatActivity.createIntent(this@MessageDialogActivity, messageUAround, profileHelper))
            } else {
                onProfileCreated()
            }
        } catch (e: Exception) {
            onProfileCreated()
        }

        finish()
    }

    /**
     * Every RecyclerViewMessageClick callback, deleteMessage included, does the same thing here:
     * it opens the full chat.
     */
    override fun onItemClick(messageUAround: MessageUAround?,
                             holder: AbstractChatHolder?) {
        startChat()
    }

    override fun onLongItemClick(messageUAround: MessageUAround?, v: View?) {
        startChat()
    }

    override fun onAvatarClick(messageUAround: MessageUAround?) {
        startChat()
    }

    override fun deleteMessage(messageUAround: MessageUAround?) {
        startChat()
    }
}
