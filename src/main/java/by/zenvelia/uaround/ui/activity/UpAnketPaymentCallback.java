/*
 * Handles the server reply to the payment started from UpAnketActivity. On success it adds the
 * UP_IN_SEARCH operation value to the stored balance through concatBalance and closes the screen.
 * On either of the two not-enough-coins error codes it shows a dialog offering to buy coins.
 */
package by.zenvelia.uaround.ui.activity;

import android.widget.Toast;

import by.zenvelia.uaround.R;
import by.zenvelia.uaround.interfaces.ConfirmDialogOptionSelected;
import by.zenvelia.uaround.task.Callback;
import by.zenvelia.uaround.task.ExceptionWrapper;
import by.zenvelia.uaround.task.responses.TransactionResponse;
import by.zenvelia.uaround.ui.dialog.confirm.ConfirmDialogPattern;
import by.zenvelia.uaround.utils.Enums;

import org.jetbrains.annotations.NotNull;

class UpAnketPaymentCallback implements Callback<TransactionResponse> {

    /**
     * Kept so the callback can reach the activity's profileHelper, its string resources and its
     * lifecycle methods.
     */
    final UpAnketActivity activity;

    UpAnketPaymentCallback(UpAnketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(@org.jetbrains.annotations.Nullable TransactionResponse data) {
        // If the balance update throws, relogin shows the not-authorized toast and opens the
        // splash screen. finish still runs afterwards, so this screen closes either way.
        try {
            activity.profileHelper.concatBalance(Enums.OPERATION.UP_IN_SEARCH.value);
        } catch (Exception e) {
            activity.relogin();
        }
        activity.finish();
    }

    @Override
    public void onError(@NotNull ExceptionWrapper exception) {
        // Not enough coins: offer to buy more
        if (exception.getCode() == 400 || exception.getCode() == 4200) {
            // Confirming the dialog only shows a short toast and cancelling does nothing. Error
            // codes other than the two checked above show nothing to the user.
            ConfirmDialogPattern dialog = new ConfirmDialogPattern(activity.getContext(), activity.getString(R.string.need_coins_desc),
                    activity.getString(R.string.buy),
                    activity.getString(R.string.cancel),
                    new ConfirmDialogOptionSelected() {
                        @Override
                        public void onConfirm(Object... o) {
                            Toast.makeText(activity, "Buy coins", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
            dialog.show();
        }
    }
}
