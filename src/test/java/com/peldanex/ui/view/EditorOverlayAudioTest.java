/*
 * Tests EditorActivity against the local test server, which serves both the config catalogues and
 * the asset files. The setup makes every MediaPlayer report a 2-second clip and keeps each player
 * the app creates, so tests can inspect source, preparation and looping. Helpers stand in for
 * pieces Robolectric lacks. drawFrame runs the overlay filter's queued GL tasks, overlaySize
 * registers video metadata, and tap binds and clicks one picker item by hand. The tests cover
 * storing the fetched catalogues, downloading and looping a served track, saving a draft after its
 * overlay is removed, and reopening a draft with its overlay and audio.
 */
package com.peldanex.ui.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.peldanex.AppProcess;
import com.peldanex.R;
import com.peldanex.application.WobbleApplication;
import com.peldanex.dbhelper.WobbleHelper;
import com.peldanex.gl.anim.WobbleGLView;
import com.peldanex.gl.effects.VideoGroupFilter;
import com.peldanex.managers.DeviceResourceManager;
import com.peldanex.models.AnimItem;
import com.peldanex.models.Layer;
import com.peldanex.ui.activities.EditorActivity;
import com.peldanex.ui.activities.LauncherActivityTest;
import com.peldanex.ui.activities.MediaTrimActivity;
import com.peldanex.ui.fragments.EditFragment;
import com.peldanex.util.constants.UrlConstants;
import com.peldanex.util.feed.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The editor's catalogues, audio track and layers, with the replacement server as the config and
 * asset hosts: the catalogues it fetches are stored, a picked track is downloaded and played, and
 * a draft keeps its overlay and audio.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EditorOverlayAudioTest {
    /**
     * Directory, relative to the test's working directory, holding the files the test server
     * serves; tests read it directly to compare content.
     */
    private static final String SERVED = "stubs/server/data/";

    /**
     * Set by open(Intent); drawFrame, overlaySize and awaitPreference all work on it.
     */
    private EditorActivity activity;
    /**
     * Every player created since setup, in creation order, so the newest one is last.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void pointAtServer() throws Exception {
        UrlConstants.SERVER_URL = TestServer.start();
        // Audio and video sources play as a 2 s clip; every player the app makes is kept.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /**
     * Takes the EditFragment in content_frame, whose overlap_frame holds the EditorView as its
     * first child.
     */
    private EditorView open(Intent intent) {
        activity = (EditorActivity) AppProcess.launch(intent);
        EditFragment fragment = (EditFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return (EditorView) ((ViewGroup) fragment.getView().findViewById(R.id.overlap_frame)).getChildAt(0);
    }

    /**
     * Gives the application a 320x240 current bitmap before launch, so the editor opens with a
     * picture and no image URI.
     */
    private EditorView open() {
        WobbleApplication app = (WobbleApplication) AppProcess.start();
        app.setCurrentBitmap(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        return open(new Intent(app, EditorActivity.class));
    }

    /** What the GL draw thread does on its next frame (Robolectric never runs the renderer). */
    private VideoGroupFilter drawFrame() {
        VideoGroupFilter filter = (VideoGroupFilter) ((WobbleGLView) activity.findViewById(R.id.glview)).getFilter();
        // Runs tasks queued for the GL thread, such as setting or clearing the overlay layer, on
        // the test thread. settle then runs what they posted back to the main thread.
        filter.getOverlayFilter().runPendingTasks();
        AppProcess.settle();
        return filter;
    }

    /** The bundled overlay 1 as the platform reads it: a 320×240 video. */
    private String overlaySize() {
        // Points at the raw resource olv_1 in this app's package, the same URI the overlay picker
        // uses for overlay 1.
        String overlayUri = "android.resource://" + activity.getPackageName() + "/" + R.raw.olv_1;
        DataSource overlaySource = DataSource.toDataSource(activity, Uri.parse(overlayUri));
        // Registers width and height for that data source, so MediaMetadataRetriever returns 320
        // and 240 when the app reads the overlay.
        ShadowMediaMetadataRetriever.addMetadata(overlaySource, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(overlaySource, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        return overlayUri;
    }

    /**
     * Reads one served file as UTF-8 text, for comparing against what the app stored.
     */
    private static String served(String path) throws Exception {
        return new String(Files.readAllBytes(new File(SERVED + path).toPath()), "UTF-8");
    }

    /**
     * Up to twenty settle passes until the preference is non-empty. It returns quietly if the
     * preference is still empty, leaving the caller's assertion to fail.
     */
    private void awaitPreference(String key) {
        for (int i = 0; i < 20 && TextUtils.isEmpty(DeviceResourceManager.getStringPreferences(activity, key)); i++) AppProcess.settle();
    }

    /**
     * Calls getPopulatedView first, then creates a holder on a detached FrameLayout and binds it
     * at the given position. Clicking the holder's item view acts like tapping that entry, and
     * settle lets the pick's follow-up run.
     */
    private static void tap(OverlayView picker, int position) {
        picker.getPopulatedView();
        RecyclerView.ViewHolder holder = picker.createViewHolder(new FrameLayout(WobbleApplication.getInstance()), 0);
        picker.onBindViewHolder(position, holder);
        holder.itemView.performClick();
        AppProcess.settle();
    }

    @Test
    public void theEditorStoresTheCataloguesTheServerServed() throws Exception {
        // Lower bound for the fetch timestamps, taken before the editor starts its requests.
        long before = System.currentTimeMillis();
        open();
        // Each row pairs a catalogue's preference key and last-fetched key with its file under the
        // served config directory.
        String[][] catalogues = {{"PREFF_OVERLAY", "PREFF_OVERLAY_LAST_FETCHED", "overlay_config.json"},
                {"pref_apng", "PREFF_APNG_LAST_FETCHED", "png_config.json"},
                {"PREFF_AUDIO", "PREFF_AUDIO_LAST_FETCHED", "audio_config.json"}};
        for (String[] catalogue : catalogues) {
            awaitPreference(catalogue[0]);
            // The stored catalogue must equal the served file without its surrounding whitespace.
            assertEquals(served("config.example/o/" + catalogue[2]).trim(), DeviceResourceManager.getStringPreferences(activity, catalogue[0]));
            long fetched = DeviceResourceManager.getLongPreferences(activity, catalogue[1], 0);
            // The last-fetched time must fall between the start of the test and now.
            assertTrue(fetched >= before && fetched <= System.currentTimeMillis());
        }
    }

    @Test
    public void aPickedTrackIsDownloadedAndPreparedInTheLoopingPlayer() throws Exception {
        EditorView editor = open();
        awaitPreference("PREFF_AUDIO");
        // The served catalogue's third entry is track 3, which only the server holds.
        tap(new OverlayView(activity, editor, OverlayView.UI_AUDIO), 2);
        // The download runs in the background, so this settles until a player exists, for at most
        // twenty passes.
        for (int i = 0; i < 20 && players.isEmpty(); i++) AppProcess.settle();

        assertEquals("3", editor.getAudioId());
        // The newest player is the one made for the picked track.
        ShadowMediaPlayer player = shadowOf(players.get(players.size() - 1));
        File file = new File(player.getSourceUri().getPath());
        // The file the player was given holds exactly the bytes of the server's copy of track 3,
        // so the track was downloaded, not read from the app's resources.
        assertArrayEquals(Files.readAllBytes(new File(SERVED + "firebasestorage.googleapis.com/v0/b/YOUR_FIREBASE_BUCKET/o/audio/au_3.mp3").toPath()),
                Files.readAllBytes(file.toPath()));
        assertTrue(player.isPrepared());
        assertTrue(players.get(players.size() - 1).isLooping());
    }

    @Test
    public void anOverlayTakenAwayWithNoneLeavesTheDraftSavedOnBackWithoutOne() throws Exception {
        // Opens the editor with the intent the home screen started for the first demo draft, so
        // the back press saves into that draft.
        FragmentActivity home = LauncherActivityTest.launchHome();
        ((RecyclerView) home.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        EditorView editor = open(shadowOf(home).getNextStartedActivity());
        AnimItem demo = WobbleHelper.getInstance().getAllPosts(WobbleHelper.UploadType.draft).get(0);
        overlaySize();
        // Position 1 picks overlay 1; a drawn frame then shows it applied before it is taken away
        // again.
        tap(new OverlayView(activity, editor, OverlayView.UI_OVERLAY), 1);
        assertEquals("1", drawFrame().getOverlayLayer().id);
        // Position 0 of the overlay picker is the no-overlay entry, and the following drawFrame
        // applies the removal.
        tap(new OverlayView(activity, editor, OverlayView.UI_OVERLAY), 0);
        drawFrame();

        // Back saves and finishes. The draft keeps its post id, gets a newer updated date and no
        // longer stores an overlay path.
        activity.onBackPressed();
        AppProcess.settle();
        assertTrue(activity.isFinishing());
        AnimItem draft = WobbleHelper.getInstance().getAllPosts(WobbleHelper.UploadType.draft).get(0);
        assertEquals(demo.getPostId(), draft.getPostId());
        assertTrue(draft.getUpdatedDate() > demo.getUpdatedDate());
        assertTrue(TextUtils.isEmpty(draft.getMetadata().overlayPath));
    }

    @Test
    public void aDraftReopensWithItsOverlayAndAudio() throws Exception {
        EditorView editor = open();
        String overlayUri = overlaySize();
        // The bundled overlay 1 from the picker, and a device file, trimmed, as the soundtrack.
        tap(new OverlayView(activity, editor, OverlayView.UI_OVERLAY), 1);
        assertEquals("1", drawFrame().getOverlayLayer().id);
        File track = new File(activity.getCacheDir(), "track.mp3");
        // A few bytes are enough, because the shadow player takes the clip's duration from the
        // media-info provider.
        Files.write(track.toPath(), new byte[]{1, 2, 3});
        // With the permission granted, audio picker position 1 opens the device's audio picker,
        // with request code 1015.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(new OverlayView(activity, editor, OverlayView.UI_AUDIO), 1);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1015, pick.requestCode);
        // The content URI is passed on unchanged to the trim screen as EXTRA_AUDIO_PATH.
        Uri picked = Uri.parse("content://media/external/audio/media/7");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The picked file goes through the trim screen, whose file comes back as the editor's audio.
        ShadowActivity.IntentForResult trim = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaTrimActivity.class.getName(), trim.intent.getComponent().getClassName());
        assertEquals(picked.toString(), trim.intent.getStringExtra("EXTRA_AUDIO_PATH"));
        shadowOf(activity).receiveResult(trim.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(track)));
        AppProcess.settle();
        // Saves the draft with overlay 1 and the trimmed track, then settles so the record and
        // files are written before they are read back.
        editor.saveDraft(null);
        AppProcess.settle();

        AnimItem draft = WobbleHelper.getInstance().getAllPosts(WobbleHelper.UploadType.draft).get(0);
        // Clearing the current bitmap makes the reopened editor load its picture from the draft's
        // IMAGE_URI. Clearing players leaves only the players the reopened editor creates.
        WobbleApplication.getInstance().setCurrentBitmap(null);
        players.clear();
        EditorView reopened = open(new Intent(activity, EditorActivity.class)
                .putExtra("IMAGE_URI", Uri.parse(draft.getContentUrl()))
                .putExtra("IMAGE_EDITED", true)
                .putExtra("POST", draft)
                .putExtra("param", false));
        // The reopened draft's overlay layer has the raw resource path and id "1", as when it was
        // picked.
        Layer overlay = drawFrame().getOverlayLayer();
        assertEquals(overlayUri, overlay.mPath);
        assertEquals("1", overlay.id);
        // A device track is saved as audio id "0", not a catalogue id.
        assertEquals("0", reopened.getAudioId());
        boolean trackPlayer = false;
        // Passes if any player the reopened editor created uses the trimmed track's path as its
        // source.
        for (MediaPlayer player : players) trackPlayer |= Uri.fromFile(track).getPath().equals(shadowOf(player).getSourceUri().getPath());
        assertTrue(trackPlayer);
    }
}
