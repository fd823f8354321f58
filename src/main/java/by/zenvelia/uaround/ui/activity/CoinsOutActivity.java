/*
 * Collects withdrawal details for turning coins into a bank payout, checks the required fields,
 * and hands a WithdrawalRequest to CoinsOutViewModel. initViewModel and getViewModel create the
 * view model once through the injected factory. onCreate observes the view model's result
 * LiveData; a true result shows a confirmation toast and closes the screen. canShowProgress shows
 * the progress indicator for requests with no type or the USER type.
 */
package by.zenvelia.uaround.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import by.zenvelia.uaround.R;
import by.zenvelia.uaround.db.beans.RequestType;
import by.zenvelia.uaround.task.requests.WithdrawalRequest;
import by.zenvelia.uaround.ui.activity.abstr.BaseActivity;
import by.zenvelia.uaround.wm.BaseViewModel;
import by.zenvelia.uaround.wm.CoinsOutViewModel;

import dagger.android.AndroidInjection;

import javax.inject.Inject;

public class CoinsOutActivity extends BaseActivity implements View.OnClickListener {

    private EditText coins, bank, bik, cardNumber, iban, correspBank, swift, acc, fullName;
    private CoinsOutViewModel coinsOutViewModel;

    @Inject
    ViewModelProvider.Factory viewModelFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection must run before super.onCreate so that viewModelFactory is already set when
        // the view model is built from it.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_out);
        coins = findViewById(R.id.coins);
        bank = findViewById(R.id.bank);
        bik = findViewById(R.id.swift);
        cardNumber = findViewById(R.id.card_number);
        iban = findViewById(R.id.iban);
        correspBank = findViewById(R.id.corresp_bank);
        swift = findViewById(R.id.swift2);
        acc = findViewById(R.id.acc);
        fullName = findViewById(R.id.full_name);
        findViewById(R.id.money_out).setOnClickListener(this);
        // coinsOutViewModel must already be assigned here; initViewModel, through getViewModel, is
        // the only shown code that assigns it.
        coinsOutViewModel.getResult().observe(this, result -> {
            if(result != null && result) {
                // Resets the stored value so a later observer of the same LiveData does not
                // receive the earlier true and close the screen again.
                coinsOutViewModel.getResult().postValue(null);
                Toast.makeText(getContext(), getString(R.string.ref_money_out_toast), Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, CoinsOutActivity.class));
    }

    @Override
    public void onClick(View v) {
        String tempCoins = coins.getText().toString(), tempBank = bank.getText().toString(),
                tempBik = bik.getText().toString(), tempIban = iban.getText().toString(),
                tempAcc = acc.getText().toString(), tempFullName = fullName.getText().toString();
        // Non-numeric or overflowing input makes Integer.valueOf throw, and the catch leaves 0, so
        // the minimum check below rejects it. For example, "abc" gives 0 and "4999" fails, while
        // "5000" passes.
        int tempSumCoins = 0;
        try {
            tempSumCoins = Integer.valueOf(tempCoins);
        } catch (Exception e) { e.printStackTrace(); }
        // The checks stop at the first failing field and show only that field's toast. Card
        // number, correspondent bank, the swift field and acc are not checked and are sent as
        // typed, even when empty.
        if(tempCoins.isEmpty() || tempSumCoins < 5000) {
            Toast.makeText(getContext(), R.string.ref_valid_coins, Toast.LENGTH_LONG).show();
            return;
        }
        if (tempBank.isEmpty()) {
            Toast.makeText(getContext(), R.string.ref_valid_bank, Toast.LENGTH_LONG).show();
            return;
        }
        if (tempBik.isEmpty()) {
            Toast.makeText(getContext(), R.string.ref_valid_bik, Toast.LENGTH_LONG).show();
            return;
        }
        if (tempIban.isEmpty()) {
            Toast.makeText(getContext(), R.string.ref_valid_acc, Toast.LENGTH_LONG).show();
            return;
        }
        if (tempFullName.isEmpty()) {
            Toast.makeText(getContext(), R.string.ref_valid_fio, Toast.LENGTH_LONG).show();
            return;
        }
        WithdrawalRequest request = new WithdrawalRequest(tempSumCoins, tempBank, tempBik, cardNumber.getText().toString(),
                tempIban, correspBank.getText().toString(), swift.getText().toString(), tempAcc, tempFullName);
        coinsOutViewModel.withdrawMoney(request);
    }

    @Override
    protected BaseViewModel initViewModel() {
        // An existing instance is reused. ViewModelProviders also returns the same
        // CoinsOutViewModel for this activity on repeated calls.
        coinsOutViewModel = coinsOutViewModel == null ? getViewModel() : coinsOutViewModel;
        return coinsOutViewModel;
    }

    @Override
    protected boolean canShowProgress(@Nullable RequestType requestType) {
        // A missing type and the USER type show progress; every other RequestType returns false.
        if(requestType == null)
            return true;
        return requestType == RequestType.USER;
    }

    private CoinsOutViewModel getViewModel() {
        coinsOutViewModel = ViewModelProviders.of(this, viewModelFactory).get(CoinsOutViewModel.class);
        return coinsOutViewModel;
    }

}
