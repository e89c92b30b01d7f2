/*
 * Builds a path for a new .m4a file in an "audio" folder under the storage path, creating the
 * folder if needed, and returns null if it cannot.
 */
package media;

import android.content.Context;
import android.util.Log;

import com.android.volley.UrlTypes;
import com.peldanex.managers.SDCardManager;

import java.io.File;
import java.util.UUID;

public class AudioFilePaths
{
    public static String newAudioFilePath(Context context)
    {
        File directory = new File(SDCardManager.getInstance().getPath(UrlTypes.TYPE.all),"audio");



        if (!directory.exists() && !directory.mkdirs())
        {
            Log.e("error", "failed to create directory");
            return null;
        }

        // A random UUID keeps each file name distinct.
        String imageFileName = "AUDIO_" + UUID.randomUUID().toString();

        return directory.getPath() + File.separator + imageFileName + ".m4a";
    }
}
