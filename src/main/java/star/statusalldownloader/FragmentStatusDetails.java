/*
 * Shows one status as a pager page, either a picture or a video. newInstance puts the ModelStatus
 * into the arguments, and onCreateView reads it back and reveals exactly one of the two views. The
 * FragmentInterfaceDetails callbacks start the video when its page is shown and pause it when the
 * page is hidden. onPause and onResume share a flag, so a video cut off by the screen leaving
 * starts again on return. The tap strips cast the host activity to StatusDetails, so this fragment
 * only works inside that activity.
 */
package star.statusalldownloader;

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

import star.statusalldownloader.model.ModelStatus;
import star.statusalldownloader.utility.FragmentInterfaceDetails;

/**
 * One page of StatusDetails: a picture through Glide, or a video that plays while its page is
 * shown. Taps on the left and right edges move to the neighbouring page. FragmentSavedDetails is
 * its twin for saved items.
 */
public class FragmentStatusDetails extends BaseFragment implements FragmentInterfaceDetails {

    /**
     * Bundle key that newInstance writes and onCreateView reads.
     */
    public static String EXTRA_MODEL_STATUS = "model";

    /**
     * Null until onCreateView runs, hence the null checks in the visibility callbacks.
     */
    private VideoView video_view;
    private ModelStatus modelStatus;
    /**
     * Set only when onPause stops a playing video. A video paused by fragmentBecameHide, or never
     * started, leaves it false, so onResume does not restart it.
     */
    private boolean pauseWhilePlaying = false;

    /**
     * Stores the status in the arguments rather than a field, so a fragment the framework
     * recreates gets the same item back. ModelStatus must therefore be Serializable.
     */
    public static FragmentStatusDetails newInstance(ModelStatus status) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_MODEL_STATUS, status);
        FragmentStatusDetails fragmentStatus = new FragmentStatusDetails();
        fragmentStatus.setArguments(bundle);
        return fragmentStatus;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.status_fragment_status_details, container, false);
        modelStatus = (ModelStatus) getArguments().getSerializable(EXTRA_MODEL_STATUS);

        ImageView imgStatus = view.findViewById(R.id.imgStatus);
        video_view = view.findViewById(R.id.video_view);
        // Both views start hidden and exactly one is shown below. fragmentBecameVisible relies on
        // that to tell a video page by its visibility.
        imgStatus.setVisibility(View.GONE);
        video_view.setVisibility(View.GONE);

        // Type 1 is a picture and any other value is treated as a video. Glide keeps no disk copy
        // of the file.
        if (modelStatus.fileType == 1) {
            imgStatus.setVisibility(View.VISIBLE);
            Glide.with(getActivity())
                    .load(Uri.fromFile(new File(modelStatus.filePath)))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imgStatus);
        } else {
            video_view.setVisibility(View.VISIBLE);
        }

        // The left and right strips step the host's pager to the neighbouring page.
        view.findViewById(R.id.clickLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StatusDetails) getActivity()).changePreviousTabIfAvailable();
            }
        });
        view.findViewById(R.id.clickRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StatusDetails) getActivity()).changeNextTabIfAvailable();
            }
        });
        return view;
    }

    @Override
    public void fragmentBecameVisible() {
        // Only a video page has its VideoView shown; it plays once prepared.
        if (video_view != null && video_view.getVisibility() == View.VISIBLE) {
            // The source is set again each time the page is shown, so the video reloads. Playback
            // waits for the prepared callback.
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
        // Only pauses, and pauseWhilePlaying stays false, so a later onResume will not restart
        // this video.
        if (video_view != null && video_view.isPlaying()) {
            video_view.pause();
        }
    }

    @Override
    public void onPause() {
        if (video_view.isPlaying()) {
            video_view.pause();
            pauseWhilePlaying = true;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // The flag is cleared after the restart, so a later resume with no new pause does nothing.
        if (pauseWhilePlaying) {
            video_view.start();
            pauseWhilePlaying = false;
        }
        super.onResume();
    }
}
