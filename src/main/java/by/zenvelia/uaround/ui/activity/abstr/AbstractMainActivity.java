/*
 * Base for the main screen. On creation it checks the system notification and automatic-time
 * settings, asks for location permission to start LocationTracker, may open the password screen,
 * and builds a navigation drawer from the subclass's getMenuData. Drawer clicks and the saved last
 * category both go through openTab, which hands the position to
 * NavigationBarAdapter.setCheckedAndClick. While the activity is resumed, the message and balance
 * streams from Observers refresh the drawer. Event-bus messages also refresh it and are forwarded
 * to any attached ChatFragment.
 */
package by.zenvelia.uaround.ui.activity.abstr;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import by.zenvelia.uaround.R;
import by.zenvelia.uaround.UaroundApplication;
import by.zenvelia.uaround.db.profile.ProfileHelper;
import by.zenvelia.uaround.entity.eventbus.MessageEventBusAction;
import by.zenvelia.uaround.entity.manager.VersionManager;
import by.zenvelia.uaround.entity.menu.ButtonMenuType;
import by.zenvelia.uaround.interfaces.IOnPermission;
import by.zenvelia.uaround.observer.Observers;
import by.zenvelia.uaround.services.LocationTracker;
import by.zenvelia.uaround.ui.activity.CryptoPasswordActivity;
import by.zenvelia.uaround.ui.activity.MainActivity;
import by.zenvelia.uaround.ui.adapter.NavigationBarAdapter;
import by.zenvelia.uaround.ui.fragment.ChatFragment;
import by.zenvelia.uaround.utils.Constants;
import by.zenvelia.uaround.utils.Enums;
import by.zenvelia.uaround.utils.SharedPreference;
import by.zenvelia.uaround.utils.Utils;
import by.zenvelia.uaround.view.toolbars.MyDefaultToolbar;

import dagger.android.AndroidInjection;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import javax.inject.Inject;

public abstract class AbstractMainActivity extends BaseActivity {

    /**
     * Drawer layout that holds the navigation list. It is closed whenever a tab or fragment is
     * opened.
     */
    protected DrawerLayout mDrawer;
    protected RecyclerView mDrawerList;
    protected ActionBarDrawerToggle drawerToggle;
    protected NavigationBarAdapter navigationBarAdapter;
    /**
     * Holds the Rx subscriptions made in onResume. It is null after onStop until the next onResume
     * creates a new one.
     */
    private CompositeDisposable subscriptions;
    @Inject
    protected ProfileHelper profileHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection must happen before super.onCreate so that profileHelper is available to the
        // permission callback and to the adapter set up below.
        AndroidInjection.inject(this);

        super.onCreate(savedInstanceState);

