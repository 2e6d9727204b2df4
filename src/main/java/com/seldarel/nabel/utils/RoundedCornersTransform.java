/*
 * Glide transformation that redraws the decoded bitmap through a shader onto a pooled bitmap of
 * the same size, painting only a rounded rectangle so the corners outside it stay empty. Radius
 * and corner type together define its identity: equals, hashCode and the disk cache key are all
 * built from them, so Glide reuses a cached result only for an identical radius and type.
 */
package com.seldarel.nabel.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation that clips the image to rounded corners of the given radius in pixels.
 * Apply it after centerCrop so the corners fall on the final image.
 */
public class RoundedCornersTransform extends BitmapTransformation {

    public enum CornerType {
        ALL
    }

    private static final String ID = "com.seldarel.nabel.utils.RoundedCornersTransform";
    private final float radius;
    private final CornerType cornerType;

    public RoundedCornersTransform(float radius, CornerType cornerType) {
        this.radius = radius;
        this.cornerType = cornerType;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // The output has the source's own width and height, so the radius is measured in the
        // source's pixels.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The rectangle covers exactly the bitmap's bounds, so the shader maps source pixels one
        // to one and CLAMP edge stretching never shows.
        paint.setShader(new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        new Canvas(result).drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RoundedCornersTransform)) {
            return false;
        }
        RoundedCornersTransform other = (RoundedCornersTransform) o;
        return other.radius == radius && other.cornerType == cornerType;
    }

    @Override
    public int hashCode() {
        return (ID + radius + cornerType).hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // For radius 8 and ALL the key text is the ID followed by "8.0ALL", encoded as UTF-8; it
        // has to change whenever the drawn output would.
        messageDigest.update((ID + radius + cornerType).getBytes(Charset.forName("UTF-8")));
    }
}
