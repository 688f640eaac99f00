/*
 * Shows a YouTube video full-screen in a dialog fragment. newInstance puts the video id into the
 * arguments, and onCreate reads it back and lets the sensor choose the screen orientation.
 * onCreateView inflates the layout once and initializes the player, which loads the id from second
 * zero when it becomes ready. onPause pauses playback, onDismiss puts the activity back into
 * portrait, and onDestroy releases the player.
 */
package cz.pritanex.pritanex.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import cz.pritanex.pritanex.R;

public class YtVideoDialog extends DialogFragment {

    private YouTubePlayerView ytPlayer;
    /**
     * Caches the inflated root so a repeated onCreateView returns it unchanged and the player is
     * initialized only once.
     */
    private View view;

    /**
     * Stays null when the fragment has no arguments.
     */
    private String id;

    /**
     * The id travels in the arguments bundle rather than a field, so it is still available when
     * the fragment is recreated.
     */
    public static YtVideoDialog newInstance(String id) {
        YtVideoDialog fragment = new YtVideoDialog();
        Bundle args = new Bundle();
        args.putString("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title bar must be turned off on the window before the dialog gets its content.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run here in onCreate, before onCreateDialog builds the dialog, for the style to
        // take effect.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_NoActionBar);
        if(getArguments() != null) {
            id = getArguments().getString("id");
        }
        // let the sensor decide orientation while the video is shown
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(view == null) {
            View rootView = inflater.inflate(R.layout.dialog_yt_video, container, false);



            ytPlayer = rootView.findViewById(R.id.yt_player);
            // Full screen is entered before initialize, so the player is full screen from the
            // start.
            ytPlayer.enterFullScreen();
            ytPlayer.initialize(new YouTubePlayerListener() {
                @Override
                public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                    // Loading waits for onReady because the player cannot accept a video before it
                    // is ready; 0 starts playback at the beginning.
                    youTubePlayer.loadVideo(id, 0);
                }

                // The remaining callbacks are left empty because only readiness matters here; the
                // interface requires all of them.
                @Override
                public void onStateChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerState state) {

                }

                @Override
                public void onPlaybackQualityChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlaybackQuality playbackQuality) {

                }

                @Override
                public void onPlaybackRateChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlaybackRate playbackRate) {

                }

                @Override
                public void onError(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerError playerError) {

                }

                @Override
                public void onCurrentSecond(@NonNull YouTubePlayer youTubePlayer, float second) {

                }

                @Override
                public void onVideoDuration(@NonNull YouTubePlayer youTubePlayer, float duration) {

                }

                @Override
                public void onVideoLoadedFraction(@NonNull YouTubePlayer youTubePlayer, float loadedFraction) {

                }

                @Override
                public void onVideoId(@NonNull YouTubePlayer youTubePlayer, @NonNull String videoId) {

                }

                @Override
                public void onApiChange(@NonNull YouTubePlayer youTubePlayer) {

                }
            });

            view = rootView;
        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A transparent window background leaves only the layout itself visible around the player.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Guarded because the fragment may already be detached from its activity when the dismiss
        // arrives.
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (ytPlayer != null) {
            // The callback may run later, once the player is ready, by which time the fragment
            // could have resumed again; the isResumed check stops it from pausing a video that is
            // visible again.
            ytPlayer.getYouTubePlayerWhenReady(youTubePlayer -> {
                if (youTubePlayer != null && !isResumed()) {
                    youTubePlayer.pause();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(ytPlayer != null) {
            // Frees the player's resources; the null check covers a fragment destroyed before its
            // view was ever created.
            ytPlayer.release();
        }
    }
}
