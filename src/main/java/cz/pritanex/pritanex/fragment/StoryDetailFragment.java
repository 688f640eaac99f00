/*
 * onViewCreated starts playback in one of three ways: it replays the stories already held, starts
 * from the story passed in, or downloads the owner's stories. showStory then resets the timing for
 * the chosen story, rebuilds the progress bars, binds the header and footer, and loads the photo
 * or video. mediaLoaded and resume start a ticker on the main thread that measures the time
 * played, fills the current bar and calls next when the time is up. pause and resume add up the
 * elapsed time, and the flags playing, mediaReady, holdPaused and openDialogs together decide
 * whether resume may start. Reactions, played marks, reports and deletions change the StoryItem or
 * the list locally and send a request.
 */
package cz.pritanex.pritanex.fragment;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.dialog.ReportMenuDialogFragment;
import cz.pritanex.pritanex.dialog.ShareMenuDialogFragment;
import cz.pritanex.pritanex.dialog.StoryDetailMenuDialogFragment;
import cz.pritanex.pritanex.dialog.StoryInfoDialog;
import cz.pritanex.pritanex.dialog.StoryReactionsListDialogFragment;
import cz.pritanex.pritanex.listener.StoriesListCallback;
import cz.pritanex.pritanex.model.StoryItem;
import cz.pritanex.pritanex.model.User;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.rest.DeleteStoryEndpoint;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.PlayedStoryEndpoint;
import cz.pritanex.pritanex.rest.ReactionsEndpoint;
import cz.pritanex.pritanex.rest.ReportEndpoint;
import cz.pritanex.pritanex.rest.RestCallback;
import cz.pritanex.pritanex.rest.UserPostsEndpoint;
import cz.pritanex.pritanex.util.AnalyticsUtils;
import cz.pritanex.pritanex.util.DateHelper;
import cz.pritanex.pritanex.util.GlideApp;
import cz.pritanex.pritanex.util.Helpers;
import cz.pritanex.pritanex.util.Reactions;
import cz.pritanex.pritanex.util.ShareHelper;
import cz.pritanex.pritanex.view.reactions.ReactionPopup;
import cz.pritanex.pritanex.view.reactions.ReactionsConfig;
import cz.pritanex.pritanex.view.reactions.ReactionsConfigBuilder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The story player. It plays the stories of one user ({@link #newInstanceUser}) or a single
 * story ({@link #newInstanceStory}) one after another, each with a progress segment at the top:
 * photos for their length in seconds (5 s without one), videos for their own length.
 * <p>
 * A tap on the left third goes back, elsewhere forward; holding pauses. Past the last story (or
 * before the first) it hands over to the stories pager it sits in ({@link StoriesListCallback}),
 * or closes through the back press when opened on its own. Any dialog it opens (menu, info,
 * reactions, share, report) pauses playback until it is closed.
 */
public class StoryDetailFragment extends BaseFragment implements StoryDetailMenuDialogFragment.StoryItemMenuListener,
        StoryInfoDialog.StoryInfoDialogCallback, ShareMenuDialogFragment.ShareMenuListener, ReportMenuDialogFragment.ReportMenuListener {

    /**
     * Argument key for the owner whose stories are loaded; newInstanceStory stores the story's
     * author here.
     */
    private static final String ARG_USER_ID = "user_id";
    /**
     * Argument key for the single story to play. It is absent for user playback and then reads as
     * 0.
     */
    private static final String ARG_STORY_ID = "story_id";
    /**
     * Milliseconds a photo plays when it has no length in seconds. It is also the fallback for a
     * video whose duration is missing or that fails to play.
     */
    private static final long IMAGE_DURATION = 5000;
    /**
     * Interval in ms between progress updates, which gives 20 updates a second.
     */
    private static final long TICK = 50;
    /**
     * Lowercase file types without a dot that isVideo treats as video. The item's type is
     * normalised in the same way before it is compared.
     */
    private static final String[] VIDEO_TYPES = {"mp4", "mov", "3gp", "webm", "mkv", "m4v", "avi"};

    /**
     * A field, so it outlives the view. When the view is recreated, onViewCreated replays from it
     * instead of downloading again.
     */
    private final List<StoryItem> stories = new ArrayList<>();
    /**
     * The story handed to newInstanceStory; not kept in the arguments, which hold its ids only.
     */
    private StoryItem singleStory;
    /**
     * Owner of the stories, sent to the server as the item id in download.
     */
    private long userId;
    /**
     * 0 means all of the user's stories are played. Any other value narrows the downloaded list to
     * that one story.
     */
    private long storyId;
    /**
     * Index into stories of the story on screen. It is -1 before the first showStory.
     */
    private int current = -1;
    /**
     * Blocks a second download while one is running.
     */
    private boolean loading = false;

    /** Playback time of the current story and the clock it was last resumed at. */
    private long elapsed = 0;
    /**
     * SystemClock.uptimeMillis at the last resume. Only meaningful while playing is true.
     */
    private long resumedAt = 0;
    /**
     * Length of the current story in ms. It is set from the item in showStory and replaced by the
     * player's duration once a video is prepared.
     */
    private long duration = IMAGE_DURATION;
    /**
     * False from showStory until the photo is shown or the video is prepared or has failed; resume
     * does nothing while it is false.
     */
    private boolean mediaReady = false;
    /**
     * True between resume and pause. It keeps both of them idempotent and stops stray ticks.
     */
    private boolean playing = false;
    /**
     * True while a long press holds playback, until the finger is lifted.
     */
    private boolean holdPaused = false;
    /**
     * Number of child dialogs currently started; playback stays paused while it is above zero.
     */
    private int openDialogs = 0;

    /**
     * Bound to the main looper, so tick runs on the UI thread and may touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One tick is posted at a time: resume posts it, and each tick posts the next until the story
     * ends or pause removes it.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    private LinearLayout progressContainer;
    private ImageView image;
    private VideoView video;
    private ProgressBar loadingView;
    private CircleImageView avatar;
    private ImageView flag;
    private TextView name;
    private TextView date;
    private TextView description;
    private TextView views;
    private ImageView react;
    private TextView reactionsCount;
    private TextView releaseReaction;

    /**
     * Plays the stories of a user.
     */
    public static StoryDetailFragment newInstanceUser(long userId) {
        StoryDetailFragment fragment = new StoryDetailFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_USER_ID, userId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Plays one story. Recreated from saved state it finds the story again among its author's
     * stories.
     */
    public static StoryDetailFragment newInstanceStory(StoryItem item) {
        StoryDetailFragment fragment = new StoryDetailFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_USER_ID, item.getUserId());
        args.putLong(ARG_STORY_ID, item.getId());
        fragment.setArguments(args);
        // Kept on this instance only. A recreated instance gets just the argument ids, and
        // download then filters by storyId.
        fragment.singleStory = item;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Missing keys default to 0, which for storyId selects user playback.
            userId = getArguments().getLong(ARG_USER_ID, 0);
            storyId = getArguments().getLong(ARG_STORY_ID, 0);
        }

        // Every dialog this player opens lives in its child manager; playback waits while one is
        // open.
        getChildFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            // Registered with recursive false, so only dialogs shown directly in this child
            // manager are counted; each one pauses playback when it starts.
            @Override
            public void onFragmentStarted(@NonNull FragmentManager fm, @NonNull Fragment f) {
                if (f instanceof DialogFragment) {
                    openDialogs++;
                    pause();
                }
            }

            @Override
            public void onFragmentStopped(@NonNull FragmentManager fm, @NonNull Fragment f) {
                if (f instanceof DialogFragment) {
                    // Clamped at 0 so that a stop without a counted start cannot drive the count
                    // negative.
                    openDialogs = Math.max(0, openDialogs - 1);
                    // A dialog closed while this fragment is paused does not restart playback;
                    // onResume does that later.
                    if (openDialogs == 0 && isResumed()) {
                        resume();
                    }
                }
            }
        }, false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_story_detail, container, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressContainer = view.findViewById(R.id.story_detail_progress);
        image = view.findViewById(R.id.story_detail_image);
        video = view.findViewById(R.id.story_detail_video);
        loadingView = view.findViewById(R.id.story_detail_loading);
        avatar = view.findViewById(R.id.story_detail_avatar);
        flag = view.findViewById(R.id.story_detail_flag);
        name = view.findViewById(R.id.story_detail_name);
        date = view.findViewById(R.id.story_detail_date);
        description = view.findViewById(R.id.story_detail_description);
        views = view.findViewById(R.id.story_detail_views);
        react = view.findViewById(R.id.story_detail_react);
        reactionsCount = view.findViewById(R.id.story_detail_reactions_count);
        releaseReaction = view.findViewById(R.id.story_detail_release_reaction);

        // Close, menu, profile and reactions count are plain taps on their own views. The touch
        // overlay below handles the rest of the screen.
        view.findViewById(R.id.story_detail_close).setOnClickListener(v -> close());
        view.findViewById(R.id.story_detail_menu).setOnClickListener(v -> showMenu());
        View.OnClickListener openProfile = v -> openProfile();
        avatar.setOnClickListener(openProfile);
        name.setOnClickListener(openProfile);
        reactionsCount.setOnClickListener(v -> showReactions());

        // Taps step through the stories, a held finger pauses them.
        GestureDetector detector = new GestureDetector(requireContext(), new GestureDetector.SimpleOnGestureListener() {
            // Returning true here lets the detector keep following the gesture, so tap-up and long
            // press are reported.
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Example: on a view 1080 px wide, a tap below x = 360 goes back and any other tap
                // goes forward.
                if (e.getX() < view.getWidth() / 3f) {
                    previous();
                } else {
                    next();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The flag keeps mediaLoaded from starting playback during the hold and lets the
                // release below resume. Swipe is disabled so the pager does not move under the
                // held finger.
                holdPaused = true;
                pause();
                if (getParentFragment() instanceof StoriesListCallback) {
                    ((StoriesListCallback) getParentFragment()).disableSwipe();
                }
            }
        });
        // Every event goes to the detector first and is then checked for the release that ends a
        // hold.
        view.findViewById(R.id.story_detail_touch).setOnTouchListener((v, event) -> {
            detector.onTouchEvent(event);
            int action = event.getActionMasked();
            // Only a release after a long press resumes. Ordinary taps are handled by
            // onSingleTapUp.
            if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && holdPaused) {
                holdPaused = false;
                if (getParentFragment() instanceof StoriesListCallback) {
                    ((StoriesListCallback) getParentFragment()).enableSwipe();
                }
                resume();
            }
            // Consuming every event keeps the views beneath the overlay from reacting to it.
            return true;
        });

        initReactions(view);

        // Looping is turned off so the video ends. The player's duration, when positive, replaces
        // the seconds-based length, and tick compares against it.
        video.setOnPreparedListener(mp -> {
            mp.setLooping(false);
            duration = mp.getDuration() > 0 ? mp.getDuration() : IMAGE_DURATION;
            mediaLoaded();
        });
        video.setOnErrorListener((mp, what, extra) -> {
            // A story whose video cannot play is shown for the photo time and skipped after it.
            duration = IMAGE_DURATION;
            mediaLoaded();
            return true;
        });

        // A recreated view replays from the kept list. max guards the case where current is still
        // -1.
        if (!stories.isEmpty()) {
            showStory(Math.max(0, current));
        } else if (singleStory != null) {
            stories.add(singleStory);
            showStory(0);
        } else {
            download();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A dialog that is still open keeps playback paused; its stop callback will resume it.
        if (openDialogs == 0) {
            resume();
        }
        if (getContext() != null && isAdded()) {
            // Paired with Helpers.stop in onPause, which uses the same key and manager.
            Helpers.showAfter(Helpers.HELPER_STORY, 800, getContext(), getChildFragmentManager());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing adds the played time to elapsed, so the next resume continues from the same
        // point.
        pause();
        if (getContext() != null) {
            Helpers.stop(Helpers.HELPER_STORY, getContext(), getChildFragmentManager());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the ticker keeps a pending tick from running after the view is gone, and the
        // video player is stopped.
        handler.removeCallbacks(ticker);
        playing = false;
        if (video != null) {
            video.stopPlayback();
        }
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "story_detail";
    }

    // ---- loading ----------------------------------------------------------------------------

    private void download() {
        // Returns early while a download is running or the fragment is detached; the loading view
        // is left as it is.
        if (loading || getCallback() == null || getContext() == null) {
            return;
        }
        loading = true;
        loadingView.setVisibility(View.VISIBLE);

        User user = getCallback().getLoggedUser();
        Bundle params = new Bundle();
        params.putString(UserPostsEndpoint.DATA_LANGUAGE, getCallback().getLanguage());
        params.putLong(UserPostsEndpoint.DATA_USER_ID, user.getId());
        params.putString(UserPostsEndpoint.DATA_HASH, user.getHash());
        // The story owner.
        params.putLong(UserPostsEndpoint.DATA_ITEM_ID, userId);

        new DownloadTask(getContext()).setParameters(params).setCallback(new RestCallback<List<StoryItem>>() {
            @Override
            public void onSuccess(List<StoryItem> result) {
                loading = false;
                // The response may arrive after the view is destroyed; then only the flag is
                // reset.
                if (getView() == null) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                stories.clear();
                int start = 0;
                // Example: storyId 42 with five stories returned keeps only the one with id 42. If
                // it is gone, the list is empty and the check below applies.
                if (storyId != 0) {
                    // A single story recreated from saved state: only that one is played.
                    for (StoryItem item : result) {
                        if (item.getId() == storyId) {
                            stories.add(item);
                        }
                    }
                } else {
                    stories.addAll(result);
                    // The first story not yet seen comes first; all seen starts from the
                    // beginning.
                    for (int i = 0; i < stories.size(); i++) {
                        // A viewed value of 0 marks a story not yet seen. Example: viewed 1, 1, 0,
                        // 0 starts at index 2.
                        if (stories.get(i).getViewed() == 0) {
                            start = i;
                            break;
                        }
                    }
                }
                // With nothing to play, finishForward moves the pager to the next user or closes
                // the player.
                if (stories.isEmpty()) {
                    Toast.makeText(getContext(), R.string.story_detail_no_stories, Toast.LENGTH_SHORT).show();
                    finishForward();
                    return;
                }
                showStory(start);
            }

            @Override
            public void onError(String error) {
                loading = false;
                if (getView() == null) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                Toast.makeText(getContext(), R.string.story_detail_load_error, Toast.LENGTH_SHORT).show();
                finishForward();
            }
        }).executeParallel(new UserPostsEndpoint(getCallback().getCountries(), getCallback().getLanguages(), false, false, false));
    }

    // ---- playback ---------------------------------------------------------------------------

    private StoryItem currentStory() {
        // Returns null while current is -1 or past the end, for instance after a deletion shrank
        // the list.
        return current >= 0 && current < stories.size() ? stories.get(current) : null;
    }

    private void showStory(int index) {
        // An index outside the list, or a missing view, leaves the current story unchanged.
        if (getView() == null || index < 0 || index >= stories.size()) {
            return;
        }
        current = index;
        StoryItem item = stories.get(index);

        // A tick still posted for the previous story is removed, and playing is cleared so that
        // resume can start this story from zero.
        handler.removeCallbacks(ticker);
        playing = false;
        mediaReady = false;
        elapsed = 0;
        // Example: 8 seconds gives 8000 ms, and 0 falls back to 5000.
        duration = item.getSeconds() > 0 ? item.getSeconds() * 1000L : IMAGE_DURATION;

        // The bars are rebuilt for every story: those before current are full and the rest are
        // empty.
        buildProgress();
        bindHeader(item);
        bindFooter(item);

        loadingView.setVisibility(View.VISIBLE);
        if (isVideo(item)) {
            image.setVisibility(View.GONE);
            video.setVisibility(View.VISIBLE);
            // mediaLoaded runs later, from the prepared or error listener set in onViewCreated.
            video.setVideoURI(Uri.parse(item.getVideo()));
        } else {
            // Stops a video left from the previous story before the photo is shown.
            video.stopPlayback();
            video.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            GlideApp.with(this).load(item.getImage()).fitCenter().into(image);
            // Photos count from when they are shown; Glide fills the view as soon as it can.
            mediaLoaded();
        }

        // The story counts as watched as soon as it is shown, before its media has loaded.
        markPlayed(item);
    }

    private boolean isVideo(StoryItem item) {
        // A missing, blank or literal "null" address is never played as video.
        if (item.getVideo() == null || item.getVideo().trim().isEmpty() || "null".equals(item.getVideo())) {
            return false;
        }
        // Example: ".MP4" becomes "mp4" and matches the list.
        String type = item.getType() == null ? "" : item.getType().toLowerCase(Locale.ROOT).replace(".", "");
        for (String videoType : VIDEO_TYPES) {
            if (videoType.equals(type)) {
                return true;
            }
        }
        // An unknown type with a video address is still played as a video.
        return type.isEmpty() || !type.matches("jpe?g|png|gif|webp|heic");
    }

    private void mediaLoaded() {
        mediaReady = true;
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        // Playback starts only when the fragment is resumed, no dialog is open and no hold is
        // active. Otherwise onResume, the dialog callbacks or the release of a hold start it
        // later.
        if (isResumed() && openDialogs == 0 && !holdPaused) {
            resume();
        }
    }

    private void resume() {
        // The playing check stops a second call from resetting resumedAt, which would lose time
        // already played.
        if (playing || !mediaReady || currentStory() == null || getView() == null) {
            return;
        }
        playing = true;
        // uptimeMillis only moves forward, so a change of the wall clock cannot disturb the
        // timing.
        resumedAt = SystemClock.uptimeMillis();
        if (video.getVisibility() == View.VISIBLE) {
            video.start();
        }
        // Removing before posting leaves exactly one chain of ticks.
        handler.removeCallbacks(ticker);
        handler.post(ticker);
    }

    private void pause() {
        if (!playing) {
            return;
        }
        playing = false;
        // Example: resumed at 10000 and paused at 12500, elapsed grows by 2500.
        elapsed += SystemClock.uptimeMillis() - resumedAt;
        handler.removeCallbacks(ticker);
        // video can be null when pause runs before the view exists.
        if (video != null && video.isPlaying()) {
            video.pause();
        }
    }

    private void tick() {
        if (!playing || getView() == null) {
            return;
        }
        long position;
        // A playing video uses the player's position as its clock. Photos, and a video that is not
        // playing, use the time counted since resume.
        if (video.getVisibility() == View.VISIBLE && video.isPlaying()) {
            position = video.getCurrentPosition();
        } else {
            position = elapsed + SystemClock.uptimeMillis() - resumedAt;
        }
        // Progress is scaled to 0 to 1000. Example: 2500 of 5000 ms gives 500. max(1, duration)
        // avoids dividing by zero.
        setProgress(current, position >= duration ? 1000 : (int) (position * 1000 / Math.max(1, duration)));
        if (position >= duration) {
            next();
        } else {
            handler.postDelayed(ticker, TICK);
        }
    }

    private void next() {
        // Pausing first stops the ticker and the video of the current story before anything
        // changes.
        pause();
        if (current + 1 < stories.size()) {
            showStory(current + 1);
        } else {
            finishForward();
        }
    }

    private void previous() {
        pause();
        // Before the first story the pager is asked for the previous user.
        if (current > 0) {
            showStory(current - 1);
        } else if (getParentFragment() instanceof StoriesListCallback) {
            ((StoriesListCallback) getParentFragment()).prevStory();
        } else {
            // Alone, the first story starts again.
            showStory(0);
        }
    }

    /**
     * After the last story: the pager moves on to the next user, alone the player closes.
     */
    private void finishForward() {
        // Playback stops before handing over, so no tick runs during the switch.
        handler.removeCallbacks(ticker);
        playing = false;
        // All of a user's stories are seen now.
        for (StoryItem item : stories) {
            // Sets the played flag on the user object each story holds.
            if (item.getUser() != null) {
                item.getUser().setPlayedStory(true);
            }
        }
        if (getParentFragment() instanceof StoriesListCallback) {
            ((StoriesListCallback) getParentFragment()).onNextStory();
        } else {
            close();
        }
    }

    private void close() {
        if (getCallback() != null) {
            // The back press removes this screen when the player is not inside the pager.
            getCallback().triggerBackPress();
        }
    }

    private void buildProgress() {
        progressContainer.removeAllViews();
        // 2 dp margins and a 3 dp height converted to pixels. Example: at density 3 these are 6 px
        // and 9 px.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        for (int i = 0; i < stories.size(); i++) {
            ProgressBar bar = new ProgressBar(requireContext(), null, android.R.attr.progressBarStyleHorizontal);
            // A maximum of 1000 matches the scale used in tick.
            bar.setMax(1000);
            bar.setProgress(i < current ? 1000 : 0);
            // Zero width with weight 1 makes all segments share the row equally.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, height, 1f);
            lp.setMargins(margin, 0, margin, 0);
            bar.setLayoutParams(lp);
            progressContainer.addView(bar);
        }
    }

    private void setProgress(int index, int value) {
        // Ignores indexes with no matching bar, such as -1.
        if (progressContainer != null && index >= 0 && index < progressContainer.getChildCount()) {
            ((ProgressBar) progressContainer.getChildAt(index)).setProgress(value);
        }
    }

    private void bindHeader(StoryItem item) {
        UserInfo user = item.getUser();
        if (user != null) {
            name.setText(user.getDisplayName());
            GlideApp.with(this).load(user.getPhotoURL()).placeholder(R.drawable.profile_avatar).into(avatar);
            if (user.getCountry() != null && !user.getCountry().isEmpty()) {
                flag.setVisibility(View.VISIBLE);
                // The flag comes from the app's assets. Example: country "CZ" loads flags/cz.png.
                GlideApp.with(this)
                        .load(Uri.parse("file:///android_asset/flags/" + user.getCountry().toLowerCase(Locale.ROOT) + ".png"))
                        .dontAnimate()
                        .into(flag);
            } else {
                flag.setVisibility(View.GONE);
            }
        } else {
            name.setText("");
            avatar.setImageResource(R.drawable.profile_avatar);
            flag.setVisibility(View.GONE);
        }
        date.setText(DateHelper.format(item.getDateTime(), requireContext()));
    }

    private void bindFooter(StoryItem item) {
        String text = item.getDescription();
        // A literal "null" description is hidden like an empty one.
        if (text != null && !text.trim().isEmpty() && !"null".equals(text)) {
            description.setText(text);
            description.setVisibility(View.VISIBLE);
        } else {
            description.setVisibility(View.GONE);
        }

        // Only the author sees how often the story was watched.
        if (isMine(item)) {
            views.setText(getString(R.string.story_detail_views, item.getViews()));
            views.setVisibility(View.VISIBLE);
        } else {
            views.setVisibility(View.GONE);
        }

        // 0 means the user has not reacted, and the empty like icon is shown.
        if (item.getStatusReaction() == 0) {
            react.setImageResource(R.drawable.ic_like_shadow);
        } else {
            react.setImageResource(Reactions.drawable(item.getStatusReaction()));
        }
        int total = totalReactions(item);
        reactionsCount.setText(String.valueOf(total));
        // INVISIBLE rather than GONE keeps the counter's place in the layout when there are no
        // reactions.
        reactionsCount.setVisibility(total > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    private int totalReactions(StoryItem item) {
        // The sum of the six per-type counters, which changeCount keeps at 0 or above.
        return item.getReaction1() + item.getReaction2() + item.getReaction3() + item.getReaction4() + item.getReaction5() + item.getReaction6();
    }

    private boolean isMine(StoryItem item) {
        // False when there is no callback or no logged user.
        return getCallback() != null && getCallback().getLoggedUser() != null && item.getUserId() == getCallback().getLoggedUser().getId();
    }

    /**
     * Tells the server the story was watched, once, and never for one's own stories.
     */
    private void markPlayed(StoryItem item) {
        // The viewed flag makes this run once per item, and the author's own views are never
        // counted.
        if (item.getViewed() != 0 || isMine(item) || getCallback() == null || getContext() == null) {
            return;
        }
        // The item is updated before the request, so showing it again does not resend, and the
        // author-only view count stays current.
        item.setViewed(1);
        item.setViews(item.getViews() + 1);

        User user = getCallback().getLoggedUser();
        Bundle params = new Bundle();
        params.putString("lang", getCallback().getLanguage());
        params.putLong(PlayedStoryEndpoint.DATA_USER_ID, user.getId());
        params.putString(PlayedStoryEndpoint.DATA_HASH, user.getHash());
        params.putLong("id", item.getId());
        // No callback is set; the local counts stay as set whatever the server answers.
        new DownloadTask(getContext()).setData(params).execute(new PlayedStoryEndpoint());
    }

    // ---- reactions --------------------------------------------------------------------------

    @SuppressLint("ClickableViewAccessibility")
    private void initReactions(View view) {
        ReactionsConfig config = new ReactionsConfigBuilder(requireContext())
                .withReactions(Reactions.drawables)
                .withPopupAlpha(255)
                .build();
        // -3 and -4 only change the hint; -2 is a plain tap, -1 a cancel, other values are
        // zero-based indices of reaction ids 1 to 6.
        ReactionPopup popup = new ReactionPopup(requireContext(), config, pos -> {
            if (pos == -3) {
                releaseReaction.setText(R.string.reactions_click_to_select);
            } else if (pos == -4) {
                releaseReaction.setText(R.string.reactions_release_to_cancel);
            } else if (pos == -2) {
                StoryItem item = currentStory();
                if (item != null) {
                    // A plain tap toggles: with no reaction it sets reaction 3, and with any
                    // reaction it removes it.
                    setReaction(item.getStatusReaction() == 0 ? 3 : 0);
                }
            } else if (pos >= 0) {
                // Popup index 0 maps to reaction 1, and index 5 to reaction 6.
                setReaction(pos + 1);
            }
            return true;
        }, visible -> {
            // The popup's visibility also pauses playback, which resumes on hide only if no dialog
            // is open.
            releaseReaction.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) {
                pause();
            } else if (isResumed() && openDialogs == 0) {
                resume();
            }
            return null;
        });
        // Touches on the like area go to the popup, which reports choices through the listener
        // above.
        view.findViewById(R.id.story_detail_like_area).setOnTouchListener((v, event) -> popup.onTouch(v, event));
    }

    /**
     * 0 removes the user's reaction. Counts change at once; the server call follows.
     */
    private void setReaction(int reaction) {
        StoryItem item = currentStory();
        if (item == null || getCallback() == null) {
            return;
        }
        // Choosing the current reaction again changes nothing and sends nothing.
        int old = item.getStatusReaction();
        if (old == reaction) {
            return;
        }
        // Example: old 2 and new 5 lower reaction2 by one and raise reaction5 by one. An old value
        // of 0 changes no counter.
        changeCount(item, old, -1);
        changeCount(item, reaction, 1);
        item.setStatusReaction(reaction);
        bindFooter(item);

        User user = getCallback().getLoggedUser();
        Bundle params = new Bundle();
        params.putString(ReactionsEndpoint.DATA_LANGUAGE, getCallback().getLanguage());
        params.putLong(ReactionsEndpoint.DATA_USER_ID, user.getId());
        params.putString(ReactionsEndpoint.DATA_HASH, user.getHash());
        params.putString(ReactionsEndpoint.DATA_SECTION, "stories");
        params.putLong(ReactionsEndpoint.DATA_ITEM_ID, item.getId());
        // The server toggles a reaction sent again, which is how one is taken back.
        params.putInt("type", reaction == 0 ? old : reaction);
        new DownloadTask(getContext()).setData(params).execute(new ReactionsEndpoint());

        Bundle bundle = new Bundle();
        bundle.putString("section", "stories");
        bundle.putInt("reaction", reaction);
        // Logged locally right after the request is sent.
        AnalyticsUtils.logEvent(getContext(), "reaction", bundle);
    }

    private void changeCount(StoryItem item, int reaction, int delta) {
        switch (reaction) {
            case 1:
                // Each counter is clamped at 0, so removing a reaction cannot make a count
                // negative.
                item.setReaction1(Math.max(0, item.getReaction1() + delta));
                break;
            case 2:
                item.setReaction2(Math.max(0, item.getReaction2() + delta));
                break;
            case 3:
                item.setReaction3(Math.max(0, item.getReaction3() + delta));
                break;
            case 4:
                item.setReaction4(Math.max(0, item.getReaction4() + delta));
                break;
            case 5:
                item.setReaction5(Math.max(0, item.getReaction5() + delta));
                break;
            case 6:
                item.setReaction6(Math.max(0, item.getReaction6() + delta));
                break;
            // 0 and any unknown value change no counter.
            default:
                break;
        }
    }

    private void showReactions() {
        StoryItem item = currentStory();
        // The list dialog opens only when the story has at least one reaction.
        if (item == null || totalReactions(item) == 0) {
            return;
        }
        StoryReactionsListDialogFragment.Companion.newInstance(item).show(getChildFragmentManager(), StoryReactionsListDialogFragment.class.getSimpleName());
    }

    // ---- menu -------------------------------------------------------------------------------

    private void showMenu() {
        StoryItem item = currentStory();
        if (item == null) {
            return;
        }
        // Whether the author is followed, read from the user object attached to the story.
        boolean favUser = item.getUser() != null && item.getUser().isFavourite();
        StoryDetailMenuDialogFragment.newInstance(isMine(item), favUser, StoriesPagerFragment.Companion.getWorld())
                .show(getChildFragmentManager(), StoryDetailMenuDialogFragment.class.getSimpleName());
    }

    private void openProfile() {
        StoryItem item = currentStory();
        if (item == null || getActivity() == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("id", item.getUserId());
        getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_PROFILE, bundle, true), MainActivity.MAIN_REQUEST_CODE);
    }

    @Override
    public void onShare() {
        // The share menu reports the user's choice back through onShareInApp or onShareOutApp.
        ShareMenuDialogFragment.newInstance().show(getChildFragmentManager(), ShareMenuDialogFragment.class.getSimpleName());
    }

    @Override
    public void onShareInApp() {
        StoryItem item = currentStory();
        if (item != null) {
            // The flag tells ShareHelper whether the story is shared inside the app (true) or
            // outside it (false).
            ShareHelper.INSTANCE.shareStory(item, requireContext(), true);
        }
    }

    @Override
    public void onShareOutApp() {
        StoryItem item = currentStory();
        if (item != null) {
            ShareHelper.INSTANCE.shareStory(item, requireContext(), false);
        }
    }

    @Override
    public void onReport() {
        // The report menu returns the chosen reason through onReport(int).
        ReportMenuDialogFragment.newInstance().show(getChildFragmentManager(), ReportMenuDialogFragment.class.getSimpleName());
    }

    @Override
    public void onReport(int type) {
        StoryItem item = currentStory();
        if (item == null || getCallback() == null) {
            return;
        }
        User user = getCallback().getLoggedUser();
        Bundle params = new Bundle();
        params.putString("lang", getCallback().getLanguage());
        params.putLong("id_user", user.getId());
        params.putString("hash", user.getHash());
        params.putLong("id", item.getId());
        params.putString("section", "stories");
        // The reason picked in the report menu.
        params.putInt("type", type);
        new DownloadTask(getContext()).setData(params).setCallback(new RestCallback<Object>() {
            @Override
            public void onSuccess(Object object) {
                if (getContext() != null) {
                    Toast.makeText(getContext(), R.string.story_detail_reported, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
            }
        }).execute(new ReportEndpoint());
    }

    @Override
    public void onDelete() {
        final StoryItem item = currentStory();
        // Only the author's own stories are deleted; anything else returns without a request.
        if (item == null || getCallback() == null || !isMine(item)) {
            return;
        }
        User user = getCallback().getLoggedUser();
        Bundle params = new Bundle();
        params.putString("lang", getCallback().getLanguage());
        params.putLong(DeleteStoryEndpoint.DATA_USER_ID, user.getId());
        params.putString(DeleteStoryEndpoint.DATA_HASH, user.getHash());
        params.putLong("id", item.getId());
        new DownloadTask(getContext()).setData(params).setCallback(new RestCallback<Object>() {
            @Override
            public void onSuccess(Object object) {
                // The story may already have left the list, for example after a reload, and then
                // nothing changes.
                int index = stories.indexOf(item);
                if (index < 0) {
                    return;
                }
                stories.remove(index);
                if (stories.isEmpty()) {
                    // The user's last story is gone.
                    if (getCallback() != null && getCallback().getLoggedUser() != null && getCallback().getLoggedUser().getUserInfo() != null) {
                        getCallback().getLoggedUser().getUserInfo().setHasStory(false);
                    }
                    finishForward();
                } else if (getView() != null) {
                    // Example: deleting index 2 of three shows the new last story at index 1,
                    // while deleting index 0 shows the former second story, now at index 0.
                    showStory(Math.min(index, stories.size() - 1));
                }
            }

            @Override
            public void onError(String error) {
                if (getContext() != null) {
                    Toast.makeText(getContext(), R.string.story_detail_delete_error, Toast.LENGTH_SHORT).show();
                }
            }
        }).execute(new DeleteStoryEndpoint());
    }

    @Override
    public void onChat() {
        StoryItem item = currentStory();
        // Without an author id there is no chat to open.
        if (item == null || item.getUserId() == 0 || getActivity() == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // Opens the chat with the story's author in a new MainActivity.
        bundle.putInt("bind_type", ChatFragment.BIND_TYPE_DETAIL);
        bundle.putLong("detail_id", item.getUserId());
        getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_CHAT, bundle, true), MainActivity.MAIN_REQUEST_CODE);
    }

    @Override
    public void onInfo() {
        StoryItem item = currentStory();
        if (item == null) {
            return;
        }
        // The info dialog goes into the child manager, so it pauses playback like the others.
        StoryInfoDialog.newInstance(item).show(getChildFragmentManager(), StoryInfoDialog.class.getSimpleName());
    }

    /**
     * The menu and the info dialog report their dismissal; playback itself resumes through the
     * child fragment callbacks once no dialog is left.
     */
    @Override
    public void onDialogDismiss() {
        // If the dialog has already stopped, this resumes. Otherwise the count is still above zero
        // and the stop callback resumes later.
        if (openDialogs == 0 && isResumed()) {
            resume();
        }
    }
}
