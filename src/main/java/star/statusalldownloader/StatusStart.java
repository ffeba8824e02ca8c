/*
 * Main screen that holds a FragmentStatus page and a FragmentSaved page in a ViewPager with titled
 * tabs. Each time a page is selected, its fragment is told through FragmentInterface that it
 * became visible. On creation, if write storage access is missing, the screen requests write and
 * read access. It also shows the how-to dialog once, remembered through PrefManager. If the
 * permission answer comes back granted, every fragment in the manager is detached and attached
 * again in one transaction, which rebuilds their views.
 */
package star.statusalldownloader;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;

import star.statusalldownloader.utility.FragmentInterface;
import star.statusalldownloader.utility.PrefManager;

/**
 * Main screen: the status list and the saved list in a pager under the toolbar. It asks for the
 * storage permission while it lacks it, and shows the how-to dialog on its first opening only.
 */
public class StatusStart extends BaseActivity {

    /**
     * Only write access is checked; the request asks for read access alongside it.
     */
    private static final String PERMISSION_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.status_start);
        setSupportActionBar(findViewById(R.id.toolbar));
        // Created before the dialog check and the permission callback, both of which use it.
        prefManager = new PrefManager(this);

        final ViewPager pager = findViewById(R.id.pager);
        final MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // instantiateItem returns the fragment the pager already holds for that page
                ((FragmentInterface) adapter.instantiateItem(pager, position)).fragmentBecameVisible();
            }
        });

        // onRequestPermissionsResult does not check request code 1 and treats any answer the same
        // way.
        if (ContextCompat.checkSelfPermission(this, PERMISSION_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{PERMISSION_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
        // The flag is stored as soon as the dialog is shown, not when OK is pressed, so closing it
        // any way counts as seen.
        if (!prefManager.isDialogHowToShown()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.how_to_title)
                    .setMessage(R.string.how_to_text)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            prefManager.setDialogHowToIsShown();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result decides, which is the write permission because it was requested
        // first. An empty array, as when the request is cancelled, counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        prefManager.setPermissionStatus(PERMISSION_STORAGE, granted);
        if (granted) {
            // The lists were read without access: a detached and attached fragment lists again.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // getFragments holds the pages the adapter has created so far, so each gets its view
            // destroyed and its onCreateView run again.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                transaction.detach(fragment).attach(fragment);
            }
            transaction.commit();
        }
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {

        MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? FragmentStatus.newInstance(5) : FragmentSaved.newInstance(6);
        }

        @Override
        public int getCount() {
            // Fixed at two pages. getItem and getPageTitle treat any index other than 0 as the
            // saved page.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.tab_status : R.string.tab_saved);
        }
    }
}
