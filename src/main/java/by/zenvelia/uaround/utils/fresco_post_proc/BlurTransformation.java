/*
 * Blurs a bitmap for Glide by running a box blur along the rows and then along the columns, three
 * times over, on an ARGB copy of the pixels. transform drives boxBlur, which walks a flat int
 * array through a step and a stride so that one routine serves both rows and columns. equals,
 * hashCode and updateDiskCacheKey are all built from the radius, so Glide caches each radius as a
 * separate entry.
 */
package by.zenvelia.uaround.utils.fresco_post_proc;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Glide transformation: blurs the image (three box-blur passes of the given radius, in px). */
public class BlurTransformation extends BitmapTransformation {

    private static final String ID = "by.zenvelia.uaround.utils.fresco_post_proc.BlurTransformation.";
    private final int radius;

    public BlurTransformation(int radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The output keeps the source size, and outWidth and outHeight are not used. Rows are
        // blurred from pixels into tmp and columns back into pixels, so the result is in pixels
        // again after each pass.
        int w = toTransform.getWidth(), h = toTransform.getHeight();
        int[] pixels = new int[w * h], tmp = new int[w * h];
        toTransform.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, tmp, w, h, 1, w);   // rows
            boxBlur(tmp, pixels, h, w, w, 1);   // columns
        }
        Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Averages each pixel of every line with its neighbours within radius (edges clamped).
     * len pixels per line, step between pixels of a line, stride between lines.
     */
    private void boxBlur(int[] in, int[] out, int len, int lines, int step, int stride) {
        // This is a sliding window sum. It starts centred on pixel 0, with indexes outside the
        // line clamped to the edge pixel. Each step writes the truncated average, then adds the
        // pixel that enters the window and drops the one that leaves it. For radius 1 and one
        // channel 30, 60, 90, the start is 30+30+60=120, so out is 40; then +90-30 gives 180, so
        // out is 60.
        int size = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * stride, a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[base + Math.min(Math.max(i, 0), len - 1) * step];
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                out[base + i * step] = (a / size) << 24 | (r / size) << 16 | (g / size) << 8 | (b / size);
                int add = in[base + Math.min(i + radius + 1, len - 1) * step];
                int sub = in[base + Math.max(i - radius, 0) * step];
                a += (add >>> 24) - (sub >>> 24);
                r += ((add >> 16) & 0xff) - ((sub >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((sub >> 8) & 0xff);
                b += (add & 0xff) - (sub & 0xff);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation && ((BlurTransformation) o).radius == radius;
    }

    @Override
    public int hashCode() {
        // The ID ends with a dot before the radius, so a radius of 25 hashes and keys as the ID
        // followed by 25.
        return (ID + radius).hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + radius).getBytes(StandardCharsets.UTF_8));
    }
}
