/*
 * Lets the user pick a start and end second of a video and returns that range to the caller.
 * onCreate reads the address and the options Bundle built by toBundle, then gets the length in
 * seconds from TrimmerUtils.getDuration. setUpLimits turns the trim type into a shortest and
 * longest length and an initial range, which the two RangeListener sliders then keep within those
 * limits. While the activity is resumed, loopCheck and the completion listener keep the preview
 * playing inside the range. start and end survive recreation through onSaveInstanceState, and
 * finishTrim sends them back.
 */
package cz.pritanex.pritanex.video.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.video.utils.LogMessage;
import cz.pritanex.pritanex.video.utils.TrimType;
import cz.pritanex.pritanex.video.utils.TrimVideo;
import cz.pritanex.pritanex.video.utils.TrimVideoOptions;
import cz.pritanex.pritanex.video.utils.TrimmerUtils;

import java.util.Locale;

/**
 * Lets the user choose the part of a video to keep: a looping preview of the chosen range and two
 * sliders for its start and end, held within the lengths the {@link TrimType} allows. Done returns
 * RESULT_OK with the video's address ({@link TrimVideo#TRIMMED_VIDEO_PATH}) and the range in whole
 * seconds ("start_time", "end_time"); the caller cuts the video itself. Back or cancel returns
 * RESULT_CANCELED.
 */
public class ActVideoTrimmer extends AppCompatActivity {

    /**
     * Keys shared by toBundle and fromBundle; both sides must use the same names.
     */
    private static final String OPT_TRIM_TYPE = "trim_type";
    private static final String OPT_FIXED = "fixed_duration";
    private static final String OPT_MIN = "min_duration";
    private static final String OPT_MIN_TO_MAX = "min_to_max";

    private final Handler handler = new Handler(Looper.getMainLooper());

    private VideoView videoView;
    private SeekBar startBar;
    private SeekBar endBar;
    private TextView rangeText;

    private Uri videoUri;
    private TrimVideoOptions options;
    /** Whole seconds. */
    private long totalDuration;
    /**
     * minLength and maxLength are lengths in seconds that setUpLimits sets; start and end are
     * slider positions in seconds.
     */
    private long minLength = 1;
    private long maxLength;
    private long start = 0;
    private long end = 0;

    /**
     * Keeps the preview inside the chosen range.
     */
    private final Runnable loopCheck = new Runnable() {
        @Override
        public void run() {
            // end is in seconds and the player position in milliseconds, so end 12 stops the
            // preview at 12000 ms and jumps back to start.
            if (videoView != null && videoView.isPlaying() && videoView.getCurrentPosition() >= end * 1000) {
                videoView.seekTo((int) (start * 1000));
            }
            // Reposts itself every 200 ms, so checking continues until onPause removes it;
            // onResume starts it again.
            handler.postDelayed(this, 200);
        }
    };

    /**
     * The options travel in the intent as a Bundle.
     */
    public static Bundle toBundle(TrimVideoOptions options) {
        Bundle bundle = new Bundle();
        bundle.putString(OPT_TRIM_TYPE, options.trimType.name());
        bundle.putLong(OPT_FIXED, options.fixedDuration);
        bundle.putLong(OPT_MIN, options.minDuration);
        bundle.putLongArray(OPT_MIN_TO_MAX, options.minToMax);
        return bundle;
    }

    /**
     * A null bundle gives default TrimVideoOptions. A stored type name that TrimType does not know
     * falls back to TrimType.DEFAULT instead of throwing.
     */
    private static TrimVideoOptions fromBundle(Bundle bundle) {
        TrimVideoOptions options = new TrimVideoOptions();
        if (bundle == null) {
            return options;
        }
        try {
            options.trimType = TrimType.valueOf(bundle.getString(OPT_TRIM_TYPE, TrimType.DEFAULT.name()));
        } catch (IllegalArgumentException e) {
            options.trimType = TrimType.DEFAULT;
        }
        options.fixedDuration = bundle.getLong(OPT_FIXED);
        options.minDuration = bundle.getLong(OPT_MIN);
        options.minToMax = bundle.getLongArray(OPT_MIN_TO_MAX);
        return options;
    }

