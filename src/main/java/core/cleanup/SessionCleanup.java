package core.cleanup;

import com.peldanex.application.WobbleApplication;

/**
 * Drops what an editor session left in the application when its view is destroyed: the GL view
 * and the cut-out bitmap.
 */
public class SessionCleanup {

    public static void release() {
        WobbleApplication app = WobbleApplication.getInstance();
        if (app != null) {
            app.setGLView(null);
            app.setCutoutBitmap(null);
        }
    }
}
