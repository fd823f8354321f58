/*
 * Shows one group's posts and lets the user post, subscribe or unsubscribe. onCreate takes the
 * group from the "group" extra and remembers its type at opening. It then wires GroupSender and
 * GroupMessageRecyclerView to the group's ID, using profileHelper from ChatBaseActivity. New and
 * deleted messages arrive through addMessage and messageDeleted, which change the adapter's list
 * in place. Subscription callbacks change the group's type and the result code, and finish hands
 * both back to the caller whenever a group was opened.
 */
package by.zenvelia.uaround.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import by.zenvelia.uaround.R;
import by.zenvelia.uaround.entity.GroupEntity;
import by.zenvelia.uaround.entity.MessageUAround;
import by.zenvelia.uaround.interfaces.ConfirmDialogOptionSelected;
import by.zenvelia.uaround.task.Callback;
import by.zenvelia.uaround.task.ExceptionWrapper;
import by.zenvelia.uaround.task.responses.BaseResponse;
import by.zenvelia.uaround.ui.activity.abstr.ChatBaseActivity;
import by.zenvelia.uaround.ui.adapter.GroupMessageAdapter;
import by.zenvelia.uaround.ui.dialog.confirm.DialogUnsub;
import by.zenvelia.uaround.ui.dialogs.GroupDescriptionDialog;
import by.zenvelia.uaround.utils.Enums;
import by.zenvelia.uaround.view.GroupSender;
import by.zenvelia.uaround.view.pagination.GroupMessageRecyclerView;
import by.zenvelia.uaround.view.toolbars.MyDefaultToolbar;

import org.jetbrains.annotations.NotNull;

/**
 * A group's feed (the "group" extra): older posts load as the feed is scrolled up, GroupSender
 * posts to it. The result for the group list is 229 after subscribing, 230 after unsubscribing,
 * else 227, with the group under "edited_group".
 */
public class GroupActivity extends ChatBaseActivity {

    private GroupEntity group;
    private GroupMessageAdapter adapter;
    private GroupMessageRecyclerView recyclerView;
    /**
     * Result code for the caller: it stays 227 unless a subscription change leaves the group with
     * a type other than the one it was opened with.
     */
    private int result = 227;
    /**
     * The type at opening, kept so that subscribing and then unsubscribing again gives 227 instead
     * of a move code.
     */
    private Enums.GROUP_TYPE openedAs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        group = getIntent().getParcelableExtra("group");
        // Without a group nothing on the screen can be built; finish then skips setResult because
        // group is null.
        if (group == null) {
            finish();
            return;
        }
        openedAs = group.getGroupType();
        setContentView(R.layout.activity_group);
        ((MyDefaultToolbar) findViewById(R.id.my_toolbar)).setToolbarText(group.getName());
        GroupSender sender = findViewById(R.id.sender);
        sender.init(this, profileHelper);
        messageLayout = sender;
        recyclerView = findViewById(R.id.messages);
        adapter = new GroupMessageAdapter(this, group.getID(), this, profileHelper);
        recyclerView.setAdapter(adapter, group.getID(), profileHelper);
    }

    @Override
    public int getGroupID() {
        return group.getID();
    }

    @Override
    public void addMessage(MessageUAround message, boolean received) {
        adapter.getData().add(message);
        // The message is appended at the end, so the inserted position is the new last index: a
        // list of 5 gets the new item at 4, and the view scrolls there.
        adapter.notifyItemInserted(adapter.getItemCount() - 1);
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
    }

    @Override
    public void messageDeleted(MessageUAround message) {
        // indexOf relies on the message's equals; a message not in the list gives -1 and is
        // ignored.
        int index = adapter.getData().indexOf(message);
        if (index < 0) return;
        adapter.getData().remove(index);
        adapter.notifyItemRemoved(index);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_group_menu, menu);
        // At most one of subscribe and unsubscribe shows: subscribe for OTHER, unsubscribe for
        // SUBSCRIBED, and neither for any other type. After a successful change,
        // invalidateOptionsMenu rebuilds this menu from the new type.
        menu.findItem(R.id.subscribe).setVisible(group.getGroupType() == Enums.GROUP_TYPE.OTHER);
        menu.findItem(R.id.unsubscribe).setVisible(group.getGroupType() == Enums.GROUP_TYPE.SUBSCRIBED);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.info:
                new GroupDescriptionDialog(this, group, profileHelper).show();
                return true;
            case R.id.subscribe:
                // Subscribing goes straight to the server, while unsubscribing first asks for
                // confirmation in DialogUnsub.
                profileHelper.subscribeToGroup(group.getID(), new Subscription(Enums.GROUP_TYPE.SUBSCRIBED, 229));
                return true;
            case R.id.unsubscribe:
                new DialogUnsub(this, new ConfirmDialogOptionSelected() {
                    @Override
                    public void onConfirm(Object... o) {
                        profileHelper.unsubscribeToGroup(group.getID(), new Subscription(Enums.GROUP_TYPE.OTHER, 230));
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * On success the group becomes newType and the result code tells the group list to move it.
     */
    private class Subscription implements Callback<BaseResponse> {
        private final Enums.GROUP_TYPE newType;
        private final int resultCode;

        Subscription(Enums.GROUP_TYPE newType, int resultCode) {
            this.newType = newType;
            this.resultCode = resultCode;
        }

        @Override
        public void onSuccess(BaseResponse response) {
            group.setGroupType(newType);
            // Worked case: opened as OTHER, a successful subscribe makes the type SUBSCRIBED,
            // which differs from openedAs, so the result is 229. A later successful unsubscribe
            // makes it OTHER again, equal to openedAs, so the result returns to 227.
            result = newType == openedAs ? 227 : resultCode;
            invalidateOptionsMenu();
        }

        @Override
        public void onError(@NotNull ExceptionWrapper error) {
            // On failure the group's type and the result code stay as they were.
            Toast.makeText(GroupActivity.this, R.string.check_inet_and_try_later, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void finish() {
        // The result is set here rather than in the callbacks, so the code in place when the
        // screen closes through finish is what the caller gets.
        if (group != null) setResult(result, new Intent().putExtra("edited_group", group));
        super.finish();
    }
}
