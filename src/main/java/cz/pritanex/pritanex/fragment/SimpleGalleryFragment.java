/*
 * Shows one image from a URL in a full-size, center-cropped ImageView that is built in code,
 * loaded through Glide and optionally given a shared-element transition name. The arguments from
 * either newInstance are read in onCreate and used when the view is built. For its exit while a
 * parent fragment is being removed, the fragment substitutes a do-nothing animation whose length
 * is read by reflection from the parent's pending animation, with 500 ms as the fallback.
 */
package cz.pritanex.pritanex.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import cz.pritanex.pritanex.listener.BackPressListener;
import cz.pritanex.pritanex.util.GlideApp;

import java.lang.reflect.Field;

public class SimpleGalleryFragment extends Fragment implements BackPressListener {

    private static final String ARG_URL = "url";

    /**
     * Image address passed to Glide; null when no arguments were set.
     */
    private String url;
    /**
     * Transition name; only the two-argument newInstance sets it.
     */
    private String name;

    public SimpleGalleryFragment() {
        // Required empty public constructor
    }

    /**
     * Creates the fragment without a transition name.
     */
    public static SimpleGalleryFragment newInstance(String mUrl) {
        SimpleGalleryFragment fragment = new SimpleGalleryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, mUrl);
        fragment.setArguments(args);
        return fragment;
    }

    public static SimpleGalleryFragment newInstance(String url, String name) {
        SimpleGalleryFragment fragment = new SimpleGalleryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString("name", name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null){
            url = getArguments().getString(ARG_URL);
            name = getArguments().getString("name");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is created in code instead of inflated, fills its parent in both directions and
        // crops the image to cover it.
        ImageView imageView = new ImageView(getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Glide is tied to this fragment, so the load follows the fragment's lifecycle.
        GlideApp.with(this).load(url).into(imageView);
        if (name != null) {
            // Setting the name lets a shared-element transition pair this view with another view
            // carrying the same name.
            ViewCompat.setTransitionName(imageView, name);
        }
        return imageView;
    }

    @Override public boolean backPressed() {
        return false;
    }

    /**
     * While the parent fragment is being removed, keeps this child visible for the duration
     * of the parent's next animation instead of letting it disappear at once.
     */
    @Nullable
    @Override public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        final Fragment parentFragment = getParentFragment();
        if (!enter && parentFragment != null && parentFragment.isRemoving()) {
            // An alpha change from 1 to 1 alters nothing on screen; the animation exists only for
            // its duration, during which the child stays drawn.
            Animation animation = new AlphaAnimation(1.f, 1.f);
            animation.setDuration(getNextAnimationDuration(parentFragment, 500));
            return animation;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    /**
     * Reads the fragment's pending animation resource from the private field mNextAnim and returns
     * that animation's length, or defValue when any step fails.
     */
    private static long getNextAnimationDuration(Fragment fragment, long defValue) {
        try {
            // Attempt to get the resource ID of the next animation that will be applied to the given fragment
            Field nextAnimField = Fragment.class.getDeclaredField("mNextAnim");
            nextAnimField.setAccessible(true);
            // A value of 0 means no animation is pending; loading it throws
            // Resources.NotFoundException, which the catch turns into defValue.
            int nextAnimResource = nextAnimField.getInt(fragment);
            Animation nextAnim = AnimationUtils.loadAnimation(fragment.getActivity(), nextAnimResource);

            // ...and if it can be loaded, return that animation's duration
            return (nextAnim == null) ? defValue : nextAnim.getDuration();
        } catch (NoSuchFieldException | IllegalAccessException | Resources.NotFoundException ex) {
            // A missing or inaccessible field gives the default instead of a crash.
            return defValue;
        }
    }
}
