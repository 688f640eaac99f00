package cz.pritanex.pritanex.video.utils;

import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;

import cz.pritanex.pritanex.video.ui.ActVideoTrimmer;

/**
 * Entry point of the video trimmer:
 * {@code TrimVideo.activity(uri).setTrimType(...).setMinToMax(min, max).start(fragment, launcher)}
 * opens {@link ActVideoTrimmer}; its result carries the video path
 * ({@link #getTrimmedVideoPath(Intent)}) and the chosen range in seconds as the long extras
 * "start_time" and "end_time".
 */
public class TrimVideo {

    public static final String TRIM_VIDEO_OPTION = "trim_video_option";
    public static final String TRIM_VIDEO_URI = "trim_video_uri";
    public static final String TRIMMED_VIDEO_PATH = "trimmed_video_path";
    public static final String START_TIME = "start_time";
    public static final String END_TIME = "end_time";

    private TrimVideo() {
    }

    public static ActivityBuilder activity(String uri) {
        return new ActivityBuilder(uri);
    }

    public static String getTrimmedVideoPath(Intent intent) {
        return intent == null ? null : intent.getStringExtra(TRIMMED_VIDEO_PATH);
    }

    public static final class ActivityBuilder {

        private final String videoUri;
        private final TrimVideoOptions options = new TrimVideoOptions();

        ActivityBuilder(String videoUri) {
            this.videoUri = videoUri;
        }

        public ActivityBuilder setTrimType(TrimType trimType) {
            options.trimType = trimType;
            return this;
        }

        /**
         * Shortest and longest allowed range in seconds, for {@link TrimType#MIN_MAX_DURATION}.
         */
        public ActivityBuilder setMinToMax(long min, long max) {
            options.minToMax = new long[]{min, max};
            return this;
        }

        public void start(Fragment fragment, ActivityResultLauncher<Intent> launcher) {
            Intent intent = new Intent(fragment.requireContext(), ActVideoTrimmer.class);
            intent.putExtra(TRIM_VIDEO_URI, videoUri);
            intent.putExtra(TRIM_VIDEO_OPTION, ActVideoTrimmer.toBundle(options));
            launcher.launch(intent);
        }
    }
}
