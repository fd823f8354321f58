/*
 * Removes the title in onCreate. setCoordinates rewrites the window gravity; this default centres
 * the window, and a subclass can override it to place it elsewhere.
 */
package by.zenvelia.uaround.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Untitled dialog whose window position subclasses choose in setCoordinates (centred by default).
 */
public class SpaceDialog extends Dialog {

    public SpaceDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, so subclasses set their layout
        // after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setCoordinates() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }
}
