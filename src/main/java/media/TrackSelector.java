/*
 * Picks the first audio or video track of a MediaExtractor by scanning track formats in index
 * order and checking whether the MIME type starts with "audio/" or "video/". The matching track is
 * selected on the extractor and its index returned. A result of -1 means no track matched and
 * nothing was selected.
 */
package media;

import android.media.MediaExtractor;
import android.media.MediaFormat;

public class TrackSelector
{
    public static int selectAudioTrack(MediaExtractor extractor)
    {
        int numTracks = extractor.getTrackCount();

        // Only the first match counts: with tracks video, audio, audio the audio index is 1.
        for (int i = 0; i < numTracks; i++)
        {
            MediaFormat format = extractor.getTrackFormat(i);
            if (isAudio(format))
            {
                extractor.selectTrack(i);
                return i;
            }
        }

        return -1;
    }

    public static int selectVideoTrack(MediaExtractor extractor)
    {
        int numTracks = extractor.getTrackCount();

        for (int i = 0; i < numTracks; i++)
        {
            MediaFormat format = extractor.getTrackFormat(i);
            if (isVideo(format))
            {
                extractor.selectTrack(i);
                return i;
            }
        }

        return -1;
    }


    private static boolean isVideo(MediaFormat format)
    {
        return getMime(format).startsWith("video/");
    }

    private static String getMime(MediaFormat format)
    {
        return format.getString(MediaFormat.KEY_MIME);
    }

    private static boolean isAudio(MediaFormat format)
    {
        return getMime(format).startsWith("audio/");
    }


}
