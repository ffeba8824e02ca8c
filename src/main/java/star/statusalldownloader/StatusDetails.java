/*
 * Shows a full-screen, swipeable pager with one FragmentStatusDetails page per ModelStatus. The
 * list, the current index and an int status are read back from the saved Bundle after recreation,
 * or from the launching Intent otherwise. Page changes keep the position field in step with the
 * pager. Each change tells the selected page it became visible and tells its neighbours they
 * became hidden. A button copies the current item into the saved folder when status is 5 and
 * shares it for any other value. An interstitial ad is requested on create and shown as soon as it
 * loads.
 */
package star.statusalldownloader;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import star.statusalldownloader.custom.SpotsDialog;
import star.statusalldownloader.model.ModelStatus;
import star.statusalldownloader.utility.FragmentInterfaceDetails;
import star.statusalldownloader.utility.RotateDownTransformer;
import star.statusalldownloader.utility.Utility;

public class StatusDetails extends BaseActivity {

    private Toolbar toolbar;
    private ViewPager pagerStatus;
    private ArrayList<ModelStatus> listModels;
    private int status;
    private ImageView fabDownloadStatus;
    /**
     * Starts true in the constructor and is cleared in onCreate unless the starting item has
     * fileType 2; only while true does the posted runnable notify the first page.
     */
    boolean isPlayingStart;
    private InterstitialAd mInterstitialAd;
    public static final String EXTRA_LIST_MODEL_STATUS = "model_status";  // See CheckAdapter
    public static final String EXTRA_POSITION = "position";  // See CheckAdapter
    public static final String EXTRA_STATUS = "status";
    /**
     * Index of the page on screen; onPageSelected updates it and onSaveInstanceState stores it, so
     * a recreated screen reopens on the page the user swiped to.
     */
    private int position = 0;

