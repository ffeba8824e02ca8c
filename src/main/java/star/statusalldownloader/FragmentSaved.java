/*
 * Lists media files from one of two external-storage folders and shows them in a swipe-to-refresh
 * list, with a delete mode toggled from the options menu. The status argument picks the folder: 5
 * means the WhatsApp statuses folder, filtered to files from the last day that are not yet saved,
 * and any other value means the app's saved folder. getListFile builds the rows, first
 * synchronously for the adapter in onCreateView and then through getFileList, which clears the
 * shared list and hands the listing to an AsyncTask that copies its result back into that list on
 * the UI thread. The static fileDirectory and menuDelete are shared by every instance of the
 * class.
 */
package star.statusalldownloader;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileFilter;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

import star.statusalldownloader.adapter.SaveAdapter;
import star.statusalldownloader.model.ModelSaved;
import star.statusalldownloader.utility.FragmentInterface;
import star.statusalldownloader.utility.MyLinearLayoutManager;
import star.statusalldownloader.utility.Utility;

public class FragmentSaved extends BaseFragment implements FragmentInterface {

    /**
     * Bundle key for the folder selector, written by newInstance and read in onCreateView with 5
     * as the default, so a missing value shows the WhatsApp statuses.
     */
    public static String EXTRA_STATUS = "status_a";

    private View layoutEmpty;
    private RecyclerView recyclerViewStatus;
    private SwipeRefreshLayout swipeToRefresh;

    private int status;
    private SaveAdapter adapterSaved;
    /**
     * Overwritten by every getListFile call, including the one running on the AsyncTask's
     * background thread, and shared across all instances, so it holds the folder of whichever
     * listing ran last.
     */
    static File fileDirectory;
    /**
     * Static so that toggleDeleteMode, onPause and deleteListener reach the item found in
     * onCreateOptionsMenu; it stays null until the menu is built, and each of those callers skips
     * icon changes while it is null.
     */
    static MenuItem menuDelete;

