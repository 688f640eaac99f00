/*
 * Full-screen dialog fragment that shows details of one StoryItem: up to three tagged users with
 * follow toggles, up to three gear links, the tagged GPS spot and, for the story's own author, its
 * view count. newInstance stores the item in a field and its id in the arguments. onViewCreated
 * shows a loading state through initOverlay; when an item is present, updateOverlay fills the
 * views and reveals them. A follow tap flips the user's favourite flag, redraws through
 * updateOverlay and sends the change with a DownloadTask. onAttach picks up the activity as
 * MainActivityCallback and the parent fragment as the dismiss listener, and several methods need
 * that callback to report a signed-in user.
 */
package cz.pritanex.pritanex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.fragment.GPSFragment;
import cz.pritanex.pritanex.listener.MainActivityCallback;
import cz.pritanex.pritanex.model.GpsItem;
import cz.pritanex.pritanex.model.StoryItem;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.rest.DoFavouriteUserEndpoint;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.util.AnalyticsUtils;
import cz.pritanex.pritanex.util.BazzarLinkUtils;
import cz.pritanex.pritanex.util.GlideApp;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StoryInfoDialog extends BaseDialogFragment {

    @BindView(R.id.blog_list_item_image)
    protected ImageView image;

    @BindView(R.id.blog_list_item_name)
    protected TextView name;

    @BindView(R.id.blog_list_item_address)
    protected TextView address;

    @BindView(R.id.section_icon)
    protected ImageView sectionLine;

    /**
     * Card for the tagged GPS spot. It is hidden when the story has none, and tapping it runs
     * goToGps.
     */
    @BindView(R.id.gps_tag)
    protected CardView selectedLayout;

    @BindView(R.id.tagged_profile_1)
    protected ConstraintLayout taggedUser1;

    @BindView(R.id.tagged_profile_1_avatar)
    protected CircleImageView taggedAvatar1;

    @BindView(R.id.tagged_profile_1_country)
    protected ImageView taggedCountry1;

    @BindView(R.id.tagged_profile_1_name)
    protected TextView taggedName1;

    @BindView(R.id.tagged_profile_1_address)
    protected TextView taggedAddress1;

    @BindView(R.id.tagged_profile_2)
    protected ConstraintLayout taggedUser2;

    @BindView(R.id.tagged_profile_2_avatar)
    protected CircleImageView taggedAvatar2;

    @BindView(R.id.tagged_profile_2_country)
    protected ImageView taggedCountry2;

    @BindView(R.id.tagged_profile_2_name)
    protected TextView taggedName2;

    @BindView(R.id.tagged_profile_2_address)
    protected TextView taggedAddress2;

    @BindView(R.id.tagged_profile_3)
    protected ConstraintLayout taggedUser3;

    @BindView(R.id.tagged_profile_3_avatar)
    protected CircleImageView taggedAvatar3;

    @BindView(R.id.tagged_profile_3_country)
    protected ImageView taggedCountry3;

    @BindView(R.id.tagged_profile_3_name)
    protected TextView taggedName3;

    @BindView(R.id.tagged_profile_3_address)
    protected TextView taggedAddress3;

    @BindView(R.id.follow_btn_1)
    protected LinearLayout follow1;

    @BindView(R.id.following_btn)
    protected LinearLayout following1;

    @BindView(R.id.follow_btn_2)
    protected LinearLayout follow2;

    @BindView(R.id.following_btn_2)
    protected LinearLayout following2;

    @BindView(R.id.follow_btn_3)
    protected LinearLayout follow3;

    @BindView(R.id.following_btn_3)
    protected LinearLayout following3;

    @BindView(R.id.gear_1)
    protected LinearLayout gear1;

    @BindView(R.id.gear_text_1)
    protected TextView gear1Text;

    @BindView(R.id.gear_2)
    protected LinearLayout gear2;

    @BindView(R.id.gear_text_2)
    protected TextView gear2Text;

    @BindView(R.id.gear_3)
    protected LinearLayout gear3;

    @BindView(R.id.gear_text_3)
    protected TextView gear3Text;

    @BindView(R.id.gear_title)
    protected LinearLayout gearTitle;

    /**
     * Wraps the view count; updateOverlay shows it only to the story's author.
     */
    @BindView(R.id.gallery_info_overlay_views_c)
    protected LinearLayout viewsCont;

    private final ArrayList<String> gearLangs = new ArrayList<String>() {{
        add("cs");
        add("en");
        add("es");
    }};

    private Long id;
    /**
     * infoOverlay and infoViews are looked up with findViewById in initOverlay rather than bound
     * by annotation.
     */
    private ConstraintLayout infoOverlay;
    @BindView(R.id.gallery_info_overlay_loading)
    protected ProgressBar progressBar;
    private TextView infoViews;
    /**
     * Set in onAttach only when the host implements MainActivityCallback, and cleared in onDetach.
     * updateOverlay, followUser and onResume dereference it without a null check.
     */
    protected MainActivityCallback callback;

    /**
     * Parent fragment to notify on dismiss. It is null when there is no parent fragment or the
     * parent does not implement StoryInfoDialogCallback.
     */
    private StoryInfoDialogCallback photoInfoCallback;
    /**
     * Set only by newInstance and not kept in the arguments. A fragment recreated by the system
     * therefore has an id but a null item, and stays in its loading state.
     */
    private StoryItem item;

    /**
     * newInstance is the only place item gets set, so create the dialog through it. It calls
     * item.getId(), so item must be non-null.
     */
    public static StoryInfoDialog newInstance(StoryItem item) {
        StoryInfoDialog dialog = new StoryInfoDialog();
        Bundle bundle = new Bundle();
        bundle.putLong("id", item.getId());
        dialog.setArguments(bundle);
        dialog.item = item;
        return dialog;
    }

    /**
     * Restores id from the arguments; without arguments id stays null.
     */
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            id = getArguments().getLong("id");
        }
    }

    /**
     * FEATURE_NO_TITLE must be requested before the window receives content, so it is done on the
     * freshly created dialog.
     */
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * The window size is applied in onStart, once the dialog's window is set up. MATCH_PARENT with
     * a transparent background lets the layout draw the whole screen itself.
     */
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_story_info, container, false);
    }

    /**
     * initOverlay uses the bound progressBar, so binding must already be done here. With a null
     * item, the spinner stays visible and the overlay stays hidden.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initOverlay(view);
        if (item != null) {
            updateOverlay();
        }
    }

    /**
     * Puts the dialog into its loading state, spinner shown and overlay gone, until updateOverlay
     * swaps them.
     */
    private void initOverlay(View view) {
        this.infoOverlay = view.findViewById(R.id.gallery_detail_info_overlay);
        this.infoViews = view.findViewById(R.id.gallery_info_overlay_views);
        this.progressBar.setVisibility(View.VISIBLE);
        this.infoOverlay.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the whole overlay from item each time, so it can rerun after a follow toggle. It
     * returns early when there is no item or the fragment has no context.
     */
    private void updateOverlay() {
        if (item == null || getContext() == null) {
            return;
        }
        infoViews.setText(String.valueOf(item.getViews()));

        progressBar.setVisibility(View.GONE);
        infoOverlay.setVisibility(View.VISIBLE);

        // The numbered fields are gathered into arrays so that index i of tagUsers drives row i.
        // More than three tagged users would index past these arrays.
        View[] taggedUsers = {taggedUser1, taggedUser2, taggedUser3};
        CircleImageView[] taggedAvatars = {taggedAvatar1, taggedAvatar2, taggedAvatar3};
        ImageView[] taggedCountries = {taggedCountry1, taggedCountry2, taggedCountry3};
        TextView[] taggedNames = {taggedName1, taggedName2, taggedName3};
        TextView[] taggedAddresses = {taggedAddress1, taggedAddress2, taggedAddress3};
        LinearLayout[] follows = {follow1, follow2, follow3};
        LinearLayout[] followings = {following1, following2, following3};

        // All rows are hidden first so unused rows stay hidden; for example, two tagged users
        // leave row 3 gone.
        for (int i = 0; i < 3; i++) {
            taggedUsers[i].setVisibility(View.GONE);
        }

        List<UserInfo> tagUsers = item.getTagUsers();
        for (int i = 0; i < tagUsers.size(); i++) {
            UserInfo userInfo = tagUsers.get(i);
            GlideApp.with(requireContext())
                    .load(userInfo.getPhotoURL())
                    .placeholder(R.drawable.profile_avatar)
                    .into(taggedAvatars[i]);
            // The flag is a bundled asset named by the lower-cased country value, so 'CZ' loads
            // flags/cz.png. Locale.ROOT keeps the lower-casing the same in every device language.
            // With no country, the flag view keeps whatever it showed before.
            if (userInfo.getCountry() != null) {
                GlideApp.with(this)
                        .load(Uri.parse("file:///android_asset/flags/" + userInfo.getCountry().toLowerCase(Locale.ROOT) + ".png"))
                        .dontAnimate()
                        .into(taggedCountries[i]);
            }
            taggedNames[i].setText(userInfo.getDisplayName());
            // City 'Brno' with country name 'Czechia' gives 'Brno, Czechia'. City alone gives
            // 'Brno, ', which the else branch trims to 'Brno'. Neither gives an empty string.
            StringBuilder address = new StringBuilder();
            if (userInfo.getCity() != null && !userInfo.getCity().trim().isEmpty()) {
                address.append(userInfo.getCity());
                address.append(", ");
            }
            if (userInfo.getCountryName() != null && !userInfo.getCountryName().trim().isEmpty()) {
                address.append(userInfo.getCountryName());
            } else if (address.length() >= 2) {
                // drop the trailing ", " after the city
                address.setLength(address.length() - 2);
            }
            taggedAddresses[i].setText(address.toString());
            taggedUsers[i].setVisibility(View.VISIBLE);

            // Only one of the two buttons shows at a time, chosen by the current favourite flag;
            // both lead to the same toggle.
            if (userInfo.isFavourite()) {
                follows[i].setVisibility(View.GONE);
                followings[i].setVisibility(View.VISIBLE);
            } else {
                follows[i].setVisibility(View.VISIBLE);
                followings[i].setVisibility(View.GONE);
            }
            // Listeners are reassigned on each redraw and capture this UserInfo instance.
            // followUser therefore changes the same object the next redraw reads.
            taggedUsers[i].setOnClickListener(view -> showUser(userInfo));
            follows[i].setOnClickListener(view -> followUser(userInfo));
            followings[i].setOnClickListener(view -> unfollowUser(userInfo));
        }

        // The gear heading depends on getTagGear(), while each row depends on its own getGear
        // value, so the heading and the rows are decided separately.
        if (item.getTagGear().isEmpty()) {
            gearTitle.setVisibility(View.GONE);
        } else {
            gearTitle.setVisibility(View.VISIBLE);
        }
        String g1 = item.getGear1();
        // gear1 is hidden for null, empty or blank text; gear2 and gear3 below test only for null
        // or empty.
        if (g1 != null && !g1.trim().isEmpty()) {
            gear1Text.setText(g1);
            gear1.setVisibility(View.VISIBLE);
            gear1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The gear text itself is passed as the link input, together with the activity
                    // callback.
                    BazzarLinkUtils.Companion.openBazzarLink(requireContext(), g1, callback);
                }
            });
        } else {
            gear1.setVisibility(View.GONE);
        }
        String g2 = item.getGear2();
        if (g2 != null && !g2.isEmpty()) {
            gear2Text.setText(g2);
            gear2.setVisibility(View.VISIBLE);
            gear2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    BazzarLinkUtils.Companion.openBazzarLink(requireContext(), g2, callback);
                }
            });
        } else {
            gear2.setVisibility(View.GONE);
        }
        String g3 = item.getGear3();
        if (g3 != null && !g3.isEmpty()) {
            gear3Text.setText(g3);
            gear3.setVisibility(View.VISIBLE);
            gear3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    BazzarLinkUtils.Companion.openBazzarLink(requireContext(), g3, callback);
                }
            });
        } else {
            gear3.setVisibility(View.GONE);
        }

        // The view count is shown only when the signed-in user's id equals the story's user id. A
        // null getLoggedUser() hides it.
        if (callback.getLoggedUser() != null && item.getUserId() == callback.getLoggedUser().getId()) {
            viewsCont.setVisibility(View.VISIBLE);
        }else{
            viewsCont.setVisibility(View.GONE);
        }

        // Runs last so the GPS card is refreshed on every redraw too.
        updateSelectedGps();
    }

    /**
     * A user id of 0 counts as no profile to open, so the tap does nothing. Otherwise MainActivity
     * starts at its profile start point with the user's id, and the analytics event is logged
     * after the launch.
     */
    protected void showUser(UserInfo userInfo) {
        if (userInfo.getId() == 0) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("id", userInfo.getId());
        getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_PROFILE, bundle, true), MainActivity.MAIN_REQUEST_CODE);
        Bundle firebaseBundle = new Bundle();
        firebaseBundle.putString("section", "stories");
        AnalyticsUtils.logEvent(getContext(), "information_tagged_friends", firebaseBundle);
    }

    // Toggles the follow state locally, then sends it to the server
    protected void followUser(UserInfo user) {
        // Flips between 0 and 1: a value of 1 gives |0| = 0, and 0 gives |-1| = 1.
        user.setFavourite(Math.abs(user.getFavourite() - 1));
        // Redraws at once so the follow and following buttons swap before the request finishes.
        // Requires getCallback().getLoggedUser() to be non-null.
        updateOverlay();
        // The request carries the signed-in user's id and hash plus the other user's id. The same
        // endpoint serves both follow and unfollow, and this method does not read its result.
        Bundle parameters = new Bundle();
        parameters.putString("lang", getCallback().getLanguage());
        parameters.putLong("id_user", getCallback().getLoggedUser().getId());
        parameters.putString("hash", getCallback().getLoggedUser().getHash());
        parameters.putLong("id_user_other", user.getId());
        new DownloadTask(getContext())
                .setData(parameters)
                .execute(new DoFavouriteUserEndpoint());
    }

    /**
     * Delegates to followUser, because that method flips the flag rather than setting it.
     */
    protected void unfollowUser(UserInfo user) {
        followUser(user);
    }

    @OnClick(R.id.gps_tag)
    protected void goToGps() {
        // Returns without navigating when there is no item, no activity or no tagged GPS spot.
        if (item == null || getActivity() == null) {
            return;
        }
        GpsItem gps = item.getTagGps();
        if (gps == null || getActivity() == null) {
            return;
        }
        // Requires the spot to have a section and a country, since both are dereferenced without
        // checks.
        Bundle parameters = new Bundle();
        parameters.putLong("id", gps.getId());
        parameters.putString("category", gps.getSection().getId());
        parameters.putInt("bind_type", GPSFragment.BIND_TYPE_DETAIL);
        parameters.putString("country", gps.getCountry().getIso().toLowerCase());
        getActivity().startActivityForResult(MainActivity.createIntent(requireContext(), MainActivity.START_POINT_GPS, parameters, true), MainActivity.MAIN_REQUEST_CODE);
        Bundle bundle = new Bundle();
        bundle.putString("section", "stories");
        AnalyticsUtils.logEvent(getContext(), "information_tagged_water", bundle);
    }


    /**
     * Uses item without a null check; its only caller, updateOverlay, has already returned on a
     * null item.
     */
    private void updateSelectedGps() {
        GpsItem storyItem = this.item.getTagGps();
        if(storyItem == null) {
            selectedLayout.setVisibility(View.GONE);
            return;
        }
        selectedLayout.setVisibility(View.VISIBLE);
        name.setText(storyItem.getName());
        address.setText(storyItem.getCity());

        sectionLine.setImageResource(storyItem.getSection().colorImageResource());
        if (storyItem.getImages() != null && !storyItem.getImages().isEmpty()) {
            // The first entry of getTypes() picks the thumbnail: 1 loads the first image URL, and
            // any other value builds a YouTube thumbnail URL from the first video id. This assumes
            // getTypes(), and in the second case getVideoIds(), are non-empty whenever getImages()
            // is.
            if (storyItem.getTypes().get(0) == 1) {
                // override fixes the loaded size at 270 by 270 pixels, whatever the size of the
                // view.
                GlideApp.with(requireContext())
                        .load(storyItem.getImages().get(0))
                        .override(270, 270)
                        .placeholder(R.drawable.gps_placeholder)
                        .into(this.image);
            } else {
                String url = "https://img.youtube.com/vi/" + storyItem.getVideoIds().get(0) + "/hqdefault.jpg";
                GlideApp.with(requireContext())
                        .load(url)
                        .override(270, 270)
                        .placeholder(R.drawable.gps_placeholder)
                        .into(this.image);
            }
        } else {
            image.setImageResource(R.drawable.gps_placeholder);
        }
    }

    /**
     * dismiss also leads to onDismiss, which tells the parent fragment.
     */
    @OnClick({R.id.gallery_info_overlay_close})
    protected void close() {
        dismiss();
    }

    /**
     * Each field is set only when its source implements the matching interface and stays null
     * otherwise.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof StoryInfoDialogCallback) {
            this.photoInfoCallback = (StoryInfoDialogCallback)parentFragment;
        }
        if(context instanceof MainActivityCallback) {
            this.callback = (MainActivityCallback)context;
        }
    }

    /**
     * Logs an 'information' event on every resume, so returning from another screen logs it again.
     */
    @Override
    public void onResume() {
        super.onResume();
        Bundle bundle = new Bundle();
        bundle.putString("section", "stories");
        // Requires a signed-in user: getLoggedUser() must be non-null whenever the dialog resumes.
        bundle.putLong("user_id", getCallback().getLoggedUser().getId());
        AnalyticsUtils.logEvent(getContext(), "information", bundle);
    }

    /**
     * Drops the activity reference on detach; photoInfoCallback is not cleared here.
     */
    public void onDetach() {
        super.onDetach();
        this.callback = null;
    }

    /**
     * Calls the parent's listener after the base class has handled the dismissal, but only if
     * onAttach registered one.
     */
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (this.photoInfoCallback != null) {
            this.photoInfoCallback.onDialogDismiss();
        }
    }

    /**
     * Returns the callback from onAttach; it is null before attach and after detach.
     */
    @Override
    public MainActivityCallback getCallback() {
        return callback;
    }

    protected String getAnalyticsScreenName() {
        return "gallery_information";
    }

    /**
     * Implemented by a parent fragment that wants to know when this dialog is dismissed; onAttach
     * detects it with instanceof.
     */
    public interface StoryInfoDialogCallback {
        void onDialogDismiss();
    }
}