    public StatusDetails() {
        isPlayingStart = true;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The force-not-fullscreen flag is cleared first so that the fullscreen flag set next can
        // take effect and hide the status bar.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.status_details);
        // The ad request goes out before the data is read; the ad appears from onAdLoaded whenever
        // loading finishes, possibly over the pager.
        showFullAd();

        // Saved state takes priority over the Intent because it holds the page reached by swiping.
        // Missing keys default to index 0 and status 5, which means download mode.
        if (savedInstanceState != null) {
            listModels = (ArrayList<ModelStatus>) savedInstanceState.getSerializable(EXTRA_LIST_MODEL_STATUS);
            position = savedInstanceState.getInt(EXTRA_POSITION, 0);
            status = savedInstanceState.getInt(EXTRA_STATUS, 5);
        } else {
            listModels = (ArrayList<ModelStatus>) getIntent().getSerializableExtra(EXTRA_LIST_MODEL_STATUS);
            position = getIntent().getIntExtra(EXTRA_POSITION, 0);
            status = getIntent().getIntExtra(EXTRA_STATUS, 5);
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pagerStatus = findViewById(R.id.pagerStatus);

        fabDownloadStatus = findViewById(R.id.fabDownloadStatus);
        // The same status == 5 test decides the click action below, so the icon always matches
        // what the button does.
        if (status == 5) {
            fabDownloadStatus.setImageResource(R.drawable.download_big_select);
        } else {
            fabDownloadStatus.setImageResource(R.drawable.share_big_select);

        }

        try {
            final ModelStatus modelStatus = listModels.get(position);
            // For fileType 2 isPlayingStart stays true; for any other type the first page gets no
            // initial fragmentBecameVisible call.
            if (modelStatus.fileType != 2) {
                isPlayingStart = false;
            }
            final MyPagerAdapterStatus myPagerAdapterStatus = new MyPagerAdapterStatus(getSupportFragmentManager());
            pagerStatus.setAdapter(myPagerAdapterStatus);
            pagerStatus.setCurrentItem(position);

            // The page-change listener is added after setCurrentItem, so it misses the first
            // selection. This posted runnable runs after the pager has attached and delivers the
            // first page's visibility call instead.
            pagerStatus.post(new Runnable() {
                @Override
                public void run() {
                    if (isPlayingStart) {
                        // On a FragmentPagerAdapter, instantiateItem returns the fragment already
                        // held by the FragmentManager for that slot, so no duplicate is created.
                        // The cast requires the page fragments to implement
                        // FragmentInterfaceDetails.
                        FragmentInterfaceDetails fragmentToShow = (FragmentInterfaceDetails) myPagerAdapterStatus.instantiateItem(pagerStatus, position);
                        if (fragmentToShow != null) {
                            fragmentToShow.fragmentBecameVisible();
                        }
                    }
                }
            });
            try {
                // The transformer is built reflectively through its no-argument constructor, with
                // reverse drawing order. Any failure is only printed and the pager keeps its
                // default transition.
                pagerStatus.setPageTransformer(true, new TransformerItem(RotateDownTransformer.class).clazz.newInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }

            fabDownloadStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the position field at click time, so the button acts on the page now
                    // shown rather than the index the screen opened with.
                    ModelStatus modelStatus = listModels.get(position);
                    if (status == 5) {
                        copyTask(modelStatus);
                    } else {
                        Utility.shareVideoAndImage(StatusDetails.this, modelStatus.filePath);
                    }
                }
            });


            pagerStatus.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                // The parameter shadows the field, so the field is written through
                // StatusDetails.this to record the newly selected page.
                @Override
                public void onPageSelected(int position) {
                    // when page is viewed, call fragmentBecameVisible() on the fragment
                    StatusDetails.this.position = position;
                    FragmentInterfaceDetails fragmentToShow = (FragmentInterfaceDetails) myPagerAdapterStatus.instantiateItem(pagerStatus, position);
                    if (fragmentToShow != null) {
                        fragmentToShow.fragmentBecameVisible();
                    }
                    // if next page is available then hide it when user comes on me
                    if (pagerStatus.getCurrentItem() < listModels.size() - 1) {
                        // The bound check keeps position + 1 valid. Example: with 4 items and
                        // index 3 selected, 3 < 3 is false, so no next page is hidden.
                        FragmentInterfaceDetails fragmentToHide = (FragmentInterfaceDetails) myPagerAdapterStatus.instantiateItem(pagerStatus, position + 1);
                        if (fragmentToHide != null) {
                            fragmentToHide.fragmentBecameHide();
                        }
                    }
                    // if previous page is available then hide it when user comes on me
                    if (pagerStatus.getCurrentItem() > 0) {
                        // Only runs from index 1 up, so position - 1 never goes below 0.
                        FragmentInterfaceDetails fragmentToHide = (FragmentInterfaceDetails) myPagerAdapterStatus.instantiateItem(pagerStatus, position - 1);
                        if (fragmentToHide != null) {
                            fragmentToHide.fragmentBecameHide();
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });


        } catch (ArrayIndexOutOfBoundsException e) {
            // Instead of showing the pager, the screen shows a message and closes itself.
            e.printStackTrace();
            showToast("Something went wrong try again");
            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the shared static counter in Utility to zero whenever this screen is destroyed.
        Utility.interstitialAdsCounter = 0;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the same three keys that onCreate reads back when savedInstanceState is non-null.
        outState.putSerializable(EXTRA_LIST_MODEL_STATUS, listModels);
        outState.putInt(EXTRA_POSITION, position);
        outState.putInt(EXTRA_STATUS, status);
        super.onSaveInstanceState(outState);
    }

    /**
     * Does nothing on the last page or before the pager is assigned. Example: with 3 items at
     * index 2, 2 < 2 fails and the page stays.
     */
    public void changeNextTabIfAvailable() {
        if (pagerStatus != null) {
            if (pagerStatus.getCurrentItem() < listModels.size() - 1) {
                pagerStatus.setCurrentItem(pagerStatus.getCurrentItem() + 1);
            }
        }
    }

    /**
     * Moves back one page only from index 1 or higher, so index 0 stays put.
     */
    public void changePreviousTabIfAvailable() {
        if (pagerStatus != null) {
            if (pagerStatus.getCurrentItem() >= 1) {
                pagerStatus.setCurrentItem(pagerStatus.getCurrentItem() - 1);
            }
        }
    }

    /**
     * One page per list entry. getCount reads listModels.size() on each call, and
     * FragmentPagerAdapter keeps created fragments in the FragmentManager.
     */
    private class MyPagerAdapterStatus extends FragmentPagerAdapter {


        MyPagerAdapterStatus(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int pos) {
            // Only called when the FragmentManager holds no fragment for that slot; the page is
            // built from the list entry at that index.
            return FragmentStatusDetails.newInstance(listModels.get(pos));
        }

        @Override
        public int getCount() {
            return listModels.size();

        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like Back; the event still goes on to the superclass
            // for the return value.
            case android.R.id.home: {
                onBackPressed();
            }
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Skips the copy with a toast when a file of that name is already in the saved folder.
     * Otherwise it copies on a background thread behind a non-cancelable progress dialog.
     */
    private void copyTask(final ModelStatus modelStatus) {
        Log.d("myFilName", modelStatus.toString());
        if (Utility.isFileExistInSavedDire(modelStatus.fileName)) {
            Utility.showToast(getApplicationContext(), "Already downloaded");
        } else {
            new AsyncTask<Void, Void, Boolean>() {

                AlertDialog dialog;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    dialog = new SpotsDialog(StatusDetails.this, "Downloading");
                    dialog.setCancelable(false);
                    dialog.show();
                }

                @Override
                protected Boolean doInBackground(Void... voids) {
                    return Utility.copyFileInSavedDir(modelStatus.filePath);
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);

                    // The toast appears at once, but the dialog is closed one second later through
                    // a Handler on the main thread.
                    new Handler().postDelayed(new DismissRunnable(), 1000);
                    if (result) {
                        // download saved
                        Utility.showToast(getApplicationContext(), "Status saved");
                    } else {
                        Utility.showToast(getApplicationContext(), "Failed to save");
                    }
                }

                class DismissRunnable implements Runnable {
                    @Override
                    public void run() {
                        // The isShowing check avoids dismissing a dialog that is already closed.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
            }.execute();
        }
    }


    /**
     * Each call creates a new InterstitialAd with the unit id from string resources and shows it
     * from onAdLoaded.
     */
    private void showFullAd() {

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }
        });

    }

    private void showInterstitial() {
        // Guards show() so it only runs once the ad has finished loading.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Pairs a PageTransformer class with its simple name, which toString returns.
     */
    private static final class TransformerItem {

        final Class<? extends ViewPager.PageTransformer> clazz;
        final String title;

        public TransformerItem(Class<? extends ViewPager.PageTransformer> clazz) {
            this.clazz = clazz;
            title = clazz.getSimpleName();
        }

        @Override
        public String toString() {
            return title;
        }
    }

}
