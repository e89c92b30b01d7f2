/*
 * Loads feed data through a two-level lookup. The first level is a shared WobbleCache in memory,
 * and the second is files found through SDCardManager by type and path. Files read from disk are
 * wrapped in entries that last one day and are placed in memory for the next lookup. The loader is
 * a lazily created single instance, so every caller shares one cache.
 */
package com.peldanex.ui.view.stickers;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.UrlTypes;
import com.android.volley.Cache;
import com.peldanex.managers.SDCardManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WobbleFeedLoader {

    private static WobbleFeedLoader mWobbleFeedLoader;
    private WobbleCache mCache;

    private WobbleFeedLoader() {
        mCache = new WobbleCache();
    }

    private WobbleEntry createEntry() {
        WobbleEntry entry = new WobbleEntry();
        // Both TTLs are set to one day ahead, since 86400 seconds times 1000 is 86,400,000 ms.
        entry.softTtl = System.currentTimeMillis() + 86400 * 1000L;
        entry.lastModified = System.currentTimeMillis();
        entry.ttl = System.currentTimeMillis() + 86400 * 1000L;
        return entry;
    }

    public static WobbleFeedLoader getLoader() {
        // Created on first use; this check has no locking.
        if (mWobbleFeedLoader == null) {
            mWobbleFeedLoader = new WobbleFeedLoader();
        }
        return mWobbleFeedLoader;
    }

    private static byte[] streamToBytes(InputStream in, int length) throws IOException {
        byte[] bytes = new byte[length];
        int count;
        int pos = 0;
        // read may return fewer bytes than asked for, so the loop keeps reading until length bytes
        // arrive or the stream ends.
        while (pos < length && ((count = in.read(bytes, pos, length - pos)) != -1)) {
            pos += count;
        }
        // A stream that ends early, such as a file that shrank after its length was read, produces
        // an error instead of a partly filled array.
        if (pos != length) {
            throw new IOException("Expected " + length + " bytes, read " + pos + " bytes");
        }
        return bytes;
    }

    public WobbleEntry get(String key) {
        // The cast requires every entry stored under this key to be a WobbleEntry; a plain
        // Cache.Entry put through put would throw ClassCastException.
        return (WobbleEntry) mCache.get(key);
    }

    public void put(String key, Cache.Entry entry) {
        mCache.put(key, entry);
    }

    public void remove(String path, UrlTypes.TYPE type) {
        // Empty or null paths are ignored entirely, so neither the cache nor the disk is touched.
        if (!TextUtils.isEmpty(path)) {
            mCache.remove(path);
            File file = SDCardManager.getInstance().getFile(type, path);
            if (file.exists()) {
                try {
                    file.delete();
                } catch (Exception e) {
                }
            }
        }
    }

    public void writeBitmap(UrlTypes.TYPE filetype, String filename, Bitmap bmp) {
        try {
            File file = SDCardManager.getInstance().getFile(filetype, filename);
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            // IOExceptions here are caught and not passed on.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
        }
    }

    public Cache.Entry get(String url, UrlTypes.TYPE type) {
        Cache.Entry entry = (WobbleEntry) mCache.get(url);
        if (entry == null) {
            // The URL itself is used as the file key, the same key remove and writeBitmap use for
            // their files.
            File file = SDCardManager.getInstance().getFile(type, url);
            if (file.exists()) {
                try {
                    entry = createEntry();
                    try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
                        // The int cast limits files to about 2 GB; the whole file is read into
                        // memory.
                        entry.data = streamToBytes(in, (int) file.length());
                    }
                    mCache.put(url, entry);
                } catch (Exception e) {
                    // Any read or parse failure makes the method return null as though nothing was
                    // found, and no entry is cached.
                    entry = null;
                }
            }
        }
        return entry;
    }
}
