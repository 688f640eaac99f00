/*
 * Shows the items of a parcelable gallery provider in a full-screen paging dialog that opens at a
 * given index. The factory methods put the index, the provider and an optional delete flag into
 * the fragment arguments, onCreate reads them back, and onCreateView builds the pager adapter from
 * them. Each page selection updates the stored position, passes it to a position callback and logs
 * an analytics event. While the dialog is open the activity follows the sensor orientation, and
 * every close path sets it back to portrait.
 */
package cz.pritanex.pritanex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.adapter.GalleryPagerAdapter;
import cz.pritanex.pritanex.listener.AdvancedGalleryPagerPositionCallback;
import cz.pritanex.pritanex.listener.DialogCloseListener;
import cz.pritanex.pritanex.model.GalleryItem;
import cz.pritanex.pritanex.util.AnalyticsUtils;
import cz.pritanex.pritanex.util.GalleryProvider;

public class AdvancedGalleryPagerDialog extends DialogFragment {

    private static final String ARG_POSITION = "position";
    private static final String ARG_GALLERY_PROVIDER = "gallery_provider";

    /**
     * Set by dismiss and by the back key. onConfigurationChanged checks it so that a closing
     * dialog does not refresh its pages.
     */
    private boolean finish = false;
    /**
     * Passed to the adapter as its last argument. It stays false unless the dialog was created
     * with newInstanceDelete.
     */
    private boolean delete = false;

    /**
     * Index of the item on screen. It starts from the arguments and then follows the pager's
     * selected page, so onConfigurationChanged always looks up the item currently shown.
     */
    private int position;
    private GalleryProvider provider;

    private GalleryPagerAdapter adapter;
    private ViewPager pager;

    /**
     * Comes from the parent fragment in onAttach or from setPositionChangeListener. Whichever of
     * the two runs last decides which listener is used.
     */
    private AdvancedGalleryPagerPositionCallback positionChangeListener;

    public AdvancedGalleryPagerDialog() {
    }

    /**
     * Values go into the arguments Bundle, which the framework keeps when it re-creates the
     * fragment. The provider must be Parcelable so it can be stored with putParcelable.
     */
    public static AdvancedGalleryPagerDialog newInstance(GalleryProvider provider, int position) {
        AdvancedGalleryPagerDialog fragment = new AdvancedGalleryPagerDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putParcelable(ARG_GALLERY_PROVIDER, provider);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as newInstance, plus the delete flag under the key "delete". onCreate reads that key
     * back with false as the default.
     */
    public static AdvancedGalleryPagerDialog newInstanceDelete(GalleryProvider provider, int position, boolean delete) {
        AdvancedGalleryPagerDialog fragment = new AdvancedGalleryPagerDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putParcelable(ARG_GALLERY_PROVIDER, provider);
        args.putBoolean("delete", delete);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set here in onCreate, before onCreateDialog builds the Dialog with
        // getTheme().
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_NoActionBar);
        if (getArguments() != null) {
            position = getArguments().getInt(ARG_POSITION);
            provider = getArguments().getParcelable(ARG_GALLERY_PROVIDER);
            delete = getArguments().getBoolean("delete", false);
        }

        // Needs an attached activity. The orientation unlock stays in place until dismiss, back or
        // onDismiss sets portrait again.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The back key goes through the fragment's onBackPressed first. That method always returns
        // true, so the default back handling runs right after the orientation is reset.
        final Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                if (AdvancedGalleryPagerDialog.this.onBackPressed()) {
                    super.onBackPressed();
                }
            }
        };
        if (dialog.getWindow() != null) {
            dialog.getWindow().addFlags(0);
            // The window becomes full screen and hides the status bar.
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery_pager, container, false);

        pager = view.findViewById(R.id.gallery_pager_pager);

        // provider is read without a null check, so the fragment must be created through one of
        // the factory methods.
        adapter = new GalleryPagerAdapter(provider.getGalleryItems(), getChildFragmentManager(), false, false, delete);

        pager.setAdapter(adapter);
        // This call has to follow setAdapter, because the pager has no pages before that. If the
        // view is rebuilt on the same instance, it reopens at the last selected page.
        pager.setCurrentItem(position);
        // The listener is added after setCurrentItem, so the first jump to position neither logs a
        // swipe nor notifies the callback.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The outer class name is needed because the parameter hides the field of the same
                // name.
                AdvancedGalleryPagerDialog.this.position = position;
                if (positionChangeListener != null) {
                    positionChangeListener.onGalleryPagerPositionChange(position);
                }
                Bundle bundle = new Bundle();
                bundle.putString("place", "gallery");
                // Every page selection logs "gallery_swipe" with place set to "gallery".
                AnalyticsUtils.logEvent(getContext(), "gallery_swipe", bundle);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (adapter != null) {
            // The refresh is skipped while closing and when the current item is a video. position
            // must be a valid index into getGalleryItems, otherwise get throws.
            if (!finish && provider.getGalleryItems().get(position).getType() != GalleryItem.TYPE_VIDEO) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If there is no parent fragment, the instanceof check is false and the listener stays
        // unset until setPositionChangeListener is called.
        if (getParentFragment() instanceof AdvancedGalleryPagerPositionCallback) {
            positionChangeListener = (AdvancedGalleryPagerPositionCallback) getParentFragment();
        }
    }

    public void setPositionChangeListener(AdvancedGalleryPagerPositionCallback positionChangeListener) {
        this.positionChangeListener = positionChangeListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The parent is told about the dismissal before the orientation is reset and before
        // super.onDismiss runs.
        if (getParentFragment() != null && getParentFragment() instanceof DialogCloseListener) {
            ((DialogCloseListener) getParentFragment()).onDismissDialog(this);
        }

        // Needs an attached activity, which is also true on the dismiss path, where portrait has
        // already been set once.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        super.onDismiss(dialog);
    }

    @Override
    public void dismiss() {
        // Marking finish before super.dismiss keeps a configuration change triggered by the
        // orientation switch from refreshing the adapter.
        finish = true;
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        super.dismiss();
    }

    /**
     * Always returns true, so the dialog's own back handling, which closes it, always follows.
     */
    private boolean onBackPressed() {
        finish = true;
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return true;
    }
}