        try {
            // At most one dialog is shown: the automatic-time check runs only when notifications
            // are enabled.
            if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                showNotifyDialog();
            } else {
                // An AUTO_TIME value of "0" means automatic network time is off. Any exception in
                // these checks is printed and creation continues.
                if (Settings.System.getString(this.getContentResolver(), Settings.Global.AUTO_TIME).equals("0")) {
                    showTimeDialog();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Request code 2 makes onRequestPermissionsResult show the location message on denial.
        // When the permission is already granted, onAccess runs at once and starts
        // LocationTracker. Denial leaves tracking off.
        requestPermissionIfNeeded(Constants.ACCESS_COARSE_LOCATION, 2, new IOnPermission() {
            @Override
            public void onAccess() {
                LocationTracker.getInstance().start(profileHelper);
            }

            @Override
            public void onDenied() {

            }
        });

        setContentView(R.layout.activity_main);

        // The extra defaults to true, so the password screen opens on top whenever a password is
        // active. The exception is a launch through startActivityIgnorePasswordCheck, which sets
        // the flag to false.
        if (getIntent().getBooleanExtra("PASSWORD", true) && Utils.isPasswordActive(getContext())) {
            CryptoPasswordActivity.startActivity(getContext(), "PASSWORD");
        }

        mDrawer = findViewById(R.id.drawer_layout);

        mDrawer.setDrawerShadow(R.drawable.gradient_app_main, GravityCompat.END);
        mDrawerList = findViewById(R.id.left_drawer);
        mDrawerList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        navigationBarAdapter = new NavigationBarAdapter(this, profileHelper, getMenuData(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getChildPosition maps the clicked row back to its adapter index. A view that is
                // not in the list yields -1, which openTab ignores.
                int position = mDrawerList.getChildPosition(v);
                openTab(position);
            }
        });
        mDrawerList.setAdapter(navigationBarAdapter);
        // Ties the drawer to the toolbar's navigation button. The drawer_open and drawer_close
        // strings are the toggle's accessibility descriptions.
        drawerToggle = new ActionBarDrawerToggle(this, mDrawer, findViewById(R.id.my_toolbar), R.string.drawer_open, R.string.drawer_close);

        drawerToggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.white));

        // As a drawer listener, the toggle animates its arrow icon while the drawer slides.
        mDrawer.addDrawerListener(drawerToggle);
        // Reopens the tab last stored in SharedPreference. A negative stored value opens nothing.
        openTab(SharedPreference.getInstance().getLastCategory());
    }

    @Override
    protected void onDestroy(){
        // Stops the location tracking that the permission callback in onCreate started.
        LocationTracker.getInstance().stop();
        UaroundApplication.LOG(Enums.LOG_TYPE.DEFAULT, "webrtc", "main activity destroyed");
        super.onDestroy();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Redraws the drawer each time the activity returns to the foreground, before the live
        // subscriptions below take over.
        updateNavigationDrawer();

        VersionManager.getInstance(getContext()).getVersionChecker().check(this);

        // Subscriptions are created here and disposed in onStop, which sets the field back to
        // null, so a new container is needed on return. A resume without a stop clears the old
        // ones first.
        if (subscriptions == null) {
            subscriptions = new CompositeDisposable();
        }
        subscriptions.clear();

        // Both streams only redraw the drawer. observeOn moves the redraw onto the main thread,
        // and the null check skips the redraw if the adapter does not exist yet.
        subscriptions.add(Observers.Companion.getObserverMessages()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(messageWrapper -> {
                    if (navigationBarAdapter != null) {
                        updateNavigationDrawer();
                    }
                }));
        subscriptions.add(Observers.Companion.getObserverBalance()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(balance -> {
                    if (navigationBarAdapter != null) {
                        updateNavigationDrawer();
                    }
                }));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // dispose, unlike the clear in onResume, leaves the container unable to accept new
        // subscriptions.
        if (subscriptions != null) {
            subscriptions.dispose();
            subscriptions = null;
        }
    }

    public void updateNavigationDrawer() {
        // Redraws every row so that the adapter re-reads what it shows. It is called from
        // onResume, from both Rx streams and from the event-bus handler.
        navigationBarAdapter.notifyDataSetChanged();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the toolbar home click to open or close the drawer. Any other item
        // goes to the base class.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle icon with the drawer's open or closed state, which is only settled once
        // onCreate has finished.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle reload the resources that depend on the configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onMessageEvent(final MessageEventBusAction eventBusEntity) {

        // The drawer and fragment updates are posted with runOnUiThread, which runs them at once
        // when the caller is already on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (navigationBarAdapter != null) {
                    updateNavigationDrawer();
                }

                // Only MESSAGE_RECEIVED gets extra handling: it is passed to every ChatFragment
                // attached to the support fragment manager. Other statuses only refresh the
                // drawer.
                switch (eventBusEntity.status) {
                    case MESSAGE_RECEIVED:
                        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                            if (fragment != null && fragment instanceof ChatFragment) {
                                ((ChatFragment) fragment).messageReceived(eventBusEntity);
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * Subclasses supply the drawer entries that onCreate passes to NavigationBarAdapter.
     */
    abstract protected List<ButtonMenuType> getMenuData();

    private void openTab(int position) {
        // A negative position, such as -1 from getChildPosition, returns early without closing the
        // drawer.
        if (position < 0) {
            return;
        }
        mDrawer.closeDrawers();
        // The adapter marks the entry as checked and performs that entry's click action.
        navigationBarAdapter.setCheckedAndClick(position);
    }

    public void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // replace removes whatever fragment currently occupies flContent. commit schedules the
        // change instead of applying it immediately.
        ft.replace(R.id.flContent, fragment);
        ft.commit();
        mDrawer.closeDrawers();
    }

    public void showFragment(Class clazz) {
        try {
            // newInstance needs a public no-argument constructor. If creation fails, the error is
            // printed and the current content stays.
            showFragment((Fragment) clazz.newInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setToolbarText(@StringRes int textRes) {
        // The toolbar is looked up on each call. When the layout has no view with this id, the
        // text is not set.
        MyDefaultToolbar toolbar = findViewById(R.id.my_toolbar);
        if (toolbar != null) {
            toolbar.setToolbarText(textRes);
        }
    }

    public void setToolbarText(String text) {
        MyDefaultToolbar toolbar = findViewById(R.id.my_toolbar);
        if (toolbar != null) {
            toolbar.setToolbarText(text);
        }
    }

    public static void startActivity(final Context context) {
        if (context == null) return;
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK starts MainActivity in a fresh task. Every activity
        // already in the task is finished, so Back does not return to them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void startActivityIgnorePasswordCheck(final Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // Setting the extra to false makes onCreate skip CryptoPasswordActivity even while a
        // password is active.
        intent.putExtra("PASSWORD", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
