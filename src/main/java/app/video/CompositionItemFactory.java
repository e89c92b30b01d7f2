package app.video;

import com.dorroro.timing.TimeRange;
import app.audio.mixer.FadeAudioItem;

import com.ralnoza.composition.items.AudioItem;

public class CompositionItemFactory {

    public static AudioItem createItem(String sourceUri, float volume, TimeRange value, TimeRange range) {
        // Any null argument yields null rather than a partly configured item.
        if (sourceUri == null || value == null || range == null) {
            return null;
        }

        AudioItem audioItem = new AudioItem(sourceUri);
        audioItem.setVolume(volume);
        audioItem.setInPoint(value);
        audioItem.setOutPoint(range);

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
        // The source range goes to the out point and the target range to the in point, matching range and
        // value in the first createItem.
        result.setOutPoint(item.getSourceRange());
        result.setInPoint(item.getTargetRange());
        result.setValueSource(item);
    }
}
