/*
 * Plain holder for a media URI plus an offset and a duration value.
 */
package media;

import android.net.Uri;

public class MediaSourceInfo
{
    private Uri uri;
    public long offsetUs;
    public int durationMs;

    public Uri getUri()
    {
        return uri;
    }

    public void setUri(Uri uri)
    {
        this.uri = uri;
    }
}
