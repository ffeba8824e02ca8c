/*
 * Robolectric tests that drive the main screen and its two list pages through Phone, which plants
 * files of chosen ages in the status and saved folders. They check which files are listed and in
 * what order, what each row button does, how delete mode toggles, and when the empty view shows.
 * They also cover the failure toasts and that a background refresh changes the shown rows only
 * once the main looper runs. Every test starts from Phone.reset.
 */
package star.statusalldownloader;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import star.statusalldownloader.custom.SpotsDialog;
import star.statusalldownloader.model.ModelSaved;
import star.statusalldownloader.model.ModelStatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The two lists and what their rows and empty view do. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so stored flags and any executor override from one test do not
        // carry into the next.
        Phone.reset();
    }

    /**
     * The resource the row's type badge came from, which tells the photo badge from the video
     * badge.
     */
    private static int badge(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.txtVideoImage)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void statusListShowsTheLastDaysPicturesAndVideosNewestFirst() throws Exception {
        // Ages are 3 h, 1 h and 25 h. The 25-hour file falls outside the last day, leaving two
        // rows with the 1-hour video first.
        Phone.status("older.jpg", 3 * Phone.HOUR);
        Phone.status("newer.mp4", Phone.HOUR);
        Phone.status("stale.jpg", 25 * Phone.HOUR);
        RecyclerView list = Phone.list(Phone.mainScreen(), 0);

        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(R.drawable.video, badge(Phone.row(list, 0)));
        assertEquals(R.drawable.photo, badge(Phone.row(list, 1)));
    }

    @Test
    public void downloadButtonSavesTheStatusAndDropsItsRow() throws Exception {
        Phone.status("a.jpg", Phone.HOUR);
        RecyclerView list = Phone.list(Phone.mainScreen(), 0);

        Phone.row(list, 0).findViewById(R.id.imgDownloadShare).performClick();
        // The progress dialog is up while the copy is under way.
        assertTrue(ShadowDialog.getLatestDialog() instanceof SpotsDialog);
        // Running the main looper delivers the result: a toast, the copied file and the row
        // removed.
        Phone.idle();
        assertEquals("Status saved", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(FragmentStatus.getSavedDir(), "a.jpg").exists());
        assertEquals(0, list.getAdapter().getItemCount());
        // The dialog is checked as closed only after the main looper clock moves on by a second.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void savedListShowsTheSavedFolderWithShareButtons() throws Exception {
        // Saved files are listed whatever their age, here 50 h and 1 h, newest first.
        Phone.saved("kept.jpg", 50 * Phone.HOUR);
        Phone.saved("kept.mp4", Phone.HOUR);
        RecyclerView list = Phone.list(Phone.mainScreen(), 1);

        assertEquals(2, list.getAdapter().getItemCount());
        View row = Phone.row(list, 0);
        assertEquals(R.drawable.video, badge(row));
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgShareSavedWhatsApp).getVisibility());
    }

    @Test
    public void shareOffersTheFileAndItsWhatsAppButtonHandsItToWhatsApp() throws Exception {
        File file = Phone.saved("kept.jpg", 0);
        // Only the WhatsApp button needs WhatsApp installed; the chooser share does not check for
        // it.
        Phone.installWhatsApp();
        StatusStart activity = Phone.mainScreen();
        View row = Phone.row(Phone.list(activity, 1), 0);

        row.findViewById(R.id.imgDownloadShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share intent itself travels inside the chooser's EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/*", share.getType());
        assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));

        row.findViewById(R.id.imgShareSavedWhatsApp).performClick();
        Intent toWhatsApp = shadowOf(activity).getNextStartedActivity();
        // The direct share names WhatsApp's package instead of going through a chooser.
        assertEquals("com.whatsapp", toWhatsApp.getPackage());
        assertEquals(Uri.fromFile(file), toWhatsApp.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteItemTogglesDeleteModeWhoseButtonDeletesTheFile() throws Exception {
        File file = Phone.saved("gone.jpg", 0);
        Phone.saved("stays.jpg", Phone.HOUR);
        ActivityController<StatusStart> screen = Phone.startMainScreen();
        StatusStart activity = screen.get();
        RecyclerView list = Phone.list(activity, 1);

        // The menu item switches delete mode on, and its icon changes to the abort image while the
        // mode is on.
        shadowOf(activity).clickMenuItem(R.id.menuDelete);
        assertEquals(R.drawable.ic_menu_delete_abort, shadowOf(FragmentSaved.menuDelete.getIcon()).getCreatedFromResId());
        View delete = Phone.row(list, 0).findViewById(R.id.imgDeleteSavedStatus);
        assertEquals(View.VISIBLE, delete.getVisibility());

        delete.performClick();
        Phone.idle();
        assertEquals("Status deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(file.exists());
        // Only the deleted file's row goes; stays.jpg remains.
        assertEquals(1, list.getAdapter().getItemCount());

        shadowOf(activity).clickMenuItem(R.id.menuDelete);
        assertEquals(R.drawable.ic_menu_delete, shadowOf(FragmentSaved.menuDelete.getIcon()).getCreatedFromResId());
        assertEquals(View.GONE, Phone.row(list, 0).findViewById(R.id.imgDeleteSavedStatus).getVisibility());

        // Delete mode is switched on again so the pause below can be seen turning it off.
        shadowOf(activity).clickMenuItem(R.id.menuDelete);
        screen.pause();  // leaving the screen ends delete mode
        assertEquals(View.GONE, Phone.row(list, 0).findViewById(R.id.imgDeleteSavedStatus).getVisibility());
    }

    @Test
    public void openWhatsAppSaysWhenItIsMissingAndOpensItOtherwise() {
        StatusStart activity = Phone.mainScreen();
        View layoutEmpty = activity.findViewById(R.id.layoutEmpty);
        // With no statuses, the status page shows the empty view offering to open WhatsApp.
        assertEquals(View.VISIBLE, layoutEmpty.getVisibility());

        layoutEmpty.findViewById(R.id.txtBtnOpenWhatsApp).performClick();
        // Without WhatsApp installed, the button only shows a toast.
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast());

        Phone.installWhatsApp();
        layoutEmpty.findViewById(R.id.txtBtnOpenWhatsApp).performClick();
        assertEquals("com.whatsapp", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void listingsKeepMediaOnlyNewestFirstAndStatusesOfTheLastDayNotYetSaved() throws Exception {
        // Of these, old.jpg is over a day old, notes.txt is not media and done.jpg is already
        // saved. That leaves a.mp4 (1 h, type 2) before b.png (2 h, type 1).
        Phone.status("old.jpg", 25 * Phone.HOUR);
        Phone.status("notes.txt", 0);
        Phone.status("done.jpg", 2 * Phone.HOUR);
        Phone.saved("done.jpg", 2 * Phone.HOUR);
        Phone.status("b.png", 2 * Phone.HOUR);
        Phone.status("a.mp4", Phone.HOUR);
        Phone.saved("old.mp4", 50 * Phone.HOUR);

        ArrayList<ModelStatus> statuses = FragmentStatus.getListFile(5, new ArrayList<ModelStatus>());
        assertEquals(2, statuses.size());
        assertEquals("a.mp4", statuses.get(0).fileName);
        assertEquals(2, statuses.get(0).fileType);
        assertEquals("b.png", statuses.get(1).fileName);
        assertEquals(1, statuses.get(1).fileType);
        // FragmentSaved.getListFile with 5 gives the same unsaved statuses as ModelSaved, newest
        // first.
        ArrayList<ModelSaved> unsaved = FragmentSaved.getListFile(5, new ArrayList<ModelSaved>());
        assertEquals(2, unsaved.size());
        assertEquals("a.mp4", unsaved.get(0).fileName);

        // With 6 it lists the saved folder with no age limit: done.jpg (2 h) before old.mp4 (50
        // h).
        ArrayList<ModelSaved> saved = FragmentSaved.getListFile(6, new ArrayList<ModelSaved>());
        assertEquals(2, saved.size());
        assertEquals("done.jpg", saved.get(0).fileName);
        assertEquals("old.mp4", saved.get(1).fileName);
    }

    @Test
    public void emptyViewFollowsTheListing() throws Exception {
        StatusStart activity = Phone.mainScreen();
        Phone.list(activity, 1);
        View savedPage = activity.getSupportFragmentManager().getFragments().get(1).getView();
        assertEquals(View.VISIBLE, savedPage.findViewById(R.id.layoutEmpty).getVisibility());

        Phone.saved("one.jpg", 0);
        // Switching away and back makes the saved page list again, and it now finds one.jpg.
        Phone.list(activity, 0);
        Phone.list(activity, 1);
        assertEquals(View.GONE, savedPage.findViewById(R.id.layoutEmpty).getVisibility());
    }

    @Test
    public void aCopyOrDeleteThatFailsSaysSo() throws Exception {
        File status = Phone.status("vanished.jpg", 0);
        File saved = Phone.saved("vanished-too.jpg", 0);
        StatusStart activity = Phone.mainScreen();
        RecyclerView statuses = Phone.list(activity, 0);
        RecyclerView savedList = Phone.list(activity, 1);
        // Deleting the files after the lists are shown makes the copy and the delete fail on
        // click.
        status.delete();
        saved.delete();

        Phone.row(statuses, 0).findViewById(R.id.imgDownloadShare).performClick();
        Phone.idle();
        assertEquals("Failed to save", ShadowToast.getTextOfLatestToast());
        // A failed save leaves the row in place.
        assertEquals(1, statuses.getAdapter().getItemCount());

        shadowOf(activity).clickMenuItem(R.id.menuDelete);
        Phone.row(savedList, 0).findViewById(R.id.imgDeleteSavedStatus).performClick();
        Phone.idle();
        assertEquals("Failed to delete", ShadowToast.getTextOfLatestToast());
        assertEquals(1, savedList.getAdapter().getItemCount());
    }

    @Test
    public void statusesAreListedWhenTheSavedFolderCannotBeMade() throws Exception {
        Phone.status("a.jpg", Phone.HOUR);
        // A plain file takes the name Pictures in external storage, so no folder can be made
        // there.
        new File(android.os.Environment.getExternalStorageDirectory(), "Pictures").createNewFile();

        assertEquals(1, Phone.list(Phone.mainScreen(), 0).getAdapter().getItemCount());
        // With no saved folder nothing counts as saved, so the status is still listed as unsaved.
        assertEquals(1, FragmentSaved.getListFile(5, new ArrayList<ModelSaved>()).size());
    }

    @Test
    public void aRefreshChangesTheShownRowsOnlyOnTheMainThread() throws Exception {
        Phone.status("a.jpg", Phone.HOUR);
        Phone.saved("b.jpg", Phone.HOUR);
        StatusStart activity = Phone.mainScreen();
        Phone.list(activity, 0);
        FragmentStatus statusPage = (FragmentStatus) activity.getSupportFragmentManager().getFragments().get(0);
        FragmentSaved savedPage = (FragmentSaved) activity.getSupportFragmentManager().getFragments().get(1);
        ArrayList<Runnable> background = new ArrayList<>();
        // Background tasks are collected instead of run, so the test decides when each one runs.
        ShadowPausedAsyncTask.overrideExecutor(background::add);

        // refreshListener is an inner class, so it is created from the fragment instance.
        statusPage.new refreshListener().onRefresh();
        savedPage.fragmentBecameVisible();
        // c.jpg appears after the refresh starts but before its background work runs, so the
        // refresh finds both a.jpg and c.jpg.
        Phone.status("c.jpg", 0);
        for (Runnable task : background) {
            task.run();
        }
        // Running the background work alone leaves the shown lists unchanged; the new rows land
        // only when the main looper runs.
        assertEquals(1, statusPage.list.size());
        assertEquals(0, savedPage.list.size());

        Phone.idle();
        assertEquals(2, statusPage.list.size());
        assertEquals(1, savedPage.list.size());
    }
}
