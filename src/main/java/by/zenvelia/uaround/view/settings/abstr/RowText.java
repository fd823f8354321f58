/*
 * Abstract settings row that, on its first attach to a window, inflates a single text view. It
 * sets that view's string from the subclass's initText and makes the row itself the text view's
 * click handler.
 */
package by.zenvelia.uaround.view.settings.abstr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import by.zenvelia.uaround.R;

public abstract class RowText extends LinearLayout implements View.OnClickListener {

    public RowText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Set up on the first attach only, so a re-attached row keeps one text
        if (getChildCount() > 0) return;
        inflate(getContext(), R.layout.settings_row_text, this);
        TextView tv = findViewById(R.id.text);
        // Only clicks on the text view reach onClick, not clicks on the rest of the row.
        tv.setOnClickListener(this);
        tv.setText(initText());
    }

    @StringRes
    public abstract int initText();
}
