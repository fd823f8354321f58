package by.zenvelia.uaround.ui.activity.call

import by.zenvelia.uaround.R

/**
 * This side hung up or declined: the base run tells the other side (BYE, or BYE_BUSY before the
 * connection) and closes the screen.
 */
internal class CallDroppedByMe : AbstractCallDrop(R.string.call_ended)
