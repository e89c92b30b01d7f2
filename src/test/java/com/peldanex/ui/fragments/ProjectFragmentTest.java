/*
 * Tests the home screen's drafts grid, opened with four demo drafts from
 * LauncherActivityTest.launchHome. Every menu action goes through the row's btnMenu dialog and is
 * checked in two places: the grid and WobbleHelper's draft records. These actions are open,
 * export, delete, duplicate and rename. The new-project button is tested both with and without the
 * storage permission, including the settings prompt after a denial.
 */
package com.peldanex.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.peldanex.AppProcess;
import com.peldanex.R;
import com.peldanex.dbhelper.WobbleHelper;
import com.peldanex.models.AnimItem;
import com.peldanex.ui.activities.EditorActivity;
import com.peldanex.ui.activities.LauncherActivityTest;
import com.peldanex.ui.activities.PhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProjectFragmentTest {

    /**
     * The home activity of the current test, set by openHome.
     */
    private FragmentActivity home;
    /**
     * The drafts grid; its children are the rows that title and menu read and click.
     */
    private RecyclerView grid;

    private void openHome() {
        home = LauncherActivityTest.launchHome();
        grid = home.findViewById(R.id.recyclerView);
    }

    /**
     * Reads the txtTitle text of the grid child at the given index.
     */
    private String title(int row) {
        return ((TextView) grid.getChildAt(row).findViewById(R.id.txtTitle)).getText().toString();
    }

    /**
     * Opens a row's menu dialog and clicks the given action in the most recent dialog. settle then
     * lets the database and file work finish and the grid refresh before any assertions.
     */
    private void menu(int row, int action) {
        grid.getChildAt(row).findViewById(R.id.btnMenu).performClick();
        ShadowDialog.getLatestDialog().findViewById(action).performClick();
        AppProcess.settle();
    }

    @Test
    public void tappingADraftOpensItInTheEditor() {
        openHome();
        grid.getChildAt(0).performClick();

        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        // The draft travels as a serializable AnimItem under "POST"; row 0 is the first demo
        // project.
        AnimItem post = (AnimItem) editor.getSerializableExtra("POST");
        assertEquals(home.getString(R.string.demo_project1), post.getMetadata().name);
        // IMAGE_URI carries the draft's content URL parsed as a URI, and "param" false marks a
        // plain open, unlike export.
        assertEquals(Uri.parse(post.getContentUrl()), editor.getParcelableExtra("IMAGE_URI"));
        assertFalse(editor.getBooleanExtra("param", true));
    }

    @Test
    public void exportOpensTheEditorOnItsSavePage() {
        openHome();
        menu(1, R.id.menuExport);

        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        // Export sets "param" to true, the editor's cue to open on its save page.
        assertTrue(editor.getBooleanExtra("param", false));
    }

    @Test
    public void deleteRemovesTheRowTheRecordAndTheFiles() {
        openHome();
        // Reads the first draft's image path from the database and confirms the file exists, so
        // the later check proves delete removed it.
        File image = new File(Uri.parse(WobbleHelper.getInstance().getAllPosts(WobbleHelper.UploadType.draft).get(0).getContentUrl()).getPath());
        assertTrue(image.exists());
        menu(0, R.id.menuDelete);

        // Four rows become three, and the second demo moves up to row 0.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(home.getString(R.string.demo_project2), title(0));
        assertEquals(3, WobbleHelper.getInstance().getAllPosts(WobbleHelper.UploadType.draft).size());
        assertFalse(image.exists());
    }

    @Test
    public void duplicateAddsACopyWithItsOwnFiles() {
        openHome();
        // Duplicating row 2 (the third demo) gives five rows. The copy appears at the top with the
        // same title and its own image file on disk.
        menu(2, R.id.menuDuplicate);

        assertEquals(5, grid.getAdapter().getItemCount());
        List<AnimItem> drafts = WobbleHelper.getInstance().getAllPosts(WobbleHelper.UploadType.draft);
        assertEquals(5, drafts.size());
        assertEquals(home.getString(R.string.demo_project3), title(0));
        assertTrue(new File(Uri.parse(drafts.get(0).getContentUrl()).getPath()).exists());
    }

    /**
     * Inserts a fifth draft whose post id is "42", separate from any numbering of its files.
     * leaveAndReturn reloads the grid so that this draft is row 0. Duplicating it should then give
     * 4 + 1 + 1 = 6 rows and six records.
     */
    @Test
    public void duplicateCopiesADraftWhosePostIdIsNotItsFileNumber() {
        openHome();
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        WobbleHelper.getInstance().insert(picture, picture, new AnimItem.Metadata(), WobbleHelper.UploadType.draft,
                WobbleHelper.Module.WOBBLE, "42", null, null);
        AppProcess.settle();
        AppProcess.leaveAndReturn();
        menu(0, R.id.menuDuplicate);

        assertEquals(6, grid.getAdapter().getItemCount());
        assertEquals(6, WobbleHelper.getInstance().getAllPosts(WobbleHelper.UploadType.draft).size());
    }

    @Test
    public void renameShowsAndStoresTheNewName() {
        openHome();
        grid.getChildAt(0).findViewById(R.id.btnMenu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.menuRename).performClick();
        // Clicking menuRename opens an AlertDialog, which becomes the latest dialog.
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's text field is found by walking its view tree rather than by id.
        EditText name = findEditText(rename.getWindow().getDecorView());
        name.setText("Sunset");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppProcess.settle();

        assertEquals("Sunset", title(0));
        assertEquals("Sunset", WobbleHelper.getInstance().getAllPosts(WobbleHelper.UploadType.draft).get(0).getMetadata().name);
    }

    @Test
    public void newProjectWithStoragePermissionOpensThePhotoPicker() {
        openHome();
        // The permission is granted before the click, so the button goes straight to PhotoActivity
        // without asking.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.findViewById(R.id.startNewProject).performClick();
        AppProcess.settle();

        Intent photos = shadowOf(home).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), photos.getComponent().getClassName());
        // PhotoActivity is started with "param" true.
        assertTrue(photos.getBooleanExtra("param", false));
    }

    @Test
    public void newProjectWithoutStoragePermissionAsksAndOffersSettingsWhenDenied() {
        openHome();
        home.findViewById(R.id.startNewProject).performClick();
        // Without a grant, the button asks for the permission with request code 102 rather than
        // opening the picker.
        assertEquals(102, shadowOf(home).getLastRequestedPermission().requestCode);

        // Calling the callback directly plays a user denying the request.
        home.onRequestPermissionsResult(102, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.photo_editor_storage_access), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppProcess.settle();
        // The dialog's positive button leads to this app's system settings page.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void noDraftsShowsTheEmptyText() {
        openHome();
        // Deleting row 0 four times removes every demo draft, which brings up the empty text and
        // hides the grid.
        for (int i = 0; i < 4; i++) menu(0, R.id.menuDelete);

        assertEquals(View.VISIBLE, home.findViewById(R.id.tvEmptyContent).getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
    }

    /**
     * Depth-first search that returns the first EditText under view, or null if there is none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
