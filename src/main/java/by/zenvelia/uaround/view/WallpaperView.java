/*
 * Image view that asks for storage permission each time it is attached. Once access is granted, it
 * loads the preferred wallpaper from the app's assets with Glide and shows it as the view's
 * background.
 */
package by.zenvelia.uaround.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import by.zenvelia.uaround.interfaces.IOnPermission;
import by.zenvelia.uaround.ui.activity.abstr.BaseActivity;
import by.zenvelia.uaround.utils.Constants;
import by.zenvelia.uaround.utils.UriHelper;
import by.zenvelia.uaround.utils.Wallpapers;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import org.jetbrains.annotations.NotNull;

public class WallpaperView extends AppCompatImageView {

    public WallpaperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The context must be a BaseActivity. A failed cast or any other exception here is
        // printed, and the view is left without a wallpaper.
        try {
            ((BaseActivity) getContext()).requestPermissionIfNeeded(Constants.ACCESS_STORAGE,
                    6, new IOnPermission() {
                @Override
                public void onAccess() {
                    Wallpapers.Wallpaper wallpaper = Wallpapers.getPreferredWallpaper();
                    Glide.with(WallpaperView.this)
                            .load(UriHelper.getAssetUri(getContext(), wallpaper.getFile()))
                            .centerCrop().into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NotNull Drawable resource,
                                                    Transition<? super Drawable> transition) {
                            setBackground(resource);
                        }
                    });
                }

                @Override
                public void onDenied() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
