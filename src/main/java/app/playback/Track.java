/*
 * Holds the items of one type placed on a single lane, with no two in-point ranges overlapping,
 * kept in order of in-point start. Sorters fill it through tryAdd, which refreshes the cached
 * union of ranges that findItemAt compares the playhead against.
 */
package app.playback;

import com.ralnoza.composition.items.MediaItem;
import com.dorroro.timing.TimeRange;
import com.dorroro.timing.Timestamp;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Track {

    /**
     * Set only by computeRange, so it stays unset until the first successful tryAdd or an explicit
     * computeRange.
     */
    private Timestamp totalRange;
    private UUID trackId = UUID.randomUUID();
    private MediaItem.ItemType itemType;
    private List<MediaItem> items;

    public Track(MediaItem.ItemType itemType, String id) {
        this.itemType = itemType;
        items = new ArrayList<>();
    }

    /**
     * Rejected items leave the list and the cached range unchanged.
     */
    public boolean tryAdd(MediaItem item) {
        boolean success = canAdd(item);
        if (success) {
            int insertIndex = findInsertIndex(item);
            items.add(insertIndex, item);
            computeRange();
        }

        return success;
    }

    public Timestamp computeRange() {
        Timestamp total = Timestamp.zero();
        for (MediaItem qItem : items) {
            total = Timestamp.union(total, qItem.getInPoint().getRange());
        }

        totalRange = total;
        return total;
    }

    public UUID getTrackId() {
        return trackId;
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * Equal starts go after existing ones: with starts 1, 3 and 5, a new item starting at 3 is
     * inserted at index 2.
     */
    private int findInsertIndex(MediaItem item) {
        int index = 0;
        Timestamp inPoint = item.getInPoint().start;
        for (; index < items.size(); index++) {
            if (Timestamp.compare(inPoint, items.get(index).getInPoint().start) < 0)
                break;
        }

        return index;
    }

    public boolean containsItem(MediaItem qItem) {
        if (qItem == null)
            return false;

        return items.contains(qItem);
    }

    /**
     * Falls back to the first item when the playhead lies beyond the cached range or no item
     * covers it, so it returns null only for an empty track.
     */
    public MediaItem findItemAt(Timestamp playhead) {

        if (items.size() == 0)
            return null;

        if (Timestamp.compare(playhead, totalRange) > 0) {
            return items.get(0);
        }

        for (MediaItem item : items) {
            TimeRange span = item.getInPoint();
            if (span.contains(playhead)) {
                if (Timestamp.compare(span.start, playhead) <= 0)
                    return item;
            }
        }

        return items.get(0);
    }

    /**
     * Rejects null, an item already held, an item of another type, and any item whose range
     * overlaps one already placed.
     */
    public boolean canAdd(MediaItem qItem) {
        if (qItem == null || containsItem(qItem))
            return false;

        if (itemType != qItem.getType()) {
            return false;
        }

        TimeRange range = qItem.getInPoint();
        for (MediaItem nextItem : items) {
            if (range.overlaps(nextItem.getInPoint())) {
                return false;
            }
        }

        return true;
    }

    /**
     * The cached range is kept; computeRange must be called to reset it.
     */
    public void clear() {
        items.clear();
    }
}
