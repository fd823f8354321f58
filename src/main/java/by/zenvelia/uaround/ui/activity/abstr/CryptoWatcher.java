/*
 * Sends the user to the PIN screen when an activity pauses while the screen is off and a password
 * is set. It also tracks whether the app is in the foreground through
 * UaroundApplication.isRunning. A screen on/off receiver lives from onCreate to onDestroy.
 * EventBus registration happens in onResume, guarded by isRegistered, and is undone in onStop.
 */
package by.zenvelia.uaround.ui.activity.abstr;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;

import androidx.annotation.Nullable;

import by.zenvelia.uaround.UaroundApplication;
import by.zenvelia.uaround.entity.eventbus.MessageEventBusAction;
import by.zenvelia.uaround.services.ScreenReceiver;
import by.zenvelia.uaround.ui.activity.CryptoPasswordActivity;
import by.zenvelia.uaround.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Abstract class is used for secure pin checking feature.
 *
 */
public abstract class CryptoWatcher extends AndroidMarshPermissionActivity {

    private BroadcastReceiver receiver = new ScreenReceiver();

    /**
     * Keeps a resume without a stop in between from registering twice with EventBus.
     */
    private boolean isRegistered = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UaroundApplication.isRunning = false;
        // Runs after isRunning is cleared, so the PIN screen starts while the app counts as not
        // running.
        checkOnSleep();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * Method checks if the screen is off and, if secure password is active, starts secure
     * password activity.
     */
    public void checkOnSleep() {
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // A screen that is still on means an ordinary pause, which never asks for the PIN.
        boolean isScreenOn = pm.isScreenOn();
        if (!isScreenOn) {
            if (Utils.isPasswordActive(getContext())) {
                CryptoPasswordActivity.startActivity(getContext(), "PASSWORD");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        UaroundApplication.isRunning = true;
        if (isRegistered)
            return;
        registerEventBus();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterEventBus();
    }

    public void registerEventBus() {
        EventBus.getDefault().register(this);
        isRegistered = true;
    }

    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
        isRegistered = false;
    }

    public boolean isRegistered() {
        return isRegistered;
    }

    /**
     * An empty subscriber; it gives EventBus a subscriber method here, and subclasses may override
     * it.
     */
    @Subscribe
    public void onMessageEvent(MessageEventBusAction message) {
    }
}
