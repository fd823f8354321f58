/*
 * Reusable confirmation dialog. The constructors store a header drawable, a subject text, two
 * button labels, a listener and a cancel-on-outside-touch flag, and onCreate binds them to
 * dialog_confirm_layout. A click on either button is forwarded to the listener, and then the
 * dialog closes.
 */
package by.zenvelia.uaround.ui.dialog.confirm;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import by.zenvelia.uaround.R;
import by.zenvelia.uaround.interfaces.ConfirmDialogOptionSelected;
import by.zenvelia.uaround.ui.dialog.AwesomeDialog;

public class ConfirmDialogPattern extends AwesomeDialog implements View.OnClickListener {

    private ConfirmDialogOptionSelected myResponseListener;
    private String subj, confirm, cancel;
    private int headerRes;
    private ImageView header;
    /**
     * Defaults to true for the constructors that take no cancelable argument; it only controls
     * closing when the user touches outside the dialog.
     */
    private boolean isCancelable = true;

    public ConfirmDialogPattern(Context context, @DrawableRes int headerRes, String subj, String confirm, String cancel, ConfirmDialogOptionSelected myResponseListener) {
        this(context,headerRes, subj, confirm, cancel, myResponseListener,true);
    }

    public ConfirmDialogPattern(Context context, @DrawableRes int headerRes, String subj, String confirm, String cancel, ConfirmDialogOptionSelected myResponseListener, boolean cancelable) {
        super(context);
        this.headerRes = headerRes;
        this.subj = subj;
        this.confirm = confirm;
        this.cancel = cancel;
        this.myResponseListener = myResponseListener;
        isCancelable = cancelable;
    }

    public ConfirmDialogPattern(Context context, String subj, String confirm, String cancel,  ConfirmDialogOptionSelected myResponseListener) {
        // Constructors without a header resource fall back to R.drawable.nice_res_bye.
        this(context, R.drawable.nice_res_bye, subj, confirm, cancel, myResponseListener);
    }

    public ConfirmDialogPattern(Context context, String subj, String confirm, String cancel,  ConfirmDialogOptionSelected myResponseListener, boolean isCancelable) {
        this(context, R.drawable.nice_res_bye, subj, confirm, cancel, myResponseListener, isCancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android rejects window features requested
        // after content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm_layout);
        setCanceledOnTouchOutside(isCancelable);
        TextView subjTV = findViewById(R.id.subj);
        subjTV.setText(subj);
        header = findViewById(R.id.imageView);
        header.setImageResource(headerRes);
        TextView confirmTV = findViewById(R.id.confirm);
        TextView cancelTV = findViewById(R.id.cancel);
        confirmTV.setText(confirm);
        cancelTV.setText(this.cancel);
        // With no listener the buttons get no click handler, so tapping them neither calls back
        // nor dismisses the dialog.
        if (myResponseListener != null) {
            confirmTV.setOnClickListener(this);
            cancelTV.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.confirm:{
                // onConfirm is called with no arguments, so implementations receive an empty
                // varargs array.
                myResponseListener.onConfirm();
                break;
            }
            case R.id.cancel:{
                myResponseListener.onCancel();
                break;
            }
        }
        // This runs after both branches, so the dialog closes whether the user confirmed or
        // cancelled.
        this.dismiss();
    }
}
