/*
 * Opens a media file and selects its video track, keeping the MediaExtractor open so it can be
 * read later. An item counts as ready once prepared is set or an extractor is open.
 */
package com.ralnoza.composition.items;

import android.media.MediaExtractor;

import media.TrackSelector;

public class VideoItem extends MediaItem{
    private boolean prepared;

    @Override
    public boolean isReady()
    {
        // Skips reopening when an extractor is already open or the item has been marked prepared.
        if( prepared || this.extractor != null) //previously loaded
            return true;

        super.isReady();

        try {
            this.extractor = new MediaExtractor();

            this.extractor.setDataSource(path);

            // A value of -1 from selectVideoTrack means there is no video track: the extractor is
            // released and the item is not ready.
            this.trackIndex = TrackSelector.selectVideoTrack(this.extractor);
            if (this.trackIndex == -1) {
                this.extractor.release();
                this.extractor = null;
                return false;
            } else {
                return true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();

            // The extractor may already exist when setDataSource throws, so it is released before
            // the reference is cleared.
            if(this.extractor != null)
                this.extractor.release();
            this.extractor = null;

            return false;
        }
    }

    @Override
    public void releaseExtractor() {
        super.releaseExtractor();
    }

    public boolean isPrepared()
    {
        return this.prepared;
    }

    /**
     * Passes a null item type, so getType() returns null for these items.
     */
    protected VideoItem() {
        super(null);
    }
}
