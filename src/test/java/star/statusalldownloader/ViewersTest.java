/*
 * Opens the full-screen viewers from the main screen's two lists and drives them by taps. The
 * tests check where each pager starts, how its edge taps move it, and what the floating button
 * does on each viewer. The helper open() follows a row tap to the intent it starts and builds that
 * activity from the same intent, so the list and position travel as the app sends them.
 * shownPage() then finds the fragment of the current pager item. Image and video work is advanced
 * by idling the main looper, with short sleeps where loads run on other threads.
 */
package star.statusalldownloader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.ArrayList;

import star.statusalldownloader.model.ModelSaved;
import star.statusalldownloader.model.ModelStatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The full-screen viewers of both lists. */
@RunWith(RobolectricTestRunner.class)
public class ViewersTest {

    @Before
    public void setUp() throws Exception {
        Phone.reset();
    }

    /** Taps the list's row and opens the screen that the tap starts. */
    private static <T extends Activity> T open(StatusStart main, int page, int position, Class<T> type) {
        Phone.row(Phone.list(main, page), position).findViewById(R.id.main).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The tap must start exactly the viewer type asked for; otherwise this assertion fails
        // before any activity is built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building the viewer with the captured intent keeps every extra the tap put into it.
        T viewer = Robolectric.buildActivity(type, intent).setup().get();
        Phone.idle();
        return viewer;
    }

    /** The page that the pager shows (FragmentPagerAdapter tags each page by pager and index). */
    private static View shownPage(BaseActivity viewer) {
        // The current item number is the same index used in the tag: for example, item 2 maps to
        // "android:switcher:" plus the pager id plus ":2".
        int shown = viewer.<ViewPager>findViewById(R.id.pagerStatus).getCurrentItem();
        return viewer.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pagerStatus + ":" + shown).getView();
    }

    @Test
    public void statusViewerOpensAtTheTappedItemMovesOnEdgeTapsAndSavesTheShownItem() throws Exception {
        Phone.status("first.jpg", Phone.HOUR);
        Phone.status("second.png", 2 * Phone.HOUR);
        Phone.status("third.jpg", 3 * Phone.HOUR);
        // Tapping position 1 of page 0 must open the viewer on item 1, so the position travels
        // with the intent.
        StatusDetails viewer = open(Phone.mainScreen(), 0, 1, StatusDetails.class);
        ViewPager pager = viewer.findViewById(R.id.pagerStatus);
        assertEquals(1, pager.getCurrentItem());

        ImageView picture = shownPage(viewer).findViewById(R.id.imgStatus);
        // Polls at most 100 times with 20 ms sleeps, about 2 s in all, stopping early once the
        // image has a drawable.
        for (int i = 0; i < 100 && picture.getDrawable() == null; i++) {  // Glide loads on its own threads
            Thread.sleep(20);
            Phone.idle();
        }
        assertNotNull(picture.getDrawable());

        // The right edge of the shown page moves the pager from item 1 to item 2.
        shownPage(viewer).findViewById(R.id.clickRight).performClick();
        Phone.idle();
        assertEquals(2, pager.getCurrentItem());

        viewer.findViewById(R.id.fabDownloadStatus).performClick();
        Phone.idle();
        assertEquals("Status saved", ShadowToast.getTextOfLatestToast());
        // The saved copy is named third.jpg, so after the move item 2 is the third status. Saving
        // acts on the shown item, not the one first tapped.
        assertTrue(new File(FragmentStatus.getSavedDir(), "third.jpg").exists());
        // The second tap finds the copy already present and answers with a different toast, which
        // is read here without idling.
        viewer.findViewById(R.id.fabDownloadStatus).performClick();
        assertEquals("Already downloaded", ShadowToast.getTextOfLatestToast());

        // The up button, android.R.id.home, finishes the viewer.
        shadowOf(viewer).clickMenuItem(android.R.id.home);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void savedViewerPlaysTheShownVideoPausesItWhenLeftAndSharesTheShownItem() throws Exception {
        File video = Phone.saved("clip.mp4", Phone.HOUR);
        Phone.saved("photo.jpg", 2 * Phone.HOUR);
        // Saved page index 1, position 0 is clip.mp4 here, as the video URI check below confirms.
        SavedDetails viewer = open(Phone.mainScreen(), 1, 0, SavedDetails.class);
        VideoView videoView = shownPage(viewer).findViewById(R.id.video_view);
        ShadowVideoView player = shadowOf(videoView);
        assertEquals(Uri.fromFile(video).toString(), player.getVideoURIString());
        // The shadow video view does not prepare on its own, so the viewer's own listener is
        // called by hand; playback must start from it.
        player.getOnPreparedListener().onPrepared(null);
        assertTrue(videoView.isPlaying());

        viewer.findViewById(R.id.fabDownloadStatus).performClick();
        // The started intent wraps the share intent in EXTRA_INTENT, as a chooser does, so the
        // share details are read from inside it.
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        assertEquals(Uri.fromFile(video), share.getParcelableExtra(Intent.EXTRA_STREAM));

        shownPage(viewer).findViewById(R.id.clickRight).performClick();
        Phone.idle();
        // Moving to item 1 must pause the video of the page left behind.
        assertFalse(videoView.isPlaying());
        assertEquals(1, viewer.<ViewPager>findViewById(R.id.pagerStatus).getCurrentItem());
    }

    @Test
    public void edgeTapsStopAtTheFirstAndLastItems() {
        ArrayList<ModelStatus> statuses = new ArrayList<>();
        statuses.add(new ModelStatus(1, "/a.jpg", "a.jpg"));
        statuses.add(new ModelStatus(1, "/b.jpg", "b.jpg"));
        // The status viewer is given only the list, with no position, and starts at item 0.
        StatusDetails statusViewer = Robolectric.buildActivity(StatusDetails.class, new Intent()
                .putExtra(StatusDetails.EXTRA_LIST_MODEL_STATUS, statuses)).setup().get();
        ViewPager statusPager = statusViewer.findViewById(R.id.pagerStatus);
        // At item 0 a previous move does nothing, and two next moves on a two-item list stop at
        // index 1, the last.
        statusViewer.changePreviousTabIfAvailable();
        assertEquals(0, statusPager.getCurrentItem());
        statusViewer.changeNextTabIfAvailable();
        statusViewer.changeNextTabIfAvailable();
        assertEquals(1, statusPager.getCurrentItem());

        ArrayList<ModelSaved> saved = new ArrayList<>();
        saved.add(new ModelSaved(1, "/a.jpg", "a.jpg"));
        saved.add(new ModelSaved(1, "/b.jpg", "b.jpg"));
        // The saved viewer reads its list and start position from the extras "model_saved" and
        // "position". Starting at 1, a next move stays at 1 and two previous moves stop at 0.
        SavedDetails savedViewer = Robolectric.buildActivity(SavedDetails.class, new Intent()
                .putExtra("model_saved", saved).putExtra("position", 1)).setup().get();
        ViewPager savedPager = savedViewer.findViewById(R.id.pagerStatus);
        savedViewer.changeNextTabIfAvailable();
        assertEquals(1, savedPager.getCurrentItem());
        savedViewer.changePreviousTabIfAvailable();
        savedViewer.changePreviousTabIfAvailable();
        assertEquals(0, savedPager.getCurrentItem());
    }
}
