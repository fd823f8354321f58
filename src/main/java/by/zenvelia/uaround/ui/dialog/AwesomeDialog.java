package by.zenvelia.uaround.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * Base of the app's own dialogs: a window with a transparent background, so only the subclass
 * layout (set by the subclass after super.onCreate) shows.
 */
public class AwesomeDialog extends Dialog {

    public AwesomeDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }
}
