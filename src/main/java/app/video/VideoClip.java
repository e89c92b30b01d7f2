package app.video;

import android.net.Uri;

import com.peldanex.managers.WobblePointsManager;
import com.peldanex.util.GLVideoGroupFilter;

/**
 * Mutable holder for one clip's URIs, size, timing, volume, rotation and effects. Nothing
 * validates the fields.
 */
public class VideoClip {

    public WobblePointsManager.WobbleInstance wobble;
    public GLVideoGroupFilter videoFilter;
    public Uri sourceUri;
    public Uri outputUri;
    public int width;
    public int height;
    public int startTime;
    public int endTime;
    public int volume;
    public int rotation;
    public boolean reversed;
    /** Length of one loop in seconds. */
    public int duration;
    /** Frames in one loop. */
    public int size;
    public int repeatCount;
    public boolean saveAsGif;
    /** GIF quality step. */
    public int quality;
}
