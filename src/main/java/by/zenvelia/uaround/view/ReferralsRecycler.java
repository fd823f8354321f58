/*
 * Four-column grid of referrals; tapping one opens the commercial screen for that referral's
 * object id.
 */
package by.zenvelia.uaround.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import by.zenvelia.uaround.entity.Referral;
import by.zenvelia.uaround.interfaces.IReferralClick;
import by.zenvelia.uaround.ui.activity.CommercialActivity;
import by.zenvelia.uaround.ui.adapter.ReferralAdapter;

import java.util.List;

public class ReferralsRecycler extends RecyclerView implements IReferralClick {

    private ReferralAdapter referalsAdapter;

    public ReferralsRecycler(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setLayoutManager(new GridLayoutManager(getContext(), 4));
        // Each item gets a fifth of the screen width, for example 1080 px gives 216. The adapter
        // is rebuilt on every attach, so init must be called after attach for its data to show.
        referalsAdapter = new ReferralAdapter(getContext(),
                (getResources().getDisplayMetrics().widthPixels / 5) , this);
        setAdapter(referalsAdapter);
    }

    public void init(List<Referral> referrals) {
        referalsAdapter.setData(referrals);
    }

    @Override
    public void onReferralClick(Referral referral) {
        CommercialActivity.startActivity(getContext(), referral.getObjectID());
    }
}
