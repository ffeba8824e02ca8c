/*
 * Lists WhatsApp status images and videos from the last day that are not yet in the app's saved
 * folder, in a swipe-to-refresh list with a button that opens WhatsApp. getListFile builds the
 * rows once synchronously in onCreateView and again on each swipe, where getFileList rebuilds the
 * adapter from a fresh listing and then starts an AsyncTask that lists into its own list and
 * copies the result into the shared one on the UI thread. The status argument selects the folder,
 * and only for the value 5 does getListFile set fileDirectory and collect files. The static
 * fileDirectory is shared by every instance and overwritten by each listing.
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

import star.statusalldownloader.adapter.CheckAdapter;
import star.statusalldownloader.model.ModelStatus;
import star.statusalldownloader.utility.FragmentInterface;
import star.statusalldownloader.utility.MyLinearLayoutManager;
import star.statusalldownloader.utility.Utility;

public class FragmentStatus extends BaseFragment implements FragmentInterface {

    /**
     * Bundle key for the folder selector, written by newInstance and read in onCreateView with 5
     * as the default.
     */
    public static String EXTRA_STATUS = "status_a";

    private View layoutEmpty;
    private RecyclerView recyclerViewStatus;
    private SwipeRefreshLayout swipeToRefresh;

    private int status;
    private CheckAdapter adapterStatus;
    /**
     * Shared by all instances and written by both the UI-thread listing and the background task.
     */
    static File fileDirectory;

    /**
     * Every adapter built here gets this same instance, so the task's onPostExecute refills it in
     * place for the adapter to see.
     */
    ArrayList<ModelStatus> list = new ArrayList<>();
    MenuItem menuDelete;


    public static FragmentStatus newInstance(int status) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_STATUS, status);
        FragmentStatus fragmentStat = new FragmentStatus();
        fragmentStat.setArguments(bundle);
        return fragmentStat;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.status_fragment_stat, container, false);
        status = getArguments().getInt(EXTRA_STATUS, 5);

        recyclerViewStatus = view.findViewById(R.id.recyclerViewStatus);
        layoutEmpty = view.findViewById(R.id.layoutEmpty);
        swipeToRefresh = view.findViewById(R.id.swipeToRefresh);


        // Listing runs on the UI thread here so the first frame has rows. If getListFile returns
        // null, the adapter is built with null while this list stays empty.
        adapterStatus = new CheckAdapter(getContext(), getListFile(status,list), status);

        recyclerViewStatus.setLayoutManager(new MyLinearLayoutManager(getActivity()));
        recyclerViewStatus.setAdapter(adapterStatus);
        // This is the only place the empty state is set before a refresh; later the task's
        // onPostExecute updates it.
        layoutEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);

        swipeToRefresh.setOnRefreshListener(new refreshListener());

        view.findViewById(R.id.txtBtnOpenWhatsApp).setBackgroundResource(Utility.getClickableBG(getActivity()));
        view.findViewById(R.id.txtBtnOpenWhatsApp).setOnClickListener(new openWhatsApp());

        return view;
    }

    /**
     * The spinner turns on for the synchronous relisting and turns off before the background task
     * starts, so it is hidden while the task runs, until onPostExecute calls setRefreshing(false)
     * again.
     */
    private void getFileList() {
        swipeToRefresh.setRefreshing(true);

        // A new adapter and layout manager replace the old ones on each swipe, but both adapters
        // wrap the same list instance.
        adapterStatus = new CheckAdapter(getContext(), getListFile(status,list), status);
        recyclerViewStatus.setLayoutManager(new MyLinearLayoutManager(getActivity()));
        recyclerViewStatus.setAdapter(adapterStatus);

        adapterStatus.notifyDataSetChanged();
        swipeToRefresh.setRefreshing(false);
        new getRefresh().execute();
    }

    public static ArrayList<ModelStatus> getListFile(int status, ArrayList<ModelStatus> list){
        list.clear();
        if (status == 5) {
            try {
                // If building the status path throws, null is returned instead of the list, and
                // the list stays cleared.
                fileDirectory = getWhatsappStatusDir();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        if (fileDirectory.exists() && fileDirectory.isDirectory()) {

            ArrayList<File> listFilesArray = new ArrayList<>();

            if (status == 5) {
                final long currentMillis = System.currentTimeMillis();
                File[] statusFiles = fileDirectory.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        // Keeps files modified within 24 hours: 23 hours ago gives 82,800,000 ms,
                        // which is within 86,400,000, while 25 hours gives 90,000,000 and is
                        // dropped; a future timestamp gives a negative difference and is kept.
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
                // File names already present in the saved directory are removed, so only statuses
                // not yet saved are listed. A saved folder that cannot be made or read leaves none out.
                ArrayList<File> equalFile = new ArrayList<>();
                // Example: with IMG-1.jpg in both folders, the status IMG-1.jpg is collected here
                // and removed below, while IMG-2.jpg stays.
                for (File fileLastModi : listModiAsList) {
                    for (File fileSaved : savedFiles != null ? savedFiles : new File[0]) {
                        if (fileLastModi.getName().equals(fileSaved.getName()))
                                equalFile.add(fileLastModi);
                    }
                }
                // removeAll drops the collected File objects from the candidates, and only what
                // remains is listed.
                listModiAsList.removeAll(equalFile);
                listFilesArray.addAll(listModiAsList);

            }

            //REVERSE LISTED ORDER
            Collections.sort(listFilesArray, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            // After the newest-first sort, a file from 12:00 comes before one from 10:00. A name
            // whose guessed MIME type starts with image becomes type 1 and video becomes type 2;
            // names with no known extension get null and are skipped.
            for (File file : listFilesArray) {
                if (isImageFile(file.getAbsolutePath()))
                    list.add(new ModelStatus(1, file.getAbsolutePath(), file.getName()));
                else if (isVideoFile(file.getAbsolutePath()))
                    list.add(new ModelStatus(2, file.getAbsolutePath(), file.getName()));
            }
        }
        // The caller's list is returned, filled in place.
        return list;
    }

    public static boolean isImageFile(String path) {
        // The type is guessed from the name's extension only, and the file is not opened.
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

        // The folder is created only when the path is absent; null comes back only when mkdirs
        // fails, and an existing path is returned as is.
        if (!imgSavedDirec.exists() && !imgSavedDirec.isDirectory())
            return imgSavedDirec.mkdirs() ? imgSavedDirec : null;
        else return imgSavedDirec;
    }

    /**
     * Only builds the path; getListFile checks existence before listing.
     */
    public static File getWhatsappStatusDir() {
        return new File(Environment.getExternalStorageDirectory() + File.separator + "WhatsApp" + File.separator
                + "Media" + File.separator + ".Statuses");
    }

    @Override
    public void fragmentBecameVisible() {
    }

    class refreshListener implements SwipeRefreshLayout.OnRefreshListener{

        @Override
        public void onRefresh() {
            // Each swipe runs getFileList, which relists synchronously and then again in the
            // background.
            getFileList();
        }
    }

    class openWhatsApp implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // The empty-state button hands the activity to Utility.openWhatsApp.
            Utility.openWhatsApp(getActivity());
        }
    }

    /**
     * Relists off the UI thread into its own list, so the adapter's list changes only in
     * onPostExecute.
     */
    class getRefresh extends AsyncTask<Void,Void,Void>{

        // Filled in the background; onPostExecute copies it into the adapter's list on the UI thread.
        private final ArrayList<ModelStatus> listed = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Lists the files, then flags entries whose name exists in the saved directory.
                getListFile(status,listed);
                if (status == 5){
                    for (ModelStatus modelStatus : listed){
                        if (Utility.isFileExistInSavedDire(new File(modelStatus.filePath).getName()))
                            modelStatus.isDownloaded = true;
                    }
                }
            } catch (Exception e) {
                // Any exception is printed, and onPostExecute still shows whatever listed holds by
                // then, possibly partial or empty.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            list.clear();
            list.addAll(listed);
            adapterStatus.notifyDataSetChanged();
            // The empty-state layout shows only when the reload found no rows, and the spinner
            // stops after the swap.
            layoutEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            swipeToRefresh.setRefreshing(false);
        }
    }

}
