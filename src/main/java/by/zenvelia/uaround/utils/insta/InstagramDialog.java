package by.zenvelia.uaround.utils.insta;

import android.app.Dialog;
import android.content.Context;

import by.zenvelia.uaround.interfaces.IRequestListener;

/**
 * Stand-in for the Instagram sign-in dialog (an OAuth web page of an outside service that would
 * answer with the user's JSON through onResponse). That service is not available here: showing
 * the dialog reports an error to the listener instead.
 */
public class InstagramDialog extends Dialog {

    private final IRequestListener listener;

    public InstagramDialog(Context context, IRequestListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void show() {
        listener.onError(new UnsupportedOperationException("Instagram sign-in is not available"));
    }
}
