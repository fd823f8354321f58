/*
 * Toolbar that inflates its own header text view and installs itself as the hosting activity's
 * support action bar, with the default title cleared. It then applies XML attributes for the
 * background, up-arrow icon, header color and header text. The context must be a BaseActivity,
 * because every action-bar method casts it. Pressing the arrow hides the keyboard before running
 * the activity's back handling.
 */
package by.zenvelia.uaround.view.toolbars;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import by.zenvelia.uaround.R;
import by.zenvelia.uaround.ui.activity.abstr.BaseActivity;
import by.zenvelia.uaround.utils.Utils;

public class MyDefaultToolbar extends Toolbar {

    private TextView mHeader;
    /**
     * Color resource used for the header when tbHeaderTextColor is absent. parseAttrs reads it
     * during construction, so setDefaultColor only matters for later parseAttrs calls.
     */
    @ColorRes
    private int mDefaultColor = R.color.white;

    public MyDefaultToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_toolbar, this);
        mHeader = findViewById(R.id.toolbar_text);
        ((BaseActivity)getContext()).setSupportActionBar(this);
        ((BaseActivity)getContext()).setTitle(null);
        // This runs after setSupportActionBar because setToolbarArrowIcon, called inside
        // parseAttrs, returns early when the activity has no action bar yet.
        parseAttrs(attrs);
    }

    public void setToolbarText(@StringRes int resId){
        mHeader.setText(resId);
    }

    public void setToolbarText(String textHeader){
        mHeader.setText(textHeader);
    }

    /**
     * Uses the drawable as the up indicator. It does nothing when the activity has no action bar.
     */
    public void setToolbarArrowIcon(@DrawableRes int resIconId){
        ActionBar actionBar = ((BaseActivity) getContext()).getSupportActionBar();
        if (actionBar == null){
            return;
        }
        actionBar.setHomeAsUpIndicator(resIconId);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        // This replaces any earlier navigation click listener, and the keyboard is hidden before
        // back handling starts.
        setNavigationOnClickListener(v -> {
            BaseActivity activity = (BaseActivity) getContext();
            Utils.hideKeyboard(activity);
            activity.onBackPressed();
        });
    }

    public void disableArrow(){
        ActionBar actionBar = ((BaseActivity) getContext()).getSupportActionBar();
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    public void setToolbarTextColor(int color){
        mHeader.setTextColor(color);
    }

    public TextView getHeader() {
        return mHeader;
    }

    public void parseAttrs(@Nullable AttributeSet attrs){
        int defaultTextColor = getResources().getColor(mDefaultColor);
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.MyDefaultToolbar, 0, 0);
        int drawableId;
        int textColor;
        String text;
        int backgroundDrawable;
        try {
            // Absent attributes fall back to the back_1_ico arrow, the gradient_app_main
            // background and the mDefaultColor text color.
            drawableId = typedArray.getResourceId(R.styleable.MyDefaultToolbar_tbArrowIcon, R.drawable.back_1_ico);
            backgroundDrawable = typedArray.getResourceId(R.styleable.MyDefaultToolbar_tbToolbarBackground, R.drawable.gradient_app_main);
            textColor = typedArray.getColor(R.styleable.MyDefaultToolbar_tbHeaderTextColor, defaultTextColor);
            // getString returns null when tbHeaderText is unset, and setToolbarText then passes
            // that null on, which leaves the header empty.
            text = typedArray.getString(R.styleable.MyDefaultToolbar_tbHeaderText);
        }finally {
            // Every value is copied into a local before recycle, because a recycled TypedArray
            // must not be read again.
            typedArray.recycle();
        }
        setBackgroundResource(backgroundDrawable);
        setToolbarArrowIcon(drawableId);
        setToolbarTextColor(textColor);
        setToolbarText(text);
    }

    public void setDefaultColor(@ColorRes int defaultColor) {
        this.mDefaultColor = defaultColor;
    }
}
