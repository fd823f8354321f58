package by.zenvelia.uaround.ui.dialog.confirm;

import android.content.Context;

import by.zenvelia.uaround.R;
import by.zenvelia.uaround.interfaces.ConfirmDialogOptionSelected;

/**
 * Asks whether to unsubscribe from a group; confirm goes to the listener.
 */
public class DialogUnsub extends ConfirmDialogPattern {
    public DialogUnsub(Context context, ConfirmDialogOptionSelected listener) {
        super(context, context.getString(R.string.unsubscribe_q), context.getString(R.string.yes), context.getString(R.string.no), listener);
    }
}
