/*
 * Shows one saved item full screen: an image loaded with Glide, or a video that is prepared and
 * played only once the host reports the page visible. The ModelSaved arrives serialized in the
 * arguments; fileType 1 means image and any other value means video. Playback pauses when the page
 * is hidden or the fragment pauses, and onPause and onResume remember whether it was playing, so
 * resuming restarts only a video that was running. Taps on the left and right strips ask the
 * SavedDetails host activity to move to the previous or next tab.
 */
package star.statusalldownloader;

import android.drm.DrmErrorEvent;
import android.drm.DrmManagerClient;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

import star.statusalldownloader.model.ModelSaved;
import star.statusalldownloader.utility.FragmentInterfaceDetails;

public class FragmentSavedDetails extends BaseFragment implements FragmentInterfaceDetails {

    public static String EXTRA_MODEL_STATUS = "model";
    private View clickLeft, clickRight;

    private ImageView imgStatus;
    private VideoView video_view;

    private ModelSaved modelStatus;
    /**
     * Set only when onPause stops a running video, and cleared when onResume restarts it.
     */
    private boolean pauseWhilePlaying = false;

    /**
     * The model is stored as a Serializable argument, so ModelSaved must stay serializable for
     * this to work.
     */
    public static FragmentSavedDetails newInstance(ModelSaved status) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_MODEL_STATUS, status);
        FragmentSavedDetails fragmentStatus = new FragmentSavedDetails();
        fragmentStatus.setArguments(bundle);
        return fragmentStatus;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.status_fragment_status_details, container, false);
        modelStatus = (ModelSaved) getArguments().getSerializable(EXTRA_MODEL_STATUS);

        imgStatus = view.findViewById(R.id.imgStatus);
        video_view = view.findViewById(R.id.video_view);
        clickLeft = view.findViewById(R.id.clickLeft);
        clickRight = view.findViewById(R.id.clickRight);
        // Both views start hidden, and exactly one is shown below, so the visibility checks
        // elsewhere tell image pages from video pages.
        imgStatus.setVisibility(View.GONE);
        video_view.setVisibility(View.GONE);

        if (modelStatus.fileType ==1) {
            imgStatus.setVisibility(View.VISIBLE);
            // DiskCacheStrategy.NONE keeps no disk copy, so each display decodes the file from
            // storage again.
            Glide.with(getActivity())
                    .load(Uri.fromFile(new File(modelStatus.filePath)))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imgStatus);
        }else{
            // No video source is set here; fragmentBecameVisible sets it, so a page that is never
            // shown does not load its video.
            video_view.setVisibility(View.VISIBLE);
        }

        clickRight.setOnClickListener(new onNext());
        clickLeft.setOnClickListener(new onPrev());

        return view;
    }

    @Override
    public void fragmentBecameVisible() {
        if (video_view != null && video_view.getVisibility() == View.VISIBLE) {
            // Each call sets the URI again and starts playback once prepared, so becoming visible
            // again plays the video from the start.
            video_view.setVideoURI(Uri.fromFile(new File(modelStatus.filePath)));
            video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    video_view.start();
                }
            });
        }
    }

    @Override
    public void fragmentBecameHide() {
        // Pauses only; the playing position stays, and pauseWhilePlaying is not set, so onResume
        // will not restart a video hidden this way.
        if (video_view != null && video_view.isPlaying()){
            video_view.pause();
        }
    }

    @Override
    public void onPause() {
        // Only a video that was actually playing is marked, so onResume does not start one that
        // the user or fragmentBecameHide had paused.
        if (video_view.getVisibility() == View.VISIBLE) {
            if (video_view.isPlaying()) {
                video_view.pause();
                pauseWhilePlaying = true;
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Restarts playback only when onPause stopped it, then clears the mark so a later resume
        // does not start it again.
        if (video_view.getVisibility() == View.VISIBLE) {
            if (pauseWhilePlaying) {
                video_view.start();
                pauseWhilePlaying = false;
            }
        }

        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The host activity must be SavedDetails; any other host makes the cast throw
     * ClassCastException on a tap.
     */
    class onPrev implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            ((SavedDetails) getActivity()).changePreviousTabIfAvailable();
        }
    }

    /**
     * Same cast as onPrev, moving forward instead; the host decides whether a next tab exists.
     */
    class onNext implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            ((SavedDetails) getActivity()).changeNextTabIfAvailable();
        }
    }

    class onError implements DrmManagerClient.OnErrorListener{

        @Override
        public void onError(DrmManagerClient client, DrmErrorEvent event) {

        }
    }
    class onComplete implements MediaPlayer.OnCompletionListener{

        @Override
        public void onCompletion(MediaPlayer mp) {
        }
    }
}
