/*
 * Drives the splash and main screens under Robolectric, advancing the paused main looper by hand
 * so that timed steps can be checked at exact moments. Each test begins with Phone.reset(). It
 * then builds an activity and feeds it files, permission answers or a second launch. Finally it
 * checks the views, started intents, stored preferences and shown dialogs that result.
 */
package star.statusalldownloader;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import star.statusalldownloader.utility.PrefManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    @Before
    public void setUp() throws Exception {
        Phone.reset();
    }

    @Test
    public void splashShowsLogoThenLabelAndOpensTheMainScreenAfterThreeSeconds() {
        StatusSplash splash = Robolectric.buildActivity(StatusSplash.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.imgSplashLogo).getVisibility());

        // Idling the main looper for 2000 ms runs only the steps due by then. The label must
        // already be visible, but the next screen must not have started yet, which pins the first
        // step before the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.txtSplashLogo).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Another 1000 ms brings the total to 3000 ms. By then the splash must have started
        // StatusStart and be finishing itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(StatusStart.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainScreenHoldsBothListsAndShowingTheSavedPageListsItAgain() throws Exception {
        StatusStart activity = Phone.mainScreen();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals("Status", pager.getAdapter().getPageTitle(0));
        assertEquals("Saved", pager.getAdapter().getPageTitle(1));
        // Index 0 is the status page, which starts empty here; index 1 is the saved page.
        assertEquals(0, Phone.list(activity, 0).getAdapter().getItemCount());

        // The file is added after the screen is built. A count of 1 on the saved list therefore
        // shows that the list is read after this point rather than kept from creation.
        Phone.saved("later.jpg", 0);
        assertEquals(1, Phone.list(activity, 1).getAdapter().getItemCount());
    }

    @Test
    public void storageIsAskedWhileMissingAndTheAnswerKept() throws Exception {
        // No grant is made before this build, so building the screen must record a permission
        // request that includes write access.
        StatusStart activity = Robolectric.buildActivity(StatusStart.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        // The status file is placed before the grant answer, so the list loaded in reaction to
        // that answer has one item to find.
        Phone.status("seen.jpg", 0);
        Phone.grantStorage();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Phone.idle();
        assertTrue(new PrefManager(activity).getPermissionStatus(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertEquals(1, Phone.list(activity, 0).getAdapter().getItemCount());

        // A later denial with the same request code overwrites the kept answer with false, so the
        // preference follows the latest result rather than the first.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertFalse(new PrefManager(activity).getPermissionStatus(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    @Test
    public void howToDialogShowsOnTheFirstStartOnly() {
        Phone.grantStorage();
        Robolectric.buildActivity(StatusStart.class).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // A second launch in the same test must show no new dialog, so the count of shown dialogs
        // stays at 1.
        Robolectric.buildActivity(StatusStart.class).setup();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
