/*
 * Base activity that wraps runtime permission requests. requestPermissionIfNeeded checks the
 * permissions, shows an explanation first for contacts, and either reports access at once or asks
 * the system. The system's answer arrives in onRequestPermissionsResult, which maps the request
 * code to a denial message. It then passes the combined result to the stored IOnPermission through
 * message. The class also offers relogin and getContext to subclasses.
 */
package by.zenvelia.uaround.ui.activity.abstr;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import by.zenvelia.uaround.R;
import by.zenvelia.uaround.interfaces.IOnPermission;
import by.zenvelia.uaround.ui.activity.SplashActivity;

public abstract class AndroidMarshPermissionActivity extends AppCompatActivity {

    /**
     * Only the listener from the latest request is kept, so a result arriving for an earlier
     * request is reported to the newer listener.
     */
    private IOnPermission onPermission;

    public void requestPermissionIfNeeded(final @NonNull String[] permissions, final int code, IOnPermission onPermission) {
        this.onPermission = onPermission;
        boolean checked = true;

        // Every permission must already be granted; a single missing one makes checked false. An
        // empty array counts as granted.
        for (String permission : permissions) {
            checked = checked && (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED);
        }

        // Below Android M, permissions are granted at install time, so access is reported
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checked) {
            boolean isContact = false;
            for (String permission : permissions) {
                if (permission.equals("android.permission.READ_CONTACTS")) {
                    isContact = true;
                    break;
                }
            }
            // Contacts access is explained to the user before the system prompt
            if (isContact) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setMessage(R.string.contact_aware);
                // The system prompt opens only after the user confirms the explanation. Cancelling
                // reports denial without asking the system.
                alertBuilder.setPositiveButton(android.R.string.ok, (dialog, which) -> ActivityCompat.requestPermissions(AndroidMarshPermissionActivity.this, permissions, code));
                alertBuilder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (onPermission != null) {
                        onPermission.onDenied();
                    }
                    Toast.makeText(AndroidMarshPermissionActivity.this, getString(R.string.no_contacts_acess), Toast.LENGTH_LONG).show();
                });
                alertBuilder.create().show();
            } else {
                ActivityCompat.requestPermissions(AndroidMarshPermissionActivity.this, permissions, code);
            }
        } else if (onPermission != null) {
            onPermission.onAccess();
        }
    }

    /**
     * Access requires every result to be granted; for example, {GRANTED, DENIED} reports denial. A
     * null message skips the toast.
     */
    private void message(int[] grantResults, String message) {
        boolean summaryResult = true;
        for (int grantResult : grantResults) {
            summaryResult = summaryResult && grantResult == PackageManager.PERMISSION_GRANTED;
        }
        if (summaryResult) {
            if (onPermission != null) {
                onPermission.onAccess();
            }
        } else {
            if (onPermission != null) {
                onPermission.onDenied();
            }
            if (message != null) {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // An empty result array, which the system delivers when a request is interrupted, triggers
        // no listener call.
        if (grantResults.length == 0) {
            return;
        }

        // Each code maps to its own denial text. Code 9 reports the result without a toast, and
        // unlisted codes never reach the listener.
        switch (requestCode) {
            case 1:
                message(grantResults, getString(R.string.no_mic_acess));
                break;
            case 2:
                message(grantResults, getString(R.string.no_location_acess));
                break;
            case 3:
                message(grantResults, getString(R.string.no_contacts_acess));
                break;
            case 4:
                message(grantResults, getString(R.string.no_camera_acess));
                break;
            case 5:
                message(grantResults, getString(R.string.no_call_acess));
                break;
            case 6:
                message(grantResults, getString(R.string.no_storage_acess));
                break;
            case 7:
                message(grantResults, getString(R.string.no_sensor_acess));
                break;
            case 8:
                message(grantResults, getString(R.string.no_phone_state_access));
                break;
            case 9:
                message(grantResults, null);
                break;
            default:
                break;
        }
    }

    public void relogin() {
        // Shows the not-authorized message and opens SplashActivity. The current activity is not
        // finished here.
        Toast.makeText(this, getString(R.string.no_auth), Toast.LENGTH_LONG).show();
        SplashActivity.startActivity(this);
    }

    /**
     * Returns this activity, for use where an explicit Context is needed, such as inside listeners
     * and callbacks.
     */
    public Context getContext() {
        return this;
    }
}
