/*
 * Hosts the community area as a page whose child fragment manager swaps a CommunityFragment or
 * FindFriendsFragment into guide_container. fragmentPosition records which child has attached, via
 * onAttachFragment, and is saved across recreation. onVisibilityChange adds a default
 * CommunityFragment only while no child has been recorded. bind lets a caller open a chosen child
 * from arguments. Each time the page becomes visible, the back arrow is hidden and a help dialog
 * is scheduled.
 */
package cz.pritanex.pritanex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.dialog.CommunityHelpDialog;

public class GuideFragment extends PageFragment {
    /**
     * Regions
     */
    public static final int REGION_HOME = 1;
    public static final int REGION_WORLD = 2;

    /**
     * Positions
     */
    public static final int POSITION_COMMUNITY = 1;
    public static final int POSITION_FRIENDS = 2;
    private static final int POSITION_NONE = 0;

    /**
     * Kept across onCreateView calls so the same view tree, including the child container, is
     * reused.
     */
    private View rootView;
    /**
     * Holds one of the POSITION_ constants, and stays POSITION_NONE until a known child fragment
     * attaches.
     */
    private int fragmentPosition;

    public static GuideFragment newInstance() {
        return new GuideFragment();
    }

    public GuideFragment() {
        // Required empty public constructor
        fragmentPosition = POSITION_NONE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(savedInstanceState == null) {
            fragmentPosition = POSITION_NONE;
        } else {
            // Restores the value written in onSaveInstanceState; the default 0 equals
            // POSITION_NONE.
            fragmentPosition = savedInstanceState.getInt("position", 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", fragmentPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates the layout. Later calls detach the cached view from its old
        // parent, because a view can have only one parent and adding it again would throw.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_guide, container, false);
        } else {
            ViewGroup parent = (ViewGroup)rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    public void showFragment(BaseFragment fragment, boolean addToStack) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // The class's simple name serves as both the fragment tag and the back stack entry name.
        fragmentTransaction.replace(R.id.guide_container, fragment, fragment.getClass().getSimpleName());

        if(addToStack) {
            fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());
        }

        // commitAllowingStateLoss lets the swap go ahead even after state has been saved, but in
        // that case the swap may not survive recreation.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        // Only these two child types update fragmentPosition; any other attached child, such as a
        // dialog, leaves it as it was.
        if(fragment instanceof CommunityFragment) {
            fragmentPosition = POSITION_COMMUNITY;
        } else if(fragment instanceof FindFriendsFragment) {
            fragmentPosition = POSITION_FRIENDS;
        }
    }

    @Override
    protected void bind(Bundle args) {
        Log.d("guidefragment", "bind");
        if(args != null) {
            Log.d("guidefragment", "bind #2");
            // A position of 0, or any value other than the two constants, shows nothing.
            int position = args.getInt("position", 0);

            switch (position) {
                case POSITION_COMMUNITY:
                    // c_position is passed on to CommunityFragment and defaults to 0 when it is
                    // absent.
                    int communityPosition = args.getInt("c_position", 0);
                    Log.d("guidefragment", "bind #3 " + communityPosition);
                    showFragment(CommunityFragment.newInstance(communityPosition), false);
                    break;

                case POSITION_FRIENDS:
                    showFragment(FindFriendsFragment.newInstance(), false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(getCallback() != null && getCallback().getFirebaseAnalytics() != null) {
            getCallback().getFirebaseAnalytics().logEvent("community_section", null);
        }
    }

    @Override
    protected void onVisibilityChange(boolean visible) {
        super.onVisibilityChange(visible);

        // This check runs on every visibility change, whether the page is shown or hidden, until a
        // child attaches and sets fragmentPosition. The default CommunityFragment gets -1 and is
        // put on the back stack.
        if(fragmentPosition == POSITION_NONE) {
            showFragment(CommunityFragment.newInstance(-1), true);
        }

        if(visible) {
            getMainFragmentManager().showBackArrow(false);
        }

        if(visible && getContext() != null) {
            // The dialog waits 800 ms and appears only if the page is still visible and attached
            // to a context by then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isVisible() && getContext() != null) {
                        CommunityHelpDialog.show(getChildFragmentManager(), getContext());
                    }
                }
            }, 800);
        }
    }

    @Override
    public void shareIconClicked() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://www.anglers-app.example?utm_source=link&utm_medium=share&utm_campaign=app-link-share");
        startActivity(Intent.createChooser(sendIntent, "share anglers-app.example"));
    }

    @Override
    public void filterIconClicked() {

    }

    @Override
    protected int getSelectedIconPosition() {
        return 8;
    }

    @Override
    protected int getToolsIconType() {
        return 10;
    }

    @Override
    protected boolean usesTools() {
        return true;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "community";
    }
}
