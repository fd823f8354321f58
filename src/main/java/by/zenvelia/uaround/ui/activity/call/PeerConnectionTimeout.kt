package by.zenvelia.uaround.ui.activity.call

import by.zenvelia.uaround.R

/**
 * The call was answered but the media connection was not made (or was lost) in time.
 */
internal class PeerConnectionTimeout : AbstractCallDrop(R.string.connection_failed)
