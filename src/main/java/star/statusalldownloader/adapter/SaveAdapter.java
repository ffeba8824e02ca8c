/*
 * Binds saved status files (images and videos) into rows. Each row shows a Glide thumbnail, a type
 * icon and action buttons whose roles depend on the status mode passed to the constructor. A tap
 * on the main button first requests an interstitial ad, then either copies the file into the saved
 * directory or shares it; the delete button removes the file. Both file tasks run as AsyncTasks.
 * On success they drop the item from the shared list and refresh all rows, and they tell the
 * Listener once the list is empty.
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
import star.statusalldownloader.SavedDetails;
import star.statusalldownloader.custom.SpotsDialog;
import star.statusalldownloader.model.ModelSaved;
import star.statusalldownloader.utility.Utility;

public class SaveAdapter extends RecyclerView.Adapter<SaveAdapter.AcademicVH> {

    private Context context;
    private ArrayList<ModelSaved> list;
    private LayoutInflater inflater;
    /**
     * Mode code from the caller: 6 turns the main button into share and shows the second share
     * button, while any other value keeps the main button on copyTask, with its icon chosen from
     * isDownloaded.
     */
    private int status = 0;
    /**
     * When true every row shows its delete button and the share actions are suppressed; it is
     * changed only through setDeleteMode.
     */
    private boolean deleteMode = false;
    /**
     * Replaced by a fresh ad object on every showFullAd call.
     */
    private InterstitialAd mInterstitialAd;

    public SaveAdapter(Context context, ArrayList<ModelSaved> list, int status) {
        this.context = context;
        this.list = list;
        this.status = status;
    }

    @Override
    public SaveAdapter.AcademicVH onCreateViewHolder(ViewGroup parent, int viewType) {

        return new AcademicVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.status_list_item_saved, parent, false));

    }

    @Override
    public void onBindViewHolder(final SaveAdapter.AcademicVH holder, final int position) {
        // The click listeners below capture this same object, so the later
        // list.remove(modelStatus) removes exactly the item bound here.
        final ModelSaved modelStatus = list.get(position);

        // fileType 2 marks a video; every other value, including 1, gets the photo icon.
        if (modelStatus.fileType == 2) {
            holder.txtVideoImage.setImageResource(R.drawable.video);
        } else {
            holder.txtVideoImage.setImageResource(R.drawable.photo);
        }
        // The thumbnail is loaded from the local path as a file Uri and center-cropped to fill the
        // view.
        Glide.with(context)
                .load(Uri.fromFile(new File(modelStatus.filePath)))
                .centerCrop()
                .into(holder.imgStatus);

        if (status == 6) {
            holder.imgDownloadShare.setImageResource(R.drawable.share_select);
            holder.imgShareSavedWhatsApp.setVisibility(View.VISIBLE);
        } else {
            holder.imgShareSavedWhatsApp.setVisibility(View.GONE);
            // Outside share mode the icon reflects isDownloaded, which copyTask sets after a
            // successful copy.
            if (modelStatus.isDownloaded) {
                holder.imgDownloadShare.setImageResource(R.drawable.download_big_select);
            } else {
                holder.imgDownloadShare.setImageResource(R.drawable.delete_select);
            }
        }

        if (isDeleteMode()) {
            holder.imgDeleteSavedStatus.setVisibility(View.VISIBLE);
        } else {
            holder.imgDeleteSavedStatus.setVisibility(View.GONE);
        }

        holder.imgDownloadShare.setBackgroundResource(Utility.getClickableBGBorderLessIfGreaterThan21(context));
        holder.imgDownloadShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An ad request is made on every tap of this button, before the action and
                // whatever the mode.
                showFullAd();

                // Outside share mode the tap copies, even in delete mode; in share mode it shares
                // only while delete mode is off.
                if (status != 6) {
                    copyTask(modelStatus, holder.imgDownloadShare);
                } else {
                    if (!isDeleteMode()) {
                        Utility.shareVideoAndImage(context, modelStatus.filePath);
                    }
                }
            }
        });

        holder.imgDeleteSavedStatus.setBackgroundResource(Utility.getClickableBGBorderLessIfGreaterThan21(context));
        holder.imgDeleteSavedStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteTask(modelStatus);
            }
        });

        holder.imgShareSavedWhatsApp.setBackgroundResource(Utility.getClickableBGBorderLessIfGreaterThan21(context));
        holder.imgShareSavedWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDeleteMode()) {
                    Utility.shareFileOnWhatsApp(context, modelStatus);
                }
            }
        });

        holder.main.setBackgroundResource(Utility.getClickableBG(context));
        holder.main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, SavedDetails.class);
                // The whole list goes along with the tapped position, so the details screen
                // receives every item; ModelSaved being Serializable lets the ArrayList travel as
                // an extra.
                i.putExtra("model_saved", list);
                i.putExtra("position", position);
                i.putExtra("status", status);
                context.startActivity(i);
            }
        });

    }

    /**
     * Rebinds every row so the delete buttons appear or hide at once.
     */
    public void setDeleteMode(boolean b) {
        deleteMode = b;
        notifyDataSetChanged();
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public static class AcademicVH extends RecyclerView.ViewHolder {
        LinearLayout main;
        ImageView imgDeleteSavedStatus, imgDownloadShare, imgShareSavedWhatsApp;
        ImageView imgStatus;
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
     * Copies the item's file into the saved directory on a background thread behind a
     * non-cancelable progress dialog. If a file with that name already exists there, nothing
     * happens and no message appears. On success the item is marked downloaded and removed from
     * the list.
     */
    private void copyTask(final ModelSaved modelStatus, final ImageView imgDownloadShare) {

        Log.d("myFilName", modelStatus.toString());

        if (!Utility.isFileExistInSavedDire(modelStatus.fileName)) {
            new AsyncTask<Void, Void, Boolean>() {
                private AlertDialog dialog;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    dialog = new SpotsDialog(context, "Downloading");
                    dialog.setCancelable(false);
                    dialog.show();
                }

                @Override
                protected Boolean doInBackground(Void... voids) {
                    // Runs off the main thread; the returned Boolean decides the toast and list
                    // update in onPostExecute.
                    return Utility.copyFileInSavedDir(modelStatus.filePath);
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);

                    // The dialog stays up one more second after the copy ends; the Handler is
                    // created on the main thread here, so the dismissal also runs there.
                    new Handler().postDelayed(new DismissRunnable(), 1000);

                    if (aBoolean) {
                        Utility.showToast(context, "Status saved");
                        imgDownloadShare.setImageResource(R.drawable.download_big_select);
                        modelStatus.isDownloaded = true;
                        // Removal is by object, which matches by identity since ModelSaved does
                        // not override equals; notifyDataSetChanged then rebinds all rows.
                        list.remove(modelStatus);
                        notifyDataSetChanged();
                    } else {
                        Utility.showToast(context, "Failed to save");
                    }

                    // Fires once the last item is gone; the null check makes the listener
                    // optional.
                    if (list.isEmpty() && listener != null) {
                        listener.onListClearListener();
                    }
                }

                class DismissRunnable implements Runnable {
                    @Override
                    public void run() {
                        // Skips the dismiss if the dialog is already closed by the time the
                        // delayed runnable runs.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
            }.execute();
        }

    }

    /**
     * Deletes the item's file in the background with the same dialog, toast and list handling as
     * copyTask. Unlike copyTask it does no existence check, and it dismisses the dialog as soon as
     * the task ends.
     */
    private void deleteTask(final ModelSaved modelStatus) {

        new AsyncTask<Void, Void, Boolean>() {
            private AlertDialog dialog;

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
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (aBoolean) {
                    Utility.showToast(context, "Status deleted");
                    // The row disappears only after the file operation reports success; on failure
                    // the list is left unchanged.
                    list.remove(modelStatus);
                    notifyDataSetChanged();
                } else {
                    Utility.showToast(context, "Failed to delete");
                }

                if (list.isEmpty() && listener != null) {
                    listener.onListClearListener();
                }
            }
        }.execute();

    }

    /**
     * Optional; both tasks check it for null before calling.
     */
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onListClearListener();
    }

    /**
     * Builds a new interstitial on each call and starts loading it; the ad is shown from
     * onAdLoaded, so nothing appears if loading never completes.
     */
    private void showFullAd() {

        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }
        });
    }

    private void showInterstitial() {
        // Guards the show call so only a loaded ad is displayed.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

}
