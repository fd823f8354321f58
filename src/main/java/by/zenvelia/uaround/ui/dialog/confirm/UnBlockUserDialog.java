/*
 * Shows the unblock question with yes and no buttons and translates the generic callback of
 * ConfirmDialogPattern into the OnUnblock interface that callers implement.
 */
package by.zenvelia.uaround.ui.dialog.confirm;

import android.content.Context;

import by.zenvelia.uaround.R;
import by.zenvelia.uaround.db.beans.User;
import by.zenvelia.uaround.interfaces.ConfirmDialogOptionSelected;

/**
 * Asks whether to unblock a user; only confirm reaches the listener.
 */
public class UnBlockUserDialog extends ConfirmDialogPattern {

    public interface OnUnblock {
        void onUnblock(User user, boolean unblock);
    }

    public UnBlockUserDialog(Context context, OnUnblock listener) {
        super(context, context.getString(R.string.unblock_user_q), context.getString(R.string.yes), context.getString(R.string.no), new ConfirmDialogOptionSelected() {
            @Override
            public void onConfirm(Object... o) {
                // No user is passed from here and the flag is fixed to true.
                listener.onUnblock(null, true);
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
