/*
 * Shows the user's coin balance inside a styled bar. The background, icon and balance-background
 * resources are read from XML attributes at construction and applied when the view attaches. From
 * attach to detach, the balance text follows a shared balance observable on the main thread.
 */
package by.zenvelia.uaround.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import by.zenvelia.uaround.R;
import by.zenvelia.uaround.observer.Observers;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class MyCoinsView extends LinearLayout {

    private int backgroundRes;
    private int imageRes;
    private int balanceBackgroundRes;

    private TextView balance;

    /**
     * Subscription to the balance stream; a new one is made on every attach and disposed on
     * detach, so a detached view gets no updates.
     */
    private Disposable subscription;

    public MyCoinsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // A missing attribute yields resource 0.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MyCoinsView, 0, 0);
        try {
            backgroundRes = a.getResourceId(R.styleable.MyCoinsView_coinsViewBackground, 0);
            imageRes = a.getResourceId(R.styleable.MyCoinsView_coinsImage, 0);
            balanceBackgroundRes = a.getResourceId(R.styleable.MyCoinsView_coinsBalanceBackground, 0);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Inflated on the first attach only, so a re-attached view keeps one set of children
        if (balance == null) inflate(getContext(), R.layout.item_navigation_bar_balance, this);
        balance = findViewById(R.id.balance);
        balance.setBackgroundResource(balanceBackgroundRes);
        ((ImageView) findViewById(R.id.image)).setImageResource(imageRes);
        setBackgroundResource(backgroundRes);

        // observeOn moves delivery to the main thread because setCoins writes to a TextView, which
        // must happen on the UI thread.
        subscription = Observers.Companion.getObserverBalance()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setCoins);
    }

    @Override
    protected void onDetachedFromWindow() {
        subscription.dispose();
        super.onDetachedFromWindow();
    }

    /**
     * Needs the view to have been attached once, because the balance TextView is looked up in
     * onAttachedToWindow.
     */
    public void setBalance(String balance) {
        this.balance.setText(balance);
    }

    /**
     * Shows the count as plain decimal text, for example 1500 becomes "1500" with no grouping.
     */
    public void setCoins(int coins) {
        setBalance(String.valueOf(coins));
    }
}
