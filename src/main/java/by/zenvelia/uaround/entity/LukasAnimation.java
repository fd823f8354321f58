package by.zenvelia.uaround.entity;

import android.view.View;
import android.view.animation.OvershootInterpolator;

/**
 * The "like" heart: the view pops up from small to a little over full size, stays a moment, then
 * fades away.
 */
public class LukasAnimation {

    private final View view;

    public LukasAnimation(View view) {
        this.view = view;
    }

    public void animate() {
        if (view == null) return;
        view.animate().cancel();
        view.setAlpha(0f);
        view.setScaleX(0.2f);
        view.setScaleY(0.2f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).scaleX(1.2f).scaleY(1.2f).setStartDelay(0).setDuration(450)
                .setInterpolator(new OvershootInterpolator())
                .withEndAction(() -> view.animate().alpha(0f).scaleX(0.9f).scaleY(0.9f)
                        .setStartDelay(600).setDuration(400)
                        .withEndAction(() -> view.setVisibility(View.GONE)).start())
                .start();
    }
}
