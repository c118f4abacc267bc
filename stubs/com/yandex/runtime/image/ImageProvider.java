// Stand-in for the Yandex MapKit runtime (com.yandex.runtime.image.ImageProvider): a lazily loaded
// icon bitmap.
package com.yandex.runtime.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

public final class ImageProvider {
    private static final int FALLBACK_SIZE_PX = 32;

    private final Context context;
    private final int resId;
    private Bitmap image;
    private boolean loaded;

    private ImageProvider(Context context, int resId) {
        this.context = context;
        this.resId = resId;
    }

    /** Nothing is read until getImage(), so an unknown id (e.g. 0) does not throw here. */
    public static ImageProvider fromResource(Context context, int resId) {
        return new ImageProvider(context, resId);
    }

    /** The drawable as a bitmap, or null when the resource does not exist or cannot be read. */
    public Bitmap getImage() {
        if (!loaded) {
            loaded = true;
            image = load();
        }
        return image;
    }

    @SuppressWarnings("deprecation")
    private Bitmap load() {
        if (context == null || resId == 0) {
            return null;
        }
        Drawable drawable;
        try {
            drawable = Build.VERSION.SDK_INT >= 21
                    ? context.getDrawable(resId)
                    : context.getResources().getDrawable(resId);
        } catch (RuntimeException e) {
            return null;
        }
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : FALLBACK_SIZE_PX;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : FALLBACK_SIZE_PX;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
