package by.zenvelia.uaround.ui.activity.call

import by.zenvelia.uaround.R

/**
 * Nobody answered in time: the call is dropped as by this side.
 */
internal class AnswerTimeout : AbstractCallDrop(R.string.no_answer)
