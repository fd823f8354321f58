package by.zenvelia.uaround.interfaces;

import by.zenvelia.uaround.entity.Referral;

/** referral may be null for a row not bound yet. */
public interface IReferralClick {
    void onReferralClick(Referral referral);
}
