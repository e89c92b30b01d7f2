/*
 * Exports the edited clip: startSave renders the filter graph over an input video into a temporary
 * file, then either muxes in audio and copies the result to a new gallery file, or turns it into a
 * GIF. begin() decides whether audio must first be extracted from the source; for an audio/mpeg
 * source it starts a background thread that either runs an AudioMixer through loadVideoSource or
 * trims the audio into params.outputUri. The loading and loadFailed flags link the two paths: the
 * render completion handler waits while loading is true and stops if extraction failed. Progress
 * and outcomes go to the SaveVideoConfig.Listener given to setListener.
 */
package app.audio.mixer;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.video.CompositionItemFactory;
import app.video.VideoClip;
import app.video.VideoProcessor;
import com.peldanex.application.GLApplication;
import com.peldanex.gl.anim.SaveFilter;
import com.peldanex.gl.anim.SaveVideoConfig;
import com.peldanex.gl.effects.VideoGroupFilter;
import com.peldanex.managers.WobblePointsManager;
import com.peldanex.models.Layer;
import com.peldanex.opengl.video.IPlayer;
import com.peldanex.ui.png.PNGPlayer;
import com.peldanex.util.FileUtils;
import com.peldanex.util.Utils;
import com.peldanex.videos.trim.VideoUtils;
import com.ralnoza.composition.items.AudioItem;
import com.dorroro.timing.TimeRange;
import com.dorroro.timing.Timestamp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class VideoExporter {

    /**
     * Set in begin from the source's MIME type; it only decides whether the audio-extraction
     * thread starts.
     */
    private boolean audioIsMpeg = false;
    private final VideoClip params;
    private AudioMixer reader;
    private SaveVideoConfig.Listener listener;
    /**
     * Audio extracted by the AudioMixer; when non-null it takes priority over params.outputUri and
     * params.sourceUri as the soundtrack.
     */
    private AudioItem audioClip;
    /**
     * True from the start of loadVideoSource until an AudioMixer callback or a start failure
     * clears it; volatile because the render completion handler polls it from another thread.
     */
    private volatile boolean loading = false;
    private Context context;
    /**
     * Set by the AudioMixer cancel and failure callbacks, which have already told the listener, so
     * the completion handler returns without producing output.
     */
    private boolean loadFailed;

    public VideoExporter(Context context,VideoClip params){
        this.context = context;
        this.params = params;
        this.reader = null;
        this.audioClip = null;
    }

    private void clearLoading(){
        loading = false;
    }

    private void startSave(){

        SaveFilter filter = new SaveFilter();
        WobblePointsManager.WobbleInstance wobble = params.wobble;

        int width = params.width;
        int height = params.height;

        VideoGroupFilter videoLayerFilter = params.videoFilter;

        // create APNG
        List <IPlayer> apngSource = new ArrayList <>();
        // One PNGPlayer per APNG layer, at that layer's fps, passed to the SaveFilter as extra
        // sources.
        for (int i = 0; i < videoLayerFilter.getApngLayer().size(); i++) {
            Layer apngLayer = videoLayerFilter.getApngLayer().get(i);
            PNGPlayer pngPlayer = PNGPlayer.createPlayer(context, apngLayer.mPath, null,apngLayer.type);
            pngPlayer.setFPS(apngLayer.fps);
            apngSource.add(pngPlayer);
        }

        // The duration is passed scaled by 1000.
        filter.setValues(
            wobble.getBitmap(),
            wobble.getMaskMat(),
            width, height,
            wobble.getOpenCVMotionFilter(),
            1000L * params.duration,
            params.size,
            videoLayerFilter,
            apngSource
        );

        // Bundled raw resource used as the render input when no overlay video has been added.
        String appRawVideo = "android.resource://" + GLApplication.getInstance().getPackageName() + "/2131558402";

        ArrayList <String> input = new ArrayList <>();
        // With an overlay, its file becomes the render input and its preview player is released
        // first; a failure there is only logged.
        if (videoLayerFilter.isOverlayAdded()){
            input.add(videoLayerFilter.getOverlayLayer().mPath);
            try {
                videoLayerFilter.getOverlayLayer().mVideoPlayerInternal.release();
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            input.add(appRawVideo);
        }
        File outFile = Utils.getTempVideoFile(false);

        SaveVideoConfig config = new SaveVideoConfig(input,outFile.getAbsolutePath())
            .filter(filter)
            .videoBitrate(estimateBitrate(width, height))
            .loopCount(params.duration/2)
            .size(width,height)
            .listener(new SaveVideoConfig.Listener() {
                @Override
                public void onProgress(double progress) {
                    if(listener != null){
                        listener.onProgress((float)progress);
                    }
                }

                @Override
                public void onCanceled() {
                    if(listener != null){
                        listener.onCanceled();
                    }

                    reset();
                }

                @Override
                public void onCompleted(final String pathVideo) {

                        // wait until the audio track of the source has been extracted
                        while (loading){

                        }
                        // On cancel or failure the AudioMixer callbacks have already reported the
                        // outcome, so this returns without calling the listener.
                        if(loadFailed){
                            reset();
                            return;
                        }
                    // Soundtrack priority: the extracted audioClip, then params.outputUri from the
                    // older-device trim, then the original source; with none of them the video
                    // goes on without added audio.
                    if(!params.saveAsGif){
                        // Passes the rendered file and params.repeatCount to
                        // VideoUtils.appendVideo and continues with the path it returns.
                        String afterSave = VideoUtils.appendVideo(pathVideo,params.repeatCount);
                        if(audioClip != null){
                            Uri audioUri = Uri.parse(audioClip.getPath());
                            afterSave = VideoUtils.addAudio(new File(afterSave),audioUri,false);
                        }else if(params.outputUri != null){
                            afterSave = VideoUtils.addAudio(new File(afterSave),params.outputUri,false);

                        }else if(params.sourceUri != null){
                            afterSave = VideoUtils.addAudio(new File(afterSave),params.sourceUri,false);
                        }

                        // The result is copied to a new file and media-scanned; an IOException
                        // from the copy is reported through onFailed instead of onCompleted.
                        File dstFile = Utils.getNewVideoFile(false);
                        try{
                            copyFile(new File(afterSave),dstFile);
                            Utils.scanMedia(context,dstFile.getAbsolutePath(),null);
                            if(listener != null){
                                listener.onCompleted(dstFile.getAbsolutePath());
                            }
                        }catch (IOException e){
                            e.printStackTrace();
                            if(listener != null){
                                listener.onFailed(e);
                            }
                        }
                    }else {
                        Log.d("Test","Start create GIF");
                        final File tempGif = Utils.getTempGifFile();

                        // onFinish copies the temporary GIF to a new gallery file, reports it or
                        // the copy failure, then resets.
                        VideoProcessor.getInstance().setListener(new VideoProcessor.ProgressListener() {
                            @Override
                            public void onProgress(float progress) {
                                Log.d("Test", "onProgress GIF " + progress);
                            }

                            @Override
                            public void onFinish() {
                                try {
                                    File dstFile = Utils.getNewGifFile();
                                    copyFile(tempGif, new File(dstFile.getAbsolutePath()));
                                    Utils.scanMedia(context, dstFile.getAbsolutePath(), null);
                                    if (listener != null) {
                                        listener.onCompleted(dstFile.getAbsolutePath());
                                    }
                                    Log.d("Test","End create GIF");
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    if (listener != null) {
                                        listener.onFailed(e);
                                    }
                                }
                                reset();
                            }
                        });
                        int fps;
                        // Quality below 4 extracts at 30 fps; quality 4 and above uses 24.
                        if(params.quality < 4){
                            fps = 30;
                        }else {
                            fps = 24;
                        }
                        VideoProcessor.getInstance().extractFrames(pathVideo,tempGif.getAbsolutePath(),fps);
                    }
                }

                @Override
                public void onFailed(Exception e) {
                    if(listener != null){
                        listener.onFailed(e);
                    }
                    reset();
                }
            });
        config.start();
    }

    public void loadVideoSource() throws IOException {
        // Does nothing without a source URI; once loading is set, every path ends in clearLoading,
        // and a start() failure also rethrows, so the completion handler never waits on an
        // extraction that cannot finish.
        if(params.sourceUri != null){
            String path = FileUtils.getPath(context,params.sourceUri);
            loading = true;
            // Asks for audio covering duration times repeatCount seconds, e.g. 5 s repeated 3
            // times gives 15 s.
            reader = new AudioMixer(path, Timestamp.ofSeconds(params.duration * params.repeatCount));
            reader.setListener(new AudioMixer.Listener() {
                @Override
                public void onProgress(AudioMixer reader, float value) {
                }

                @Override
                public void onFinished(AudioMixer reader, String audioPath, Timestamp duration) {
                    // An empty path means no audio was produced; audioClip stays null and the save
                    // falls back to outputUri or sourceUri.
                    if(!TextUtils.isEmpty(audioPath)){
                        // The clip spans 0 to the reported duration, and that one range is given
                        // to createItem twice.
                        TimeRange span = TimeRange.of(Timestamp.zero(),duration);
                        audioClip = CompositionItemFactory.createItem(
                                audioPath, 1.0f, span, span
                        );
                    }else {
                        audioClip = null;
                    }

                    clearLoading();
                }

                @Override
                public void onCancelled(AudioMixer reader) {
                    loadFailed = true;
                    clearLoading();
                    if(listener != null){
                        listener.onCanceled();
                    }
                }

                @Override
                public void onFailed(AudioMixer reader, String error) {
                    loadFailed = true;
                    clearLoading();
                    if(listener != null){
                        listener.onFailed(new Exception("Some error!!"));
                    }
                }
            });

            try {
                reader.start();
            }catch (Exception e){
                clearLoading();
                throw e;
            }
        }
    }

    /**
     * Always returns true; without a source URI, or for GIF output, rendering starts at once with
     * no audio work.
     */
    public boolean begin(){
        if(params.sourceUri == null || params.saveAsGif){
            startSave();
            return true;
        }
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(GLApplication.getInstance(),params.sourceUri);
            // A null MIME type throws here and lands in the catch, which still falls through to
            // startSave.
            String mime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            audioIsMpeg = mime.equalsIgnoreCase("audio/mpeg");
            if(audioIsMpeg){
                // The thread still reads the duration from the retriever on older devices, so it
                // releases the retriever in its own finally instead of here.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if(Utils.hasLollipop()){ // if 5.0 and greater
                                loadVideoSource();
                            }else {
                                // Duration metadata is in milliseconds; the whole range 0 to
                                // lengthTime is trimmed, and a non-empty result becomes
                                // params.outputUri.
                                int lengthTime = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                                String path = VideoUtils.trimAudio(lengthTime,params.sourceUri,0,lengthTime);
                                if(!TextUtils.isEmpty(path)){
                                    params.outputUri = Uri.parse(path);
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }finally {
                            try {
                                retriever.release();
                            } catch (Exception ignore) {
                            }
                        }
                    }
                }).start();
            }else {
                retriever.release();
            }
        }catch (Exception e){
            e.printStackTrace();
            try {
                retriever.release();
            } catch (Exception ignore) {
            }
        }
        // Rendering starts right away on every path, running alongside any audio thread started
        // above.
        startSave();
        return true;
    }
    public void setListener(SaveVideoConfig.Listener listener) {
        this.listener = listener;
    }

    private void reset(){
    }

    /**
     * width*height*7.5, e.g. 1280x720 gives 921600*7.5 = 6912000.
     */
    private int estimateBitrate(int width,int height){
        return (int) (width * 7.5 * height);
    }

    /**
     * Copies src to dst in 1024-byte chunks, overwriting dst; both streams are closed even when a
     * read or write throws.
     */
    public static void copyFile(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            try (OutputStream out = new FileOutputStream(dst)) {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }

}
