package app.memory;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Process-wide bitmap cache bounded by total bytes; setMaxSize drops the oldest entries to fit.
 */
public class MemoryCache {

    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static void setMaxSize(int bytes) {
        cache.resize(bytes);
    }
}
