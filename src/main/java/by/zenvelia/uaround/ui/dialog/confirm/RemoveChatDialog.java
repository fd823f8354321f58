package by.zenvelia.uaround.ui.dialog.confirm;

import android.content.Context;

import by.zenvelia.uaround.R;
import by.zenvelia.uaround.interfaces.ConfirmDialogOptionSelected;

/**
 * Asks whether to remove a chat's history; confirm goes to the listener.
 */
public class RemoveChatDialog extends ConfirmDialogPattern {
    public RemoveChatDialog(Context context, ConfirmDialogOptionSelected listener) {
        super(context, context.getString(R.string.remove_chat_q), context.getString(R.string.delete), context.getString(R.string.cancel), listener);
    }
}
