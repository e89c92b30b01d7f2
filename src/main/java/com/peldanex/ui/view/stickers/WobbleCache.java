/*
 * Implements Volley's Cache interface as a small in-memory map kept in access order, with no disk
 * storage. When it nears 30 entries, a put first removes a batch of the least recently used
 * entries. Every public method is synchronized on the instance.
 */
package com.peldanex.ui.view.stickers;

import com.android.volley.Cache;
import com.android.volley.VolleyLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WobbleCache implements Cache {

    // Maximum size of the mEntries.
    private final int mMaxCacheSize;
    // Map of the mEntries, sorted by last-use.
    private final Map<String, Cache.Entry> mEntries = new LinkedHashMap<String, Cache.Entry>(16, .75f, true);
    // Entry counter used to decide when to prune; decremented on removal.
    private long mTotalSize = 0;

    public WobbleCache() {
        mMaxCacheSize = 30;
    }

    private void pruneIfNeeded() {
        // With a limit of 30, pruning starts once 29 entries are counted. For example, adding a
        // thirtieth key first drops 11 old entries, leaving 18, and then stores the new one for
        // 19.
        if ((mTotalSize + 1) < mMaxCacheSize) {
            return;
        }
        if (VolleyLog.DEBUG) {
            VolleyLog.d("Pruning old cache entries.");
        }

        int pruneIterator = 0;
        int pruneTop = 10;
        Iterator<Map.Entry<String, Cache.Entry>> iterator = mEntries.entrySet().iterator();
        while (iterator.hasNext()) {
            // The loop removes entries from the front of the access-ordered map, so the oldest go
            // first. It stops after the eleventh removal, or sooner if the map runs out.
            iterator.remove();
            pruneIterator++;
            if (pruneIterator > pruneTop) {
                break;
            }
        }
    }

    private void removeEntry(String key) {
        Cache.Entry entry = mEntries.get(key);
        if (entry != null) {
            // The count changes only when the key was present, so removing a missing key leaves it
            // alone.
            mTotalSize -= 1;
            mEntries.remove(key);
        }
    }

    @Override
    public synchronized void clear() {
        mEntries.clear();
        mTotalSize = 0;
    }

    @Override
    public synchronized Cache.Entry get(String key) {
        return mEntries.get(key);
    }

    public synchronized List<String> getKeysList() {
        List<String> keys = null;
        // Returns null rather than an empty list when nothing is cached, so callers must check for
        // null.
        if (mEntries != null && mEntries.size() > 0) {
            keys = new ArrayList<String>();
            keys.addAll(mEntries.keySet());
            return keys;
        }
        return null;
    }

    @Override
    public synchronized void initialize() {
    }

    @Override
    public synchronized void invalidate(String key, boolean fullExpire) {
        Cache.Entry entry = get(key);
        if (entry != null) {
            // A zero soft TTL marks the entry as needing refresh, and a zero hard TTL with
            // fullExpire marks it expired. The entry object is changed in place.
            entry.softTtl = 0;
            if (fullExpire) {
                entry.ttl = 0;
            }
            // Putting the entry back moves it to the most recent position and can also trigger
            // pruning.
            put(key, entry);
        }
    }

    @Override
    public synchronized void put(String key, Cache.Entry entry) {
        // Pruning runs before the insert, even when the key already exists.
        pruneIfNeeded();
        mEntries.put(key, entry);
        // The count is reset from the map size after each put.
        mTotalSize = mEntries.size();
    }

    @Override
    public synchronized void remove(String key) {
        removeEntry(key);
    }

}
