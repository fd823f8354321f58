/*
 * Shows the chats of the current profile: a RecyclerView, filled from the database with the ids of
 * users that have messages. ChatAdapter calls back into this fragment when a chat is opened,
 * removed or blocked. Removing and blocking each go through a confirmation dialog and then update
 * the list or the main activity's navigation drawer. A message subscription is opened in onResume
 * and disposed of in onStop; it reloads the list when it subscribes and again on every new
 * message. The options menu offers a contacts screen, which a remote-config flag can hide in
 * dating builds.
 */
package by.zenvelia.uaround.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import by.zenvelia.uaround.BuildConfig;
import by.zenvelia.uaround.R;
import by.zenvelia.uaround.db.DBHelper;
import by.zenvelia.uaround.db.profile.ProfileHelper;
import by.zenvelia.uaround.entity.contacts.UAContact;
import by.zenvelia.uaround.entity.eventbus.MessageEventBusAction;
import by.zenvelia.uaround.interfaces.ConfirmDialogOptionSelected;
import by.zenvelia.uaround.interfaces.IChatListener;
import by.zenvelia.uaround.observer.Observers;
import by.zenvelia.uaround.observer.messages.TimerTrigger;
import by.zenvelia.uaround.ui.activity.ChatActivity;
import by.zenvelia.uaround.ui.activity.ContactsActivity;
import by.zenvelia.uaround.ui.activity.MainActivity;
import by.zenvelia.uaround.ui.activity.abstr.BaseActivity;
import by.zenvelia.uaround.ui.adapter.ChatAdapter;
import by.zenvelia.uaround.ui.dialog.confirm.BlockUserDialog;
import by.zenvelia.uaround.ui.dialog.confirm.RemoveChatDialog;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import dagger.android.support.AndroidSupportInjection;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

/**
 * Its host must be a MainActivity, because the remove and block callbacks cast to it.
 */
public class ChatFragment extends Fragment {
    @Inject
    ProfileHelper profileHelper;
    public RecyclerView recyclerView;
    public ChatAdapter chatAdapter;
    /**
     * Holds the live message subscription; it is null when there is none, which lets onResume tell
     * whether to subscribe.
     */
    private Disposable subscription;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_chats, container, false);
        recyclerView = result.findViewById(R.id.my_groups);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter needs profileHelper, which injection in onCreate has already set by the time
        // the view is created.
        chatAdapter = new ChatAdapter(getActivity(), profileHelper, new IChatListener() {
            @Override
            public void onChatItemClick(UAContact uaContact) {
                BaseActivity.startActivityWithExtraUAContact(getActivity(), uaContact, ChatActivity.class);
            }

            @Override
            public void onRemoveChat(UAContact uaContact) {
                RemoveChatDialog dialog = new RemoveChatDialog(getContext(), new ConfirmDialogOptionSelected() {
                    @Override
                    public void onConfirm(Object... objects) {
                        try {
                            // Chat history is deleted from the current profile's database before
                            // the row is dropped from the adapter. If the deletion throws, the
                            // list is left unchanged and the exception text is shown in a toast.
                            DBHelper.getInstance(profileHelper.getCurrentProfileId()).removeChatHistory(uaContact.getObjectID());
                            chatAdapter.remove(uaContact);
                            // After the row is removed, the adapter is sorted again so the order
                            // stays correct.
                            chatAdapter.sort();
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).updateNavigationDrawer();
                            }
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show();
            }

            @Override
            public void onBlockChat(UAContact uaContact) {
                BlockUserDialog dialog = new BlockUserDialog(getContext(), profileHelper,
                        uaContact.getObjectID(), blocked -> {
                    // The callback tells whether this call blocked the user. True shows the
                    // blocked message and refreshes the drawer; false shows the already-blocked
                    // message and leaves the drawer alone.
                    if (getActivity() != null) {
                        if (blocked) {
                            Toast.makeText(getActivity(), getString(R.string.user_blocked), Toast.LENGTH_LONG).show();
                            ((MainActivity) getActivity()).updateNavigationDrawer();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.user_blocked_already), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                dialog.show();
            }
        });
        recyclerView.setAdapter(chatAdapter);
        return result;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate so profileHelper is set before any view or callback
        // uses it.
        AndroidSupportInjection.inject(this);
        super.onCreate(savedInstanceState);
        // Without this call the options menu callbacks below are never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NotNull Menu menu, @NotNull MenuInflater inflater) {
        // The menu is inflated unless this is a dating build with enable_contacts false. For
        // example, IS_DATING true with the flag false gives no contacts item, while a non-dating
        // build always shows it.
        boolean enabled = FirebaseRemoteConfig.getInstance().getBoolean("enable_contacts");
        if (!BuildConfig.IS_DATING || enabled) {
            inflater.inflate(R.menu.fragment_chat_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        if (item.getItemId() == R.id.book) {
            startActivity(new Intent(getActivity(), ContactsActivity.class));
        }
        // Calls super and returns its result even when the contacts screen was started.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The null check prevents a second subscription if onResume runs again without an onStop
        // in between, such as after a pause.
        if (subscription == null) {
            // doOnSubscribe loads the list as soon as the subscription starts. After that, each
            // emitted message triggers a reload on the main thread.
            subscription = Observers.Companion.getObserverMessages()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(disposable -> refreshList())
                    .subscribe(messageWrapper -> refreshList());
        }
    }

    @Override
    public void onStop() {
        // Disposing of the subscription and clearing it lets the next onResume subscribe again and
        // reload the list.
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }
        super.onStop();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each attach sends a TimerTrigger tagged with this screen's name to the shared observers.
        Observers.Companion.timerTriggerFired(new TimerTrigger("ChatsFragment"));
    }

    /**
     * Replaces the adapter's data with the ids read from the current profile's database. It does
     * nothing before onCreateView has created the adapter. Database errors are only printed, so
     * the previous list stays on screen.
     */
    public void refreshList() {
        try {
            if (chatAdapter == null) {
                return;
            }

            ArrayList<String> userIds = DBHelper.getInstance(profileHelper.getCurrentProfileId()).getAllUsersThatHaveMessages();
            chatAdapter.setNewData(userIds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Switches to the UI thread before touching the adapter. Only the MESSAGE_RECEIVED status
     * causes a reload; other statuses are ignored, and nothing runs when the fragment has no
     * activity.
     */
    public void messageReceived(MessageEventBusAction event) {
        if(getActivity() != null){
            getActivity().runOnUiThread(() -> {
                switch (event.status) {
                    case MESSAGE_RECEIVED:
                        if (chatAdapter != null) {
                            refreshList();
                        }
                        break;
                }
            });
        }
    }
}
