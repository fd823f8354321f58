/*
 * Command that does nothing, for an event that is recognised but needs no handling.
 */
package by.zenvelia.uaround.ui.activity.call

internal class CommandEmpty : CallActivityCommand() {
    override fun run(callActivity: CallActivity) {
        // NOP
    }
}
