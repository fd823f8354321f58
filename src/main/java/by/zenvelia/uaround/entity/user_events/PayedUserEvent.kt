/*
 * Decides at construction whether an event is free or paid. The condition is checked once: true
 * runs predicateSuccess at once, and false shows a confirmation dialog that runs predicateFail
 * only when the user confirms.
 */
package by.zenvelia.uaround.entity.user_events

import android.content.Context

import by.zenvelia.uaround.R
import by.zenvelia.uaround.interfaces.ConfirmDialogOptionSelected
import by.zenvelia.uaround.ui.dialog.confirm.ConfirmDialogPattern

open class PayedUserEvent(val context: Context, val objectID: String, predicateCondition: (() -> Boolean), predicateSuccess: (() -> Unit), val predicateFail: (() -> Unit)) {
    /**
     * This runs inside the constructor, so creating an instance triggers the action or the dialog,
     * and there is nothing left to call afterwards.
     */
    init {
        if (predicateCondition()) {
            predicateSuccess()
        } else {
            onFailure()
        }
    }

    private fun onFailure() {
        val confirm = ConfirmDialogPattern(context,
            context.getString(R.string.paid_operation),
            context.getString(R.string.yes),
            context.getString(R.string.cancel),
            object : ConfirmDialogOptionSelected {
                override fun onConfirm(vararg obj: Any) {
                    predicateFail()
                }

                // Cancelling closes the choice without running either action.
                override fun onCancel() {}
            }
        )
        confirm.show()
    }
}
