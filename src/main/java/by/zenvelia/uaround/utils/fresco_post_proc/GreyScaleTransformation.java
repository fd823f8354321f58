/*
 * Makes a grey copy of a bitmap for Glide by drawing the source, through a colour matrix with zero
 * saturation, onto a bitmap of the same size taken from the pool.
 */
package by.zenvelia.uaround.utils.fresco_post_proc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Glide transformation: the image in shades of grey. */
public class GreyScaleTransformation extends BitmapTransformation {

    private static final String ID = "by.zenvelia.uaround.utils.fresco_post_proc.GreyScaleTransformation";

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        // Zero saturation gives red, green and blue one weighted luminance value and leaves alpha
        // unchanged.
        matrix.setSaturation(0f);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(toTransform, 0, 0, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // The class has no parameters, so every instance is equal. hashCode and the disk cache key
        // come from the fixed ID alone, which means any instance reuses results cached by another.
        return o instanceof GreyScaleTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(StandardCharsets.UTF_8));
    }
}
