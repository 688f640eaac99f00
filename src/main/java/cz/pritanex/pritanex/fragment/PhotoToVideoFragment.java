/*
 * Child fragment that shows a video thumbnail with a play button and forwards play taps to a
 * parent implementing VideoPlayListener. The thumbnail URL is built from the id argument. An
 * optional transition name is put on the image so it can take part in a shared-element transition.
 * When the parent is being removed, this fragment's exit animation is swapped for one that leaves
 * it unchanged for as long as the parent's own pending animation lasts. That duration is read
 * through reflection.
 */
package cz.pritanex.pritanex.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.listener.BackPressListener;
import cz.pritanex.pritanex.listener.VideoPlayListener;
import cz.pritanex.pritanex.util.GlideApp;

import java.lang.reflect.Field;

public class PhotoToVideoFragment extends Fragment implements BackPressListener {

    /**
     * Argument keys written by the factories and read back in onCreate.
     */
    private final static String ARG_URL = "url";
    private final static String ARG_ID = "id";
    private final static String ARG_TRANSITION_NAME = "transition_name";

    private String id;
    private String transitionName;
    private VideoPlayListener playListener;

    public PhotoToVideoFragment() {

    }

    /**
     * Without a transition name the image gets none, and onCreateView skips setting it.
     */
    public static PhotoToVideoFragment newInstance(String url, String id) {
        PhotoToVideoFragment fragment = new PhotoToVideoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString(ARG_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    public static PhotoToVideoFragment newInstance(String url, String id, String transitionName) {
        PhotoToVideoFragment fragment = new PhotoToVideoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString(ARG_ID, id);
        args.putString(ARG_TRANSITION_NAME, transitionName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields are set only when arguments exist; otherwise id and transitionName stay null.
        if (getArguments() != null) {
            String url = getArguments().getString(ARG_URL);
            id = getArguments().getString(ARG_ID);
            transitionName = getArguments().getString(ARG_TRANSITION_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_to_video, container, false);
        ImageView image = view.findViewById(R.id.photo_to_video_image);
        ImageButton button = view.findViewById(R.id.photo_to_video_play_button);
        if (transitionName != null) {
            ViewCompat.setTransitionName(image, transitionName);
        }
        // The image address comes from id alone. Glide loads it into the view and ties the load to
        // this fragment's lifecycle.
        String url = "https://img.youtube.com/vi/" + id + "/hqdefault.jpg";
        GlideApp.with(PhotoToVideoFragment.this).load(url).into(image);
        button.setOnClickListener((b) -> {
            // Taps before a listener is attached do nothing.
            if (playListener != null) {
                playListener.onPlay();
            }
        });
        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // instanceof is false for a null parent, so an instance without a parent gets no listener.
        if (getParentFragment() instanceof VideoPlayListener) {
            playListener = (VideoPlayListener) getParentFragment();
        }
    }


    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Fragment parentFragment = getParentFragment();
        // Only an exit while the parent is being removed is replaced. An alpha of 1 to 1 leaves
        // this view fully opaque for the parent's animation time. Every other case uses the
        // default animation.
        if (!enter && parentFragment != null && parentFragment.isRemoving()) {
            Animation dummyAnimation = new AlphaAnimation(1, 1);
            dummyAnimation.setDuration(getNextAnimationDuration(parentFragment, 500));
            return dummyAnimation;
        } else {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }

    /**
     * Reads the parent's pending animation resource from Fragment's private mNextAnim field and
     * returns that animation's duration. A missing field, denied access or unknown resource
     * returns defValue, which is 500 ms at the call site.
     */
    private static long getNextAnimationDuration(Fragment fragment, long defValue) {
        try {
            Field nextAnimField = Fragment.class.getDeclaredField("mNextAnim");
            nextAnimField.setAccessible(true);
            int nextAnimResource = nextAnimField.getInt(fragment);
            Animation nextAnim = AnimationUtils.loadAnimation(fragment.getActivity(), nextAnimResource);
            return nextAnim == null ? defValue : nextAnim.getDuration();
        } catch (NoSuchFieldException | IllegalAccessException | Resources.NotFoundException ex) {
            return defValue;
        }
    }

    @Override
    public boolean backPressed() {
        return false;
    }
}
