/*
 * Frame-available listener with an empty callback whose getSurface always throws
 * NullPointerException, so it holds no Surface.
 */
package media.codec;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public final class SurfaceOutput
       extends FrameSourceBase
       implements SurfaceTexture.OnFrameAvailableListener
{
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture)
    {
    }

    public final Surface getSurface()
    {
        // this output holds no surface
        throw new NullPointerException();
    }
}
