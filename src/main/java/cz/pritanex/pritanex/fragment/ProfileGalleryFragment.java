/*
 * Shows one gallery page: an image loaded by Glide from a URL. When a transition name is given, it
 * is set on the ImageView for a shared-element transition. newInstance packs the URL and the name
 * into the arguments bundle, onCreate reads them back into fields, and onCreateView uses them.
 * Tapping the image calls onGalleryClick on the parent only when the parent is a ProfileFragment.
 * When the parent is being removed, this page returns a hold-still animation that lasts as long as
 * the parent's pending animation, so the page stays visible while the parent animates away.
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

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.listener.BackPressListener;
import cz.pritanex.pritanex.util.GlideApp;

import java.lang.reflect.Field;

public class ProfileGalleryFragment extends Fragment implements BackPressListener {

    private static final String ARG_URL = "url";
    private String url;
    /**
     * Transition name from the arguments; it stays null when the single-argument factory was used.
     */
    private String name;

    public ProfileGalleryFragment() {
        // Required empty public constructor
    }

    /**
     * The page gets no transition name, so onCreateView skips setting one.
     */
    public static ProfileGalleryFragment newInstance(String url) {
        ProfileGalleryFragment fragment = new ProfileGalleryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }
    public static ProfileGalleryFragment newInstance(String url, String transitionName) {
        ProfileGalleryFragment fragment = new ProfileGalleryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        // Stored under the literal key "name", which onCreate reads back with the same literal.
        args.putString("name", transitionName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, url and name keep their default null.
        if (getArguments() != null) {
            url = getArguments().getString(ARG_URL);
            name = getArguments().getString("name");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_profile_gallery_pager, container, false);
        ImageView imageView = fragmentView.findViewById(R.id.guide_gallery_image);
        GlideApp.with(this)
                .load(url)
                .into(imageView);
        if (name != null) {
            ViewCompat.setTransitionName(imageView, name);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The instanceof check is false when there is no parent or the parent has another
                // type, so the tap is ignored.
                if (getParentFragment() instanceof ProfileFragment) {
                    ((ProfileFragment)getParentFragment()).onGalleryClick();
                }
            }
        });
        return fragmentView;
    }

    @Override
    public boolean backPressed() {
        return false;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Fragment fragment = getParentFragment();
        // Only exit animations during removal of the parent are replaced; entering, and exits
        // while the parent stays, use the default animation.
        if (!enter && fragment != null && fragment.isRemoving()) {
            // Alpha from 1 to 1 changes nothing visibly and only keeps the view drawn for the
            // chosen duration. For example, a parent leaving with a 300 ms animation gives this
            // page a 300 ms hold.
            Animation anim = new AlphaAnimation(1f, 1f);
            anim.setDuration(getNextAnimationDuration(fragment, 500));
            return anim;
        }

        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    /**
     * Reads Fragment's private mNextAnim field from the parent by reflection, loads that animation
     * resource, and returns its duration. It returns defValue when the field is missing or
     * inaccessible, when the resource cannot be found (a stored id of 0 throws
     * Resources.NotFoundException), or when loading yields null.
     */
    private static long getNextAnimationDuration(Fragment fragment, long defValue) {
        try {
            Field nextAnimField = Fragment.class.getDeclaredField("mNextAnim");
            nextAnimField.setAccessible(true);
            int nextAnimResource = nextAnimField.getInt(fragment);
            Animation nextAnim = AnimationUtils.loadAnimation(fragment.getActivity(), nextAnimResource);

            return nextAnim != null ? nextAnim.getDuration() : defValue;
        } catch (NoSuchFieldException e) {
            return defValue;
        } catch (IllegalAccessException e) {
            return defValue;
        } catch (Resources.NotFoundException e) {
            return defValue;
        }
    }
}
