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
    private int textRes;

    private TextView balance;

    private Disposable subscription;

    public MyCoinsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Indexes 0, 1 and 2 are positions in R.styleable.MyCoinsView; a missing attribute yields
        // resource 0.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MyCoinsView, 0, 0);
        try {
            backgroundRes = a.getResourceId(2, 0);
            imageRes = a.getResourceId(1, 0);
            textRes = a.getResourceId(0, 0);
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
        // textRes is applied as the balance text's background, not as its text.
        balance.setBackgroundResource(textRes);
        ((ImageView) findViewById(R.id.image)).setImageResource(imageRes);
        setBackgroundResource(backgroundRes);

        // Balance updates are delivered on the main thread because they touch the TextView.
        subscription = Observers.Companion.getObserverBalance()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setCoins);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Disposed here to match the subscription made on every attach.
        subscription.dispose();
        super.onDetachedFromWindow();
    }

    /**
     * balance is looked up in onAttachedToWindow, so this only works while the view is attached.
     */
    public void setBalance(String balance) {
        this.balance.setText(balance);
    }

    public void setCoins(int coins) {
        setBalance(String.valueOf(coins));
    }
}
