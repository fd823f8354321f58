/*
 * Loading is tied to show(). Showing the dialog requests the user with the given id through the
 * profile helper, and either callback dismisses the dialog before anything else. The dialog cannot
 * be cancelled, so it stays up until the request answers. From a successful response, only the
 * first user is passed on.
 */
package by.zenvelia.uaround.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import by.zenvelia.uaround.R;
import by.zenvelia.uaround.db.beans.User;
import by.zenvelia.uaround.db.profile.ProfileHelper;
import by.zenvelia.uaround.interfaces.IAction;
import by.zenvelia.uaround.task.Callback;
import by.zenvelia.uaround.task.ExceptionWrapper;
import by.zenvelia.uaround.task.responses.UserResponse;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Progress dialog shown while a user is loaded (ph.getUser); the loaded user then goes to the
 * action. A failed load or an unknown id shows an error toast.
 */
public class MyDelayedAction extends ProgressDialog {
    private final ProfileHelper profileHelper;
    private final String profileId;
    private final IAction<User> action;

    public MyDelayedAction(Context context, ProfileHelper profileHelper, String profileId, IAction<User> action) {
        super(context);
        this.profileHelper = profileHelper;
        this.profileId = profileId;
        this.action = action;
        setMessage(context.getString(R.string.wait));
        // Back presses and outside touches cannot close the dialog while the user loads.
        setCancelable(false);
    }

    @Override
    public void show() {
        super.show();
        // Each call to show sends a new request.
        profileHelper.getUser(profileId, new Callback<UserResponse>() {
            @Override
            public void onSuccess(UserResponse result) {
                dismiss();
                // A missing users wrapper, null data or an empty list all end in the error toast,
                // like a failed request.
                List<User> users = result.getUsers() == null ? null : result.getUsers().getData();
                if (users != null && !users.isEmpty()) {
                    action.response(users.get(0));
                } else {
                    Toast.makeText(getContext(), R.string.error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(@NotNull ExceptionWrapper throwable) {
                dismiss();
                Toast.makeText(getContext(), R.string.error, Toast.LENGTH_LONG).show();
            }
        });
    }
}
