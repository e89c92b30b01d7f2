/*
 * Opens an audio file, finds its audio track and records that track's MediaFormat. The MIME type
 * is recorded only when the format is complete. An optional ValueSource and a volume are stored
 * alongside the audio.
 */
package com.ralnoza.composition.items;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import media.TrackSelector;

public class AudioItem extends MediaItem {
    private ValueSource valueSource;
    private float volume = 1f;

    public AudioItem(String mediaPath) {
        super(ItemType.AUDIO_ITEM);

        this.path = mediaPath;
         if(isReady())
         {
             // The extractor is released right after the format is read, so a later isReady() call
             // opens a new one.
             this.format = this.extractor.getTrackFormat(this.trackIndex);
             close();
             // The MIME type is set only when the channel count, MIME and sample rate are all
             // present; otherwise mimeType stays null even though format is set.
             if(this.format.containsKey(MediaFormat.KEY_CHANNEL_COUNT) && this.format.containsKey(MediaFormat.KEY_MIME) && this.format.containsKey(MediaFormat.KEY_SAMPLE_RATE)){
                 this.mimeType = this.format.getString(MediaFormat.KEY_MIME);
             }
         }

    }

    public void setValueSource(ValueSource valueSource)
    {
        this.valueSource = valueSource;
    }

    public ValueSource getValueSource()
    {
        return this.valueSource;
    }

    public void setVolume(float volume)
    {
        this.volume = volume;
    }

    @Override
    public boolean isReady()
    {
        // An extractor that is already open means a track has already been found, so it is reused
        // rather than reopened.
        if(this.extractor != null)
            return true;

        super.isReady();

        try {
            this.extractor = new MediaExtractor();

            this.extractor.setDataSource(path);

            this.trackIndex = TrackSelector.selectAudioTrack(this.extractor);
            // A value of -1 from selectAudioTrack means the file has no usable audio track, so the
            // extractor is freed and the item counts as not ready.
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

            // setDataSource or track selection can throw after the extractor exists, so it is
            // released here to avoid leaking it.
            if(this.extractor != null)
                this.extractor.release();
            this.extractor = null;

            return false;
        }
    }
}