    /**
     * This instance is handed to the adapter, so every refill must change it in place; assigning a
     * new list here would leave the adapter drawing the old rows.
     */
    ArrayList<ModelSaved> list = new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.status_fragment_status, container, false);
        status = getArguments().getInt(EXTRA_STATUS, 5);
        // Without this the options menu callbacks are not called and the delete item never
        // appears.
        setHasOptionsMenu(true);

        recyclerViewStatus = view.findViewById(R.id.recyclerViewStatus);
        layoutEmpty = view.findViewById(R.id.layoutEmpty);
        swipeToRefresh = view.findViewById(R.id.swipeToRefresh);

        // The first listing runs on the UI thread so the adapter starts with rows; onResume then
        // reloads the same list in the background.
        adapterSaved = new SaveAdapter(getContext(), getListFile(status,list), status);

        recyclerViewStatus.setLayoutManager(new MyLinearLayoutManager(getActivity()));
        recyclerViewStatus.setAdapter(adapterSaved);

        swipeToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFileList();
            }
        });

        view.findViewById(R.id.txtBtnOpenWhatsApp).setBackgroundResource(Utility.getClickableBG(getActivity()));
        view.findViewById(R.id.txtBtnOpenWhatsApp).setOnClickListener(new openWhatsApp());

        // The adapter calls back through this listener, which resets the delete icon to its normal
        // state.
        adapterSaved.setListener(new deleteListener());

        return view;
    }

    /**
     * Clears and refills the caller's list in place and returns that same instance. Status 5 lists
     * WhatsApp's status folder, any other the saved folder; if that folder is missing or cannot be
     * created, the list stays empty.
     */
    public static ArrayList<ModelSaved> getListFile(int status, ArrayList<ModelSaved> list){
        list.clear();
        fileDirectory = status == 5 ? getWhatsappStatusDir() : getSavedDir();

        // A null folder comes from getSavedDir when mkdirs fails; a missing WhatsApp folder fails
        // the exists check instead.
        if (fileDirectory != null && fileDirectory.exists() && fileDirectory.isDirectory()) {

            ArrayList<File> listFilesArray = new ArrayList<>();

            if (status == 5) {
                final long currentMillis = System.currentTimeMillis();
                File[] statusFiles = fileDirectory.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        // Keeps files modified within the last 24 hours: one modified 23 hours ago
                        // gives 82,800,000 ms, which is within 86,400,000 and kept, while 25 hours
                        // gives 90,000,000 and is dropped. A timestamp in the future gives a
                        // negative difference and is kept.
                        return ((currentMillis - file.lastModified())) <= DateUtils.DAY_IN_MILLIS;
                    }
                });
                // listFiles gives null when the folder cannot be read, as without the storage permission.
                ArrayList<File> listModiAsList = new ArrayList<>(Arrays.asList(statusFiles != null ? statusFiles : new File[0]));

                /**
                 * check already saved file
                 * and remove from new recyleview list
                 */
                File savedDir = getSavedDir();
                File[] savedFiles = savedDir != null ? savedDir.listFiles() : null;
                // A saved folder that cannot be made or read leaves none out.
                ArrayList<File> equalFile = new ArrayList<>();
                // Matching is by file name only, so a status named IMG-1.jpg is left out when any
                // file named IMG-1.jpg is in the saved folder, whatever its content; IMG-2.jpg
                // with no match stays.
                for (File fileLastModi : listModiAsList) {
                    for (File fileSaved : savedFiles != null ? savedFiles : new File[0]) {
                        if (fileLastModi.getName().equals(fileSaved.getName()))
                            equalFile.add(fileLastModi);
                    }
                }
                // removeAll drops the File objects collected above, and a name that matches
                // several saved files is only added again, not removed twice.
                listModiAsList.removeAll(equalFile);
                listFilesArray.addAll(listModiAsList);
            }else {
                // Every entry of the saved folder is taken here; non-media files are filtered out
                // by the type checks below.
                File[] savedFiles = fileDirectory.listFiles();
                if (savedFiles != null) listFilesArray.addAll(Arrays.asList(savedFiles));
            }

            //REVERSE LISTED ORDER
            Collections.sort(listFilesArray, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            // After the newest-first sort, a file modified at 12:00 comes before one from 10:00. A
            // name whose guessed MIME type starts with image becomes type 1, such as a .jpg
            // guessed as image/jpeg, and video becomes type 2; a name with no known extension gets
            // null from the guess and is left out.
            for (File file : listFilesArray) {
                if (isImageFile(file.getAbsolutePath()))
                    list.add(new ModelSaved(1,file.getAbsolutePath(), file.getName()));
                else if (isVideoFile(file.getAbsolutePath()))
                    list.add(new ModelSaved(2,file.getAbsolutePath(), file.getName()));
            }
        }
        // The caller's own list is returned, so the adapter and the caller hold the same instance.
        return list;
    }

    public static boolean isImageFile(String path) {
        // The guess works from the file name's extension only; the file's content is never read.
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("image");
    }

    public static boolean isVideoFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("video");
    }

    @Nullable
    public static File getSavedDir() throws NullPointerException{
        File imgSavedDirec = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator
                + "Status Downloader" + File.separator);

        // The folder is created only when the path does not exist; a path that already exists,
        // even as a plain file, is returned unchanged, and null comes back only when mkdirs fails.
        if (!imgSavedDirec.exists() && !imgSavedDirec.isDirectory())
            return imgSavedDirec.mkdirs() ? imgSavedDirec : null;
        else return imgSavedDirec;
    }

    /**
     * Only builds the path and does not check that it exists; getListFile does that before
     * listing.
     */
    public static File getWhatsappStatusDir() {
        return new File(Environment.getExternalStorageDirectory() + File.separator + "WhatsApp" + File.separator
                + "Media" + File.separator + ".Statuses");
    }


    /**
     * The status is stored in the fragment arguments so onCreateView can read it back, including
     * when the framework recreates the fragment.
     */
    public static FragmentSaved newInstance(int status) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_STATUS, status);
        FragmentSaved fragmentStat = new FragmentSaved();
        fragmentStat.setArguments(bundle);
        return fragmentStat;
    }

    @Override
    public void fragmentBecameVisible() {
        getFileList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This also runs right after the first onCreateView, so on first display the folder is
        // listed once synchronously and once more in the background.
        getFileList();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // An inflation error is printed and leaves menuDelete as it was, which may be null.
        try {
            inflater.inflate(R.menu.menu_delete, menu);
            menuDelete = menu.findItem(R.id.menuDelete);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
        // Leaving the menu also leaves delete mode, so the list does not stay in that mode without
        // its toggle.
        adapterSaved.setDeleteMode(false);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuDelete:
                toggleDeleteMode();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Flips the adapter's delete mode and swaps the icon to match. With no menu item yet, neither
     * changes, so the mode and the icon always change together.
     */
    private void toggleDeleteMode() {
        if (menuDelete != null) {
            if (adapterSaved.isDeleteMode()) {
                adapterSaved.setDeleteMode(false);
                menuDelete.setIcon(R.drawable.ic_menu_delete);
            } else {
                adapterSaved.setDeleteMode(true);
                menuDelete.setIcon(R.drawable.ic_menu_delete_abort);
            }
        }
    }

    @Override
    public void onPause() {
        // Pausing always ends delete mode and restores the normal icon, so returning to the page
        // starts outside delete mode.
        if (adapterSaved != null) {
            adapterSaved.setDeleteMode(false);
        }
        if (menuDelete != null) {
            menuDelete.setIcon(R.drawable.ic_menu_delete);
        }
        super.onPause();

    }

    /**
     * The list is emptied and the adapter notified before the task starts, so no stale rows show
     * while loading. The adapter was built with this same list instance, and the task refills it
     * in place once its listing is done.
     */
    private void getFileList() {
        layoutEmpty.setVisibility(View.GONE);
        swipeToRefresh.setRefreshing(true);
        list.clear();
        adapterSaved.notifyDataSetChanged();
        // Every call starts a new task with its own result list; when calls overlap, the last task
        // to finish decides what is shown.
        new getRefresh().execute();
    }

    /**
     * The adapter calls onListClearListener, and the only effect is restoring the normal delete
     * icon when the menu item exists.
     */
    public class deleteListener implements SaveAdapter.Listener {

        @Override
        public void onListClearListener() {
            if (menuDelete != null) {
                menuDelete.setIcon(R.drawable.ic_menu_delete);
            }
        }
    }

    class openWhatsApp implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            Utility.openWhatsApp(getActivity());
        }
    }

    /**
     * Reloads the listing off the UI thread; doInBackground never touches the shared list, and
     * onPostExecute swaps the result in.
     */
    class getRefresh extends AsyncTask<Void,Void,Void>{

        // Filled in the background; onPostExecute copies it into the adapter's list on the UI thread.
        private final ArrayList<ModelSaved> listed = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The task's own list is passed, so the adapter's list is not changed off the UI
                // thread; the static fileDirectory is still written here.
                getListFile(status,listed);
                if (status == 5){
                    // For statuses, each row whose file name Utility.isFileExistInSavedDire
                    // reports as present in the saved folder is flagged as downloaded.
                    for (ModelSaved modelStatus : listed){
                        if (Utility.isFileExistInSavedDire(new File(modelStatus.filePath).getName()))
                            modelStatus.isDownloaded = true;
                    }
                }
            } catch (Exception e) {
                // Any exception is printed, and onPostExecute still shows whatever listed holds by
                // then, which may be partial or empty.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            list.clear();
            list.addAll(listed);
            adapterSaved.notifyDataSetChanged();
            // The empty-state layout appears only when the reload found no rows, and the spinner
            // started by getFileList stops here.
            layoutEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            swipeToRefresh.setRefreshing(false);
        }
    }

}
