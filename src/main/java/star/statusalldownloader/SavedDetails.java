/*
 * Full-screen pager over saved files passed in the intent as an ArrayList<ModelSaved> under
 * "model_saved". It opens at the "position" extra, which defaults to 0. Each page is a
 * FragmentSavedDetails. The activity keeps the selected index in position, so the share button
 * acts on the page on screen. On each page change the new page is told it is visible and its
 * neighbours that they are hidden. The fragments are reached through instantiateItem, which
 * returns those the adapter already holds.
 */
package star.statusalldownloader;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.ArrayList;

import star.statusalldownloader.model.ModelSaved;
import star.statusalldownloader.utility.FragmentInterfaceDetails;
import star.statusalldownloader.utility.RotateDownTransformer;
import star.statusalldownloader.utility.Utility;

/**
 * Full-screen pager over the saved files, opened by SaveAdapter at the tapped item. The big
 * button shares the item shown. StatusDetails is its counterpart for statuses.
 */
public class SavedDetails extends BaseActivity {

    private ViewPager pagerStatus;
    private ArrayList<ModelSaved> listModels;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing the force-not-fullscreen flag before setting FLAG_FULLSCREEN hides the status
        // bar on this screen.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.status_details);

        // Unchecked cast: the extra must hold an ArrayList of ModelSaved.
        listModels = (ArrayList<ModelSaved>) getIntent().getSerializableExtra("model_saved");
        position = getIntent().getIntExtra("position", 0);

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ImageView fabDownloadStatus = findViewById(R.id.fabDownloadStatus);
        // The layout's download button is reused as a share button by swapping its image.
        fabDownloadStatus.setImageResource(R.drawable.share_big_select);
        fabDownloadStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads position at click time, which onPageSelected keeps equal to the page
                // shown.
                Utility.shareVideoAndImage(SavedDetails.this, listModels.get(position).filePath);
            }
        });

        pagerStatus = findViewById(R.id.pagerStatus);
        final MyPagerAdapterSaved adapter = new MyPagerAdapterSaved(getSupportFragmentManager());
        pagerStatus.setAdapter(adapter);
        // The listener is added only after this jump, so the opening page never gets
        // onPageSelected. The posted runnable below covers it.
        pagerStatus.setCurrentItem(position);
        // true asks the pager to draw pages from last to first for this transformer.
        pagerStatus.setPageTransformer(true, new RotateDownTransformer());

        // Posted so the opening page is attached; a video page then starts playing.
        pagerStatus.post(new Runnable() {
            @Override
            public void run() {
                page(adapter, position).fragmentBecameVisible();
            }
        });
        pagerStatus.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int selected) {
                position = selected;
                page(adapter, selected).fragmentBecameVisible();
                // the pager keeps both neighbours alive: they stop playing
                if (selected < listModels.size() - 1) {
                    // The bounds keep the index within 0..size-1. For example, selecting page 0 of
                    // 3 hides only page 1.
                    page(adapter, selected + 1).fragmentBecameHide();
                }
                if (selected > 0) {
                    page(adapter, selected - 1).fragmentBecameHide();
                }
            }
        });
    }

    /**
     * On a FragmentPagerAdapter, instantiateItem returns the fragment already added for that index
     * and creates one only if none exists. The cast requires every page to implement
     * FragmentInterfaceDetails.
     */
    private FragmentInterfaceDetails page(MyPagerAdapterSaved adapter, int index) {
        return (FragmentInterfaceDetails) adapter.instantiateItem(pagerStatus, index);
    }

    public void changeNextTabIfAvailable() {
        // Stops at the last page. With 4 items and page 3 shown, nothing happens.
        if (pagerStatus.getCurrentItem() < listModels.size() - 1) {
            pagerStatus.setCurrentItem(pagerStatus.getCurrentItem() + 1);
        }
    }

    public void changePreviousTabIfAvailable() {
        // Stops at page 0.
        if (pagerStatus.getCurrentItem() >= 1) {
            pagerStatus.setCurrentItem(pagerStatus.getCurrentItem() - 1);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * FragmentPagerAdapter keeps each visited page's fragment in the manager and only tears down
     * the views of pages off screen.
     */
    private class MyPagerAdapterSaved extends FragmentPagerAdapter {

        MyPagerAdapterSaved(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            // Called only when no fragment exists yet for pos. Later visits reuse the fragment.
            return FragmentSavedDetails.newInstance(listModels.get(pos));
        }

        @Override
        public int getCount() {
            return listModels.size();
        }
    }
}
