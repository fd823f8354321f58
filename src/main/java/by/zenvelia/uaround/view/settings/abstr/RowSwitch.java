/*
 * Abstract settings row that, when first attached to a window, inflates a layout holding a
 * description text and a switch. It fills them from the subclass's initDescriptionRes and
 * initSwitcherValue and registers itself as the switch's checked-change listener. Subclasses
 * supply those two values and onCheckedChanged. The getters return null until the first attach.
 */
package by.zenvelia.uaround.view.settings.abstr;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.SwitchCompat;

import by.zenvelia.uaround.R;

public abstract class RowSwitch extends RelativeLayout implements CompoundButton.OnCheckedChangeListener {

    private TextView description;

    private SwitchCompat switcher;

    public RowSwitch(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Set up on the first attach only, so a re-attached row keeps one description and switch
        if (switcher != null) return;
        inflate(getContext(), R.layout.settings_row_switch, this);
        description = findViewById(R.id.description);
        description.setText(initDescriptionRes());
        switcher = findViewById(R.id.switcher);
        switcher.setChecked(initSwitcherValue());
        // The listener is registered after setChecked, so applying the initial value does not fire
        // onCheckedChanged.
        switcher.setOnCheckedChangeListener(this);
    }

    @StringRes
    protected abstract int initDescriptionRes();

    protected abstract boolean initSwitcherValue();

    public TextView getDescription() {
        return description;
    }

    public SwitchCompat getSwitcher() {
        return switcher;
    }
}
