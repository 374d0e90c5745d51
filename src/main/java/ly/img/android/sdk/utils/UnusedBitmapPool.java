package ly.img.android.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps bitmaps that are no longer used, so that a later bitmap of the same size and config can
 * reuse one instead of a new allocation.
 */
public class UnusedBitmapPool {
    private static final int MAX_POOL_SIZE = 8;
    private static final UnusedBitmapPool INSTANCE = new UnusedBitmapPool();

    private final List<Bitmap> unusedBitmaps = new ArrayList<>();

    public static UnusedBitmapPool get() {
        return INSTANCE;
    }

    /**
     * Returns a mutable, fully transparent bitmap: a pooled one of the same size and config, or a
     * new one.
     */
    public Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        synchronized (unusedBitmaps) {
            Iterator<Bitmap> it = unusedBitmaps.iterator();
            while (it.hasNext()) {
                Bitmap bitmap = it.next();
                if (bitmap.getWidth() == width && bitmap.getHeight() == height && bitmap.getConfig() == config) {
                    it.remove();
                    bitmap.eraseColor(Color.TRANSPARENT);
                    return bitmap;
                }
            }
        }
        return Bitmap.createBitmap(width, height, config);
    }

    /**
     * Hands a bitmap back to the pool; when the pool is full, it is recycled.
     */
    public void recycle(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || !bitmap.isMutable()) {
            return;
        }
        synchronized (unusedBitmaps) {
            if (unusedBitmaps.contains(bitmap)) {
                return;
            }
            if (unusedBitmaps.size() < MAX_POOL_SIZE) {
                unusedBitmaps.add(bitmap);
                return;
            }
        }
        bitmap.recycle();
    }
}
