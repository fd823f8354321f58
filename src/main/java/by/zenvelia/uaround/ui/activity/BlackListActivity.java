/*
 * Shows the current user's blocked accounts in a list split into chats and groups, and lets each
 * one be unblocked. Tapping a row opens a confirmation dialog, and confirming asks the view model
 * to unban that user. Two LiveData streams from the view model drive the screen: the banned list
 * fills the adapter, and each unbanned user triggers a toast and removal from the adapter.
 */
package by.zenvelia.uaround.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import by.zenvelia.uaround.R;
import by.zenvelia.uaround.db.beans.RequestType;
import by.zenvelia.uaround.db.beans.User;
import by.zenvelia.uaround.ui.activity.abstr.BaseActivity;
import by.zenvelia.uaround.ui.adapter.BannedUsersAdapter;
import by.zenvelia.uaround.ui.dialog.confirm.UnBlockUserDialog;
import by.zenvelia.uaround.wm.BaseViewModel;
import by.zenvelia.uaround.wm.BlackListViewModel;

import dagger.android.AndroidInjection;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class BlackListActivity extends BaseActivity {

    @Inject
    ViewModelProvider.Factory viewModelFactory;

    BlackListViewModel blackListViewModel;
    private BannedUsersAdapter bannedUsersAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate so viewModelFactory is set before initViewModel can
        // use it.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_ban_list);

        RecyclerView recyclerView = findViewById(R.id.my_groups);
        bannedUsersAdapter = new BannedUsersAdapter(this, (user) ->
                new UnBlockUserDialog(getContext(), (user1, listAction) -> {
                    // The user captured from the row click is unbanned, not the dialog's own user
                    // argument.
                    blackListViewModel.unBan(user);
                }).show());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(bannedUsersAdapter);

        // blackListViewModel is only ever assigned through initViewModel, so it must already exist
        // before these observers are registered.
        blackListViewModel.getUnbanned().observe(this, user -> {
            if (user != null) {
                Toast.makeText(getContext(), getString(R.string.user_unblocked), Toast.LENGTH_LONG).show();
                bannedUsersAdapter.userUnbaned(user);
            }
        });

        blackListViewModel.getBanned().observe(this, list -> {
            if (list != null) {
                // Users with category 1 go under a chats header and all others under a groups
                // header, and a header is added only when its section has members. Example:
                // categories 1, 2, 1 append a chats header, two users, a groups header, then one
                // user.
                List<Object> blockedChats = new ArrayList<>();
                List<Object> blockedGroups = new ArrayList<>();

                for (int i = 0; i < list.size(); i++) {
                    User user = list.get(i);
                    // category 1 marks a blocked chat, anything else a blocked group
                    if (user.getCategory() == 1) {
                        blockedChats.add(user);
                    } else {
                        blockedGroups.add(user);
                    }
                }

                if (!blockedChats.isEmpty()) {
                    bannedUsersAdapter.addItem(getString(R.string.blocked_chats));
                    bannedUsersAdapter.addItems(blockedChats);
                }

                if (!blockedGroups.isEmpty()) {
                    bannedUsersAdapter.addItem(getString(R.string.blocked_groups));
                    bannedUsersAdapter.addItems(blockedGroups);
                }

                // One refresh after all appends instead of one per item.
                bannedUsersAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected BaseViewModel initViewModel() {
        // Creates the view model on first call and returns the same field afterwards.
        return this.blackListViewModel == null ? this.blackListViewModel = getViewModel() : this.blackListViewModel;
    }

    @Override
    protected boolean canShowProgress(@Nullable RequestType requestType) {
        // Progress is shown only for USERS requests; null and every other type give false.
        if (requestType == null) {
            return false;
        }
        return requestType == RequestType.USERS;
    }

    private BlackListViewModel getViewModel() {
        blackListViewModel = ViewModelProviders.of(this, viewModelFactory).get(BlackListViewModel.class);
        return blackListViewModel;
    }

    /**
     * Launches this screen from any context.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, BlackListActivity.class));
    }
}
