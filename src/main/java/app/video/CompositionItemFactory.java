package app.video;

import app.video.media.timing.TimeSpan;
import app.audio.mixer.FadeAudioItem;

import com.ralnoza.composition.items.AudioItem;

public class CompositionItemFactory {

    public static AudioItem createItem(String sourceUri, float volume, TimeSpan value, TimeSpan range) {
        // Any null argument yields null rather than a partly configured item.
        if (sourceUri == null || value == null || range == null) {
            return null;
        }

        AudioItem audioItem = new AudioItem(sourceUri);
        audioItem.setVolume(volume);
        audioItem.setRange(value);
        audioItem.accept(range);

        return audioItem;
    }

    public static AudioItem createItem(FadeAudioItem item) {
        if (item == null) {
            return null;
        }

        // Built from the fade item's path. Ranges and fade come from applySource.
        AudioItem result = new AudioItem(item.getPath());
        applySource(result, item);

        return result;
    }

    public static void applySource(AudioItem result, FadeAudioItem item) {
        if (result == null || item == null) {
            return;
        }

        // Overwrites any earlier volume on result with 1.
        result.setVolume(1);
        // The source range goes to accept and the target range to setRange, matching range and
        // value in the first createItem.
        result.accept(item.getSourceRange());
        result.setRange(item.getTargetRange());
        result.setFade(item);
    }
}
