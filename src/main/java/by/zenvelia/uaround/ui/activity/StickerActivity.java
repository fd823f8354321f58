/*
 * Shows every available sticker in a four-column grid and returns the chosen one to the caller. A
 * click passes the sticker to VersionControllerKt.stickerSelected, whose callback asks
 * StickerViewModel to make the payment. The view model's result then becomes the activity result
 * under the "sticker" extra, and the screen closes.
 */
package by.zenvelia.uaround.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import by.zenvelia.uaround.R;
import by.zenvelia.uaround.db.beans.RequestType;
import by.zenvelia.uaround.entity.Sticker;
import by.zenvelia.uaround.flawor.VersionControllerKt;
import by.zenvelia.uaround.interfaces.RecyclerViewStickerClick;
import by.zenvelia.uaround.ui.activity.abstr.BaseActivity;
import by.zenvelia.uaround.ui.adapter.StickersAdapter;
import by.zenvelia.uaround.utils.StickerManager;
import by.zenvelia.uaround.wm.BaseViewModel;
import by.zenvelia.uaround.wm.StickerViewModel;

import dagger.android.AndroidInjection;

import javax.inject.Inject;

public class StickerActivity extends BaseActivity implements RecyclerViewStickerClick {
    @Inject
    ViewModelProvider.Factory viewModelFactory;
    private StickerViewModel stickerViewModel;
    private static final int ITEMS_IN_ROW = 4;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sticker);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        RecyclerView defaultStickers = findViewById(R.id.default_stickers);

        defaultStickers.setItemAnimator(new DefaultItemAnimator());
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, ITEMS_IN_ROW, GridLayoutManager.VERTICAL, false);
        defaultStickers.setLayoutManager(gridLayoutManager);
        // Each item's size is the screen width divided by one more than the column count, so four
        // items leave spare room: a 1080-pixel-wide screen gives 1080 / 5 = 216 pixels.
        StickersAdapter stickersAdapter = new StickersAdapter(this, this,
                displayMetrics.widthPixels / (ITEMS_IN_ROW + 1),
                StickerManager.INSTANCE.getAllStickerListForAdapter(getContext()));
        defaultStickers.setAdapter(stickersAdapter);
        // View type 0 takes one column; every other view type spans the full row of four.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch(stickersAdapter.getItemViewType(position)) {
                    case 0:
                        return 1;
                    default:
                        return gridLayoutManager.getSpanCount();
                }
            }
        });

        // The result is reset to null before finishing so the same sticker is not delivered again
        // to a later observer.
        stickerViewModel.getResult().observe(this, sticker -> {
            if (sticker != null) {
                stickerViewModel.getResult().postValue(null);
                Intent returnIntent = new Intent();
                returnIntent.putExtra("sticker", sticker);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
    }

    @Override
    public void onItemClick(Sticker sticker) {
        // The lambda returns null because the Kotlin callback expects a return value when called
        // from Java.
        VersionControllerKt.stickerSelected(this, sticker, () -> {
            stickerViewModel.makePayment(sticker);
            return null;
        });
    }

    @Override
    protected BaseViewModel initViewModel() {
        stickerViewModel = stickerViewModel == null ? getViewModel() : stickerViewModel;
        return stickerViewModel;
    }

    @Override
    protected boolean canShowProgress(@Nullable RequestType requestType) {
        // Returns false for every request type.
        return false;
    }

    private StickerViewModel getViewModel() {
        stickerViewModel = ViewModelProviders.of(this, viewModelFactory).get(StickerViewModel.class);
        return stickerViewModel;
    }
}
