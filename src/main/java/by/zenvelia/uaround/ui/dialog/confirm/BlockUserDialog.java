/*
 * Confirmation dialog for blocking a user. It shows a block icon, a description and block/cancel
 * labels through ConfirmDialogPattern. On confirm it sends a BanRequest for userID through
 * ProfileHelper.insertToBanList and reports the result to onUserBlocked: true on success, false on
 * error. Cancelling only closes the dialog, because the base class dismisses it after either
 * button.
 */
package by.zenvelia.uaround.ui.dialog.confirm;

import android.content.Context;

import by.zenvelia.uaround.R;
import by.zenvelia.uaround.db.profile.ProfileHelper;
import by.zenvelia.uaround.interfaces.ConfirmDialogOptionSelected;
import by.zenvelia.uaround.interfaces.IAction;
import by.zenvelia.uaround.task.Callback;
import by.zenvelia.uaround.task.ExceptionWrapper;
import by.zenvelia.uaround.task.requests.BanRequest;
import by.zenvelia.uaround.task.responses.BaseResponse;

import org.jetbrains.annotations.NotNull;

public class BlockUserDialog extends ConfirmDialogPattern{
    public BlockUserDialog(Context context, ProfileHelper profileHelper, String userID, IAction<Boolean> onUserBlocked) {
        super(context, R.drawable.p_block, context.getString(R.string.block_user_desc), context.getString(R.string.block2),context.getString(R.string.cancel), new ConfirmDialogOptionSelected() {
            @Override
            public void onConfirm(Object... objects) {
                // If insertToBanList throws before any callback runs, the trace is printed and
                // onUserBlocked is never called.
                try {
                    profileHelper.insertToBanList(new BanRequest( 1, userID), new Callback<BaseResponse>() {
                        @Override
                        public void onSuccess(BaseResponse baseResponse) {
                            onUserBlocked.response(true);
                        }

                        @Override
                        public void onError(@NotNull ExceptionWrapper exceptionWrapper) {
                            onUserBlocked.response(false);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

}
