/*
 * Binds a shared list of ModelStatus items to rows whose buttons depend on an int status. With 6
 * the main button shares the file and a second WhatsApp-share button is shown. With any other
 * value the main button copies the file into the saved folder and drops the row on success. Every
 * row can also delete its file, and tapping a row opens StatusDetails with the whole list, the
 * tapped index and the status. When a copy or delete leaves the list empty, the registered
 * Listener is notified.
 */
package star.statusalldownloader.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;

import star.statusalldownloader.R;
import star.statusalldownloader.StatusDetails;
import star.statusalldownloader.custom.SpotsDialog;
import star.statusalldownloader.model.ModelStatus;
import star.statusalldownloader.utility.Utility;

public class CheckAdapter extends RecyclerView.Adapter<CheckAdapter.AcademicVH> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The caller's ArrayList instance itself; removals after copy or delete change the caller's
     * list too.
     */
    private ArrayList<ModelStatus> list;
    private int status;
    /**
     * While true, both share actions are suppressed; copying and deleting still run.
     */
    private boolean deleteMode = false;
    /**
     * May stay null; every call site checks before notifying.
     */
    private Listener listener;
    private InterstitialAd mInterstitialAd;

    public CheckAdapter(Context context, ArrayList<ModelStatus> list, int status) {
        this.context = context;
        this.list = list;
        this.status = status;
    }

    @Override
    public AcademicVH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.status_list_item_saved, parent, false);
        return new AcademicVH(view);
    }

    @Override
    public void onBindViewHolder(final AcademicVH holder, final int position) {
        final ModelStatus modelStatus = list.get(position);

        // fileType 2 gets the video badge and every other type gets the photo badge.
        if (modelStatus.fileType == 2) {
            holder.txtVideoImage.setImageResource(R.drawable.video);
        } else {
            holder.txtVideoImage.setImageResource(R.drawable.photo);
        }
        // Loads the thumbnail straight from the local file path through a file Uri,
        // center-cropped.
        Glide.with(context)
                .load(Uri.fromFile(new File(modelStatus.filePath)))
                .centerCrop()
                .into(holder.imgStatus);


        // Status 6 turns the main button into share and reveals the WhatsApp button; any other
        // status hides it and shows the download icon.
        if (status == 6) {
            holder.imgDownloadShare.setImageResource(R.drawable.share_select);
            holder.imgShareSavedWhatsApp.setVisibility(View.VISIBLE);

        } else {
            holder.imgShareSavedWhatsApp.setVisibility(View.GONE);
            if (modelStatus.isDownloaded) {
                holder.imgDownloadShare.setImageResource(R.drawable.download_big_select);
            } else {
                holder.imgDownloadShare.setImageResource(R.drawable.download_big_select);
            }
        }

       holder.imgDownloadShare.setBackgroundResource(Utility.getClickableBGBorderLessIfGreaterThan21(context));

        holder.imgDownloadShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new ad request goes out on every press of the main button, before the copy or
                // share runs.
                showFullAd();
               // Copying ignores delete mode; only the share branch checks it.
               if (status != 6) {
                    copyTask(modelStatus, holder.imgDownloadShare);
                } else {
                    // share
                  if (!isDeleteMode()) {
                    Utility.shareVideoAndImage(context, modelStatus.filePath);
                    }
                }
            }
        });

        holder.imgDeleteSavedStatus.setBackgroundResource(Utility.getClickableBGBorderLessIfGreaterThan21(context));
        holder.imgDeleteSavedStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion runs without checking delete mode or asking for confirmation.
                deleteTask(modelStatus);
            }
        });

        holder.imgShareSavedWhatsApp.setBackgroundResource(Utility.getClickableBGBorderLessIfGreaterThan21(context));
        holder.imgShareSavedWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isDeleteMode()) {
                    Utility.shareFileOnWhatsApp(context, modelStatus);
                }
            }
        });

        holder.main.setBackgroundResource(Utility.getClickableBG(context));
        holder.main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the three extras that StatusDetails reads in onCreate, with the index this
                // row had when it was bound.
                Intent i = new Intent(context, StatusDetails.class);
                i.putExtra(StatusDetails.EXTRA_POSITION, position);
                i.putExtra(StatusDetails.EXTRA_LIST_MODEL_STATUS, list);
                i.putExtra(StatusDetails.EXTRA_STATUS, status);
                context.startActivity(i);
            }
        });

    }

    /**
     * Rebinds every row so listeners read the new mode.
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        notifyDataSetChanged();
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Does nothing when a file with the same name is already in the saved folder; otherwise it
     * copies in the background behind a non-cancelable dialog.
     */
    private void copyTask(final ModelStatus modelStatus, final ImageView imgDownloadShare) {
        Log.d("myFilName", modelStatus.toString());
        if (!Utility.isFileExistInSavedDire(modelStatus.fileName)) {
            new AsyncTask<Void, Void, Boolean>() {

                AlertDialog dialog;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    dialog = new SpotsDialog(context, "Downloading");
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

                    // The dialog closes one second later, while the toast and list update happen
                    // at once.
                    new Handler().postDelayed(new DismissRunnable(), 1000);
                    if (result) {
                        // download saved
                        Utility.showToast(context, "Status saved");
                        imgDownloadShare.setImageResource(R.drawable.download_big_select);
                        // On success the item is marked downloaded and removed from the list, so
                        // the row disappears after the full rebind.
                        modelStatus.isDownloaded = true;
                        list.remove(modelStatus);
                        notifyDataSetChanged();
                    } else {
                        Utility.showToast(context, "Failed to save");
                    }
                    // Checked after both outcomes; after a failure it fires only if the list was
                    // already empty.
                    if (list.isEmpty()) {
                        if (listener != null) {
                            listener.onListClearListener();
                        }
                    }
                }

                class DismissRunnable implements Runnable {
                    @Override
                    public void run() {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
            }.execute();
        }
    }

    /**
     * Deletes in the background with no existence check; on success the row is removed and all
     * rows rebound.
     */
    private void deleteTask(final ModelStatus modelStatus) {
        new AsyncTask<Void, Void, Boolean>() {

            AlertDialog dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = new SpotsDialog(context, "Downloading");
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                return Utility.deleteFileInSavedDir(modelStatus.filePath);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Unlike copyTask, the dialog closes immediately when the result arrives.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (result) {
                    Utility.showToast(context, "Status deleted");
                    list.remove(modelStatus);
                    notifyDataSetChanged();
                } else {
                    Utility.showToast(context, "Failed to delete");
                }
                if (list.isEmpty()) {
                    if (listener != null) {
                        listener.onListClearListener();
                    }
                }
            }
        }.execute();
    }


    /**
     * Caches the row's view lookups so onBindViewHolder does not repeat findViewById.
     */
    public static class AcademicVH extends RecyclerView.ViewHolder {
        ImageView imgStatus;
        ImageView imgDownloadShare;
        ImageView imgDeleteSavedStatus;
        ImageView imgShareSavedWhatsApp;
        LinearLayout main;
        ImageView txtVideoImage;

        public AcademicVH(View itemView) {
            super(itemView);

            main = itemView.findViewById(R.id.main);
            imgDeleteSavedStatus = itemView.findViewById(R.id.imgDeleteSavedStatus);
            imgDownloadShare = itemView.findViewById(R.id.imgDownloadShare);
            imgShareSavedWhatsApp = itemView.findViewById(R.id.imgShareSavedWhatsApp);
            imgStatus = itemView.findViewById(R.id.imgStatus);
            txtVideoImage = itemView.findViewById(R.id.txtVideoImage);
        }

    }

    /**
     * Lets the owner react when copy or delete empties the list.
     */
    public interface Listener {
        void onListClearListener();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }


    /**
     * Creates a fresh InterstitialAd on each call, replacing the previous reference, and shows it
     * from onAdLoaded.
     */
    private void showFullAd() {

        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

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

    /**
     * Guards show() so it only runs on a loaded ad.
     */
    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
}
