package by.zenvelia.uaround.ui.dialog.confirm;

import android.content.Context;

import by.zenvelia.uaround.R;
import by.zenvelia.uaround.interfaces.ConfirmDialogOptionSelected;

/**
 * Offers to pay for a chat encryption password; confirm goes to the listener, which pays.
 */
public class CryptoBuyDialog extends ConfirmDialogPattern {
    public CryptoBuyDialog(Context context, ConfirmDialogOptionSelected listener) {
        super(context, context.getString(R.string.crypto_buy_desc), context.getString(R.string.buy), context.getString(R.string.cancel), listener);
    }
}