    /**
     * A file path for a video address where one can be found (file addresses, media store
     * entries), otherwise the file's display name or the address itself.
     */
    public static String getPath(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        // An address without a scheme is treated as a plain file path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) && context != null) {
            // The file path column is tried first, then the display name; if both queries give
            // null, the address string itself is returned.
            String path = queryColumn(context, uri, MediaStore.MediaColumns.DATA);
            if (path != null) {
                return path;
            }
            String name = queryColumn(context, uri, OpenableColumns.DISPLAY_NAME);
            if (name != null) {
                return name;
            }
        }
        return uri.toString();
    }

    private static String queryColumn(Context context, Uri uri, String column) {
        // The cursor is closed by try-with-resources. A failing query is logged and treated as a
        // missing value.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            LogMessage.v("getPath: " + e.getMessage());
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_trimmer);

        String uri = getIntent().getStringExtra(TrimVideo.TRIM_VIDEO_URI);
        // Without a video address the activity finishes at once as cancelled, before any view is
        // set up.
        if (uri == null) {
            LogMessage.e("no video to trim");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        videoUri = Uri.parse(uri);
        options = fromBundle(getIntent().getBundleExtra(TrimVideo.TRIM_VIDEO_OPTION));

        videoView = findViewById(R.id.trimmer_video);
        startBar = findViewById(R.id.trimmer_start);
        endBar = findViewById(R.id.trimmer_end);
        rangeText = findViewById(R.id.trimmer_range);
        Button cancel = findViewById(R.id.trimmer_cancel);
        Button done = findViewById(R.id.trimmer_done);

        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        done.setOnClickListener(v -> finishTrim());

        // getDuration gives 0 when the metadata cannot be read; the prepared listener fills the
        // length in later.
        totalDuration = TrimmerUtils.getDuration(this, videoUri);
        setUpLimits();

        // Restored only after setUpLimits, so a saved range replaces the default range that
        // setUpLimits just set.
        if (savedInstanceState != null) {
            start = savedInstanceState.getLong(TrimVideo.START_TIME, start);
            end = savedInstanceState.getLong(TrimVideo.END_TIME, end);
        }

        // A maximum of at least 1 gives the sliders a range even when the length is still 0.
        int max = (int) Math.max(1, totalDuration);
        startBar.setMax(max);
        endBar.setMax(max);
        startBar.setProgress((int) start);
        endBar.setProgress((int) end);
        startBar.setOnSeekBarChangeListener(new RangeListener(true));
        endBar.setOnSeekBarChangeListener(new RangeListener(false));
        updateRangeText();

        videoView.setVideoURI(videoUri);
        videoView.setOnPreparedListener(mp -> {
            // The preview is restarted from the chosen start when the video ends.
            mp.setLooping(false);
            // A length the metadata did not give is taken from the player.
            if (totalDuration <= 0 && mp.getDuration() > 0) {
                // Milliseconds are cut to whole seconds, so 12750 ms gives 12.
                totalDuration = mp.getDuration() / 1000;
                setUpLimits();
                startBar.setMax((int) Math.max(1, totalDuration));
                endBar.setMax((int) Math.max(1, totalDuration));
                startBar.setProgress((int) start);
                endBar.setProgress((int) end);
                updateRangeText();
            }
            videoView.seekTo((int) (start * 1000));
            videoView.start();
        });
        videoView.setOnCompletionListener(mp -> {
            videoView.seekTo((int) (start * 1000));
            videoView.start();
        });
        // Returning true marks the error as handled, so the completion listener's restart is not
        // run for it.
        videoView.setOnErrorListener((mp, what, extra) -> {
            LogMessage.e("preview failed: " + what + "/" + extra);
            return true;
        });
    }

    /**
     * Shortest and longest range the trim type allows; the first range chosen is the longest
     * allowed one from the start.
     */
    private void setUpLimits() {
        // Limits are worked out again from scratch on each call, because totalDuration can change
        // after the player is prepared.
        minLength = 1;
        maxLength = totalDuration;
        switch (options.trimType) {
            case FIXED_DURATION:
                minLength = options.fixedDuration;
                maxLength = options.fixedDuration;
                break;
            case MIN_DURATION:
                minLength = options.minDuration;
                break;
            case MIN_MAX_DURATION:
                // A minToMax array without exactly two values is ignored, and the limits stay 1
                // and the full length.
                if (options.minToMax != null && options.minToMax.length == 2) {
                    minLength = options.minToMax[0];
                    maxLength = options.minToMax[1];
                }
                break;
            default:
                break;
        }
        // A video shorter than the shortest range is kept whole.
        minLength = Math.max(1, Math.min(minLength, totalDuration));
        // A maxLength of zero or below means the full length. Example: MIN_MAX_DURATION {5, 15} on
        // a 10 s video gives minLength 5, maxLength 10 and the range 0 to 10.
        maxLength = Math.max(minLength, Math.min(maxLength <= 0 ? totalDuration : maxLength, totalDuration));
        start = 0;
        end = maxLength;
    }

    private class RangeListener implements SeekBar.OnSeekBarChangeListener {
        private final boolean isStart;

        RangeListener(boolean isStart) {
            this.isStart = isStart;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The setProgress calls below also reach this method, with fromUser false; returning
            // here stops them from clamping again.
            if (!fromUser) {
                return;
            }
            if (isStart) {
                // The start is capped so that start plus minLength still fits. With length 60,
                // minLength 5, maxLength 15 and end 15, dragging start to 58 gives start 55; end
                // minus start is then -40, so end becomes 60.
                start = Math.min(progress, Math.max(0, totalDuration - minLength));
                // The end follows so the length stays within the limits.
                if (end - start < minLength) {
                    end = start + minLength;
                } else if (end - start > maxLength) {
                    end = start + maxLength;
                }
            } else {
                // The end is never below minLength, so start = end - minLength cannot go negative.
                // Example: minLength 5, start 2 and end dragged to 3 give end 5 and start 0.
                end = Math.max(progress, minLength);
                if (end - start < minLength) {
                    start = end - minLength;
                } else if (end - start > maxLength) {
                    start = end - maxLength;
                }
            }
            // Both sliders are set again because either value may have been moved to keep the
            // length within the limits.
            startBar.setProgress((int) start);
            endBar.setProgress((int) end);
            updateRangeText();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            videoView.pause();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Releasing the end slider plays the last two seconds before the end, or from start if
            // the range is shorter, so the cut point can be checked.
            videoView.seekTo((int) ((isStart ? start : Math.max(start, end - 2)) * 1000));
            videoView.start();
        }
    }

    private void updateRangeText() {
        rangeText.setText(getString(R.string.trimmer_range, time(start), time(end), end - start));
    }

    private static String time(long seconds) {
        // Minutes are not wrapped into hours, so 75 s shows as 01:15 and 6000 s as 100:00.
        return String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private void finishTrim() {
        Intent data = new Intent();
        // The original address string is returned, not a new file; the caller cuts the video using
        // the two times.
        data.putExtra(TrimVideo.TRIMMED_VIDEO_PATH, videoUri.toString());
        data.putExtra(TrimVideo.START_TIME, start);
        data.putExtra(TrimVideo.END_TIME, end);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved in seconds under the same keys as the result extras, and read back in onCreate.
        outState.putLong(TrimVideo.START_TIME, start);
        outState.putLong(TrimVideo.END_TIME, end);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(loopCheck);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the loop check while the activity is not in the foreground; onResume posts it
        // again.
        handler.removeCallbacks(loopCheck);
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }
}
