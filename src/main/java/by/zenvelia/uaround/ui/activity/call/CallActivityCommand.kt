/*
 * Base for every call-state command: callers use runOn, which by default just delegates to the
 * protected run that each subclass implements.
 */
package by.zenvelia.uaround.ui.activity.call

import by.zenvelia.uaround.db.profile.EmptyProfileException

abstract class CallActivityCommand {
    @Throws(EmptyProfileException::class)
    open fun runOn(callActivity: CallActivity) {
        run(callActivity)
    }

    @Throws(EmptyProfileException::class)
    protected abstract fun run(callActivity: CallActivity)
}
