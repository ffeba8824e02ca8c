package star.statusalldownloader;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;

import star.statusalldownloader.utility.PrefManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests do in the phone's place: files in WhatsApp's and the app's folders, the storage
 * permission, WhatsApp installed, and the main looper run.
 */
final class Phone {

    static final long HOUR = 3600_000L;

    /** Background tasks run at once; the preferences that PrefManager keeps statically start anew. */
    static void reset() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Field pref = PrefManager.class.getDeclaredField("pref");
        pref.setAccessible(true);
        pref.set(null, null);
    }

    static File status(String name, long ageMillis) throws IOException {
        return file(FragmentStatus.getWhatsappStatusDir(), name, ageMillis);
    }

    static File saved(String name, long ageMillis) throws IOException {
        return file(FragmentStatus.getSavedDir(), name, ageMillis);
    }

    private static File file(File dir, String name, long ageMillis) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(name);
        }
        file.setLastModified(System.currentTimeMillis() - ageMillis);
        return file;
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    static void installWhatsApp() {
        ComponentName main = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen with the storage permission granted and the how-to dialog seen before. */
    static ActivityController<StatusStart> startMainScreen() {
        grantStorage();
        new PrefManager(RuntimeEnvironment.getApplication()).setDialogHowToIsShown();
        return Robolectric.buildActivity(StatusStart.class).setup();
    }

    static StatusStart mainScreen() {
        return startMainScreen().get();
    }

    /** The list of the page (0: statuses, 1: saved), once that page is shown. */
    static RecyclerView list(StatusStart activity, int page) {
        activity.<ViewPager>findViewById(R.id.pager).setCurrentItem(page);
        idle();
        Class<?> type = page == 0 ? FragmentStatus.class : FragmentSaved.class;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.recyclerViewStatus);
            }
        }
        throw new AssertionError("no page " + page);
    }

    /** The row's view, once the list is laid out tall enough to bind every row. */
    static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
