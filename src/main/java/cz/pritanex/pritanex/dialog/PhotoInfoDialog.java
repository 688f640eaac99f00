/*
 * Shows a full-screen dialog with details of one gallery photo: location, hashtags, fish and
 * fishing data, view count, up to three tagged users, up to three gear entries and a tagged GPS
 * spot. It is created through newInstance with a photo id, which onCreate reads back.
 * onViewCreated then looks up the overlay views and, unless a GalleryItem is already held, loads
 * it with DownloadTask and GalleryDetailEndpoint. updateOverlay rebuilds every section from the
 * shared item field and runs again after a follow toggle. Taps on labels, users, gear and the GPS
 * card go to the host's MainActivityCallback or start a new MainActivity, while reports go to a
 * parent fragment implementing PhotoInfoDialogCallback.
 */
package cz.pritanex.pritanex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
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
import androidx.core.content.res.ResourcesCompat;

import butterknife.BindView;
import butterknife.OnClick;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.fragment.GPSFragment;
import cz.pritanex.pritanex.fragment.GalleryFilteredListFragment;
import cz.pritanex.pritanex.listener.MainActivityCallback;
import cz.pritanex.pritanex.model.GalleryItem;
import cz.pritanex.pritanex.model.GpsItem;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.rest.BaseEndpoint;
import cz.pritanex.pritanex.rest.DoFavouriteUserEndpoint;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.GalleryDetailEndpoint;
import cz.pritanex.pritanex.rest.RestCallback;
import cz.pritanex.pritanex.util.AnalyticsUtils;
import cz.pritanex.pritanex.util.BazzarLinkUtils;
import cz.pritanex.pritanex.util.GlideApp;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Holds two callbacks, both set in onAttach: the host activity's callback for navigation and user
 * data, and an optional parent-fragment callback for reporting.
 */
public class PhotoInfoDialog extends BaseDialogFragment {
    private final static String ARG_PARAM_ID = "id";

    /**
     * Host activity callback, set in onAttach and cleared in onDetach; getCallback returns it, so
     * code running while detached sees null.
     */
    protected MainActivityCallback callback;

    /**
     * Loaded photo detail, null until the download succeeds; every click handler and updateOverlay
     * check it before use.
     */
    private GalleryItem item;
    /**
     * Photo id taken from the arguments in onCreate and sent as the id parameter of the detail
     * request.
     */
    private Long id;
    private PhotoInfoDialogCallback photoInfoCallback;

    /**
     * Root of the info section; it is hidden while loading and shown by updateOverlay once data is
     * applied.
     */
    private ConstraintLayout infoOverlay;

    /**
     * Container rows whose visibility is toggled per field, while the matching TextViews below
     * carry the text; CinfoHash is a FlowLayout, so the generated hashtag views wrap onto new
     * lines.
     */
    private LinearLayout CinfoCountry;
    private LinearLayout CinfoCity;
    private FlowLayout CinfoHash;
    private LinearLayout CinfoFish;
    private LinearLayout CinfoFishParams;
    private LinearLayout CinfoFishing;

    private TextView infoCountry;
    private TextView infoCity;
    private TextView infoFish;
    private TextView infoFishParams;
    private TextView infoFishing;
    private TextView infoViews;

    @BindView(R.id.blog_list_item_image)
    protected ImageView image;

    @BindView(R.id.blog_list_item_name)
    protected TextView name;

    @BindView(R.id.blog_list_item_address)
    protected TextView address;

    @BindView(R.id.section_icon)
    protected ImageView sectionLine;

    @BindView(R.id.gps_tag)
    protected CardView selectedLayout;



    @BindView(R.id.tagged_profile_1)
    protected ConstraintLayout taggedUser1;

    @BindView(R.id.tagged_profile_2)
    protected ConstraintLayout taggedUser2;

    @BindView(R.id.tagged_profile_3)
    protected ConstraintLayout taggedUser3;

    @BindView(R.id.tagged_profile_1_avatar)
    protected CircleImageView taggedAvatar1;

    @BindView(R.id.tagged_profile_2_avatar)
    protected CircleImageView taggedAvatar2;

    @BindView(R.id.tagged_profile_3_avatar)
    protected CircleImageView taggedAvatar3;

    @BindView(R.id.tagged_profile_1_country)
    protected ImageView taggedCountry1;

    @BindView(R.id.tagged_profile_2_country)
    protected ImageView taggedCountry2;

    @BindView(R.id.tagged_profile_3_country)
    protected ImageView taggedCountry3;

    @BindView(R.id.tagged_profile_1_name)
    protected TextView taggedName1;

    @BindView(R.id.tagged_profile_2_name)
    protected TextView taggedName2;

    @BindView(R.id.tagged_profile_3_name)
    protected TextView taggedName3;

    @BindView(R.id.tagged_profile_1_address)
    protected TextView taggedAddress1;

    @BindView(R.id.tagged_profile_2_address)
    protected TextView taggedAddress2;

    @BindView(R.id.tagged_profile_3_address)
    protected TextView taggedAddress3;

    @BindView(R.id.follow_btn)
    protected LinearLayout follow1;

    @BindView(R.id.follow_btn_2)
    protected LinearLayout follow2;

    @BindView(R.id.follow_btn_3)
    protected LinearLayout follow3;

    @BindView(R.id.following_btn)
    protected LinearLayout following1;

    @BindView(R.id.following_btn_2)
    protected LinearLayout following2;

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
     * Shown by initOverlay and hidden again once the detail is applied or the request fails.
     */
    @BindView(R.id.progressBar)
    protected ProgressBar progressBar;

    private final ArrayList<String> gearLangs = new ArrayList<String>() {{
        add("cs");
        add("en");
        add("es");
    }};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            id = getArguments().getLong(ARG_PARAM_ID);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The no-title feature has to be requested before the dialog gets its content, which is
        // why it is done at creation rather than later.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window size and background can only be changed once the dialog exists, so this is done
        // in onStart; MATCH_PARENT in both directions plus a transparent background lets the
        // layout cover the whole screen.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_photo_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The views must be looked up before updateOverlay writes to them.
        initOverlay(view);

        // item outlives a view recreation on the same instance, so a second onViewCreated redraws
        // without downloading again.
        if (item!=null)
            updateOverlay();
        else
            downloadDetail();
    }

    private void downloadDetail() {
        // Request parameters are the language, the logged-in user's id and hash, and the photo id;
        // getLoggedUser must be non-null here.
        Bundle data = new Bundle();
        data.putString("lang", getCallback().getLanguage());
        data.putLong("id_user", getCallback().getLoggedUser().getId());
        data.putString("hash", getCallback().getLoggedUser().getHash());
        data.putLong("id", id);

        DownloadTask downloadTask = new DownloadTask(getContext());
        // The endpoint is built with the host's country, language, fish and fishing lists, and the
        // request runs through executeParallel.
        downloadTask.setParameters(data).
                setCallback(new RestCallback<GalleryItem>() {
                    @Override
                    public void onSuccess(GalleryItem result) {
                        // The result is stored before the checks, so a later onViewCreated can
                        // still draw it even if the view is gone now.
                        item = result;
                        // Returns if the fragment was detached or the views were never looked up,
                        // since updateOverlay writes to them.
                        if (getActivity() == null) return;
                        if (infoOverlay == null) return;
                        updateOverlay();
                    }

                    @Override
                    public void onError(String error) {

                        // On failure only the spinner is hidden; the overlay stays GONE, so the
                        // dialog shows no details.
                        progressBar.setVisibility(View.GONE);

                    }
                }).
                executeParallel(new GalleryDetailEndpoint(getCallback().getCountries(),
                getCallback().getLanguages(),
                getCallback().getFishes(),
                getCallback().getFishings()));
    }

    private void initOverlay(View view) {
        // Looks up the overlay views by id; the fields filled here are used by every later update.
        infoOverlay = view.findViewById(R.id.gallery_detail_info_overlay);

        infoCountry = view.findViewById(R.id.gallery_info_overlay_country);
        infoCity = view.findViewById(R.id.gallery_info_overlay_city);
        infoFish = view.findViewById(R.id.gallery_info_overlay_fish);
        infoFishParams = view.findViewById(R.id.gallery_info_overlay_fish_params);
        infoFishing = view.findViewById(R.id.gallery_info_overlay_fishing);
        infoViews = view.findViewById(R.id.gallery_info_overlay_views);

        CinfoCountry = view.findViewById(R.id.gallery_info_overlay_country_c);
        CinfoCity = view.findViewById(R.id.gallery_info_overlay_city_c);
        CinfoHash = view.findViewById(R.id.gallery_info_overlay_hash_c);
        CinfoFish = view.findViewById(R.id.gallery_info_overlay_fish_c);
        CinfoFishParams = view.findViewById(R.id.gallery_info_overlay_fish_params_c);
        CinfoFishing = view.findViewById(R.id.gallery_info_overlay_fishing_c);

        // Listeners are attached before the detail arrives, so each one returns early while item
        // is null. The country filter is the id with a trailing semicolon, e.g. id 42 becomes
        // "42;", and the filtered list is titled with the country name.
        infoCountry.setOnClickListener(view1 -> {
            if (item==null) return;
            Bundle bundle = new Bundle();
            bundle.putString("ids_country", item.getCountryId()+";");
            getCallback().replaceFragment(GalleryFilteredListFragment.newInstance(bundle,
                    item.getCountry().getName()),
                    true);
        });

        // The city filter passes the raw city string rather than an id.
        infoCity.setOnClickListener(view1 -> {
            if (item==null) return;
            Bundle bundle = new Bundle();
            bundle.putString("city", item.getCity());
            getCallback().replaceFragment(GalleryFilteredListFragment.newInstance(bundle,
                    item.getCity()),
                    true);
        });

        infoFish.setOnClickListener(view1 -> {
            if (item==null) return;
            Bundle bundle = new Bundle();
            bundle.putString("ids_fish_type", item.getFishTypeId()+";");
            getCallback().replaceFragment(GalleryFilteredListFragment.newInstance(bundle,
                    item.getFish().getName()),
                    true);
        });

        infoFishing.setOnClickListener(view1 -> {
            if (item==null) return;
            Bundle bundle = new Bundle();
            bundle.putString("ids_fishing_type", item.getFishingTypeId()+";");
            getCallback().replaceFragment(GalleryFilteredListFragment.newInstance(bundle,
                    item.getFishing().getName()),
                    true);
        });

        // Starts in the loading state; updateOverlay flips both visibilities once data is applied.
        progressBar.setVisibility(View.VISIBLE);
        infoOverlay.setVisibility(View.GONE);
    }

    private void updateOverlay() {
        // Everything is reset first because this method runs again after a follow toggle; without
        // removeAllViews the hashtag views would be added a second time.
        infoCountry.setText("");
        infoCity.setText("");
        CinfoHash.removeAllViews();
        infoFish.setText("");
        infoFishing.setText("");

        CinfoCountry.setVisibility(View.GONE);
        CinfoCity.setVisibility(View.GONE);
        CinfoHash.setVisibility(View.GONE);
        CinfoFish.setVisibility(View.GONE);
        CinfoFishing.setVisibility(View.GONE);
        CinfoFishParams.setVisibility(View.GONE);

        // Returns after the reset, leaving every row hidden, when no data is loaded or the
        // fragment has no context for building views.
        if (item==null) return;

        if (getContext() == null) return;

        if (item.getCountry() != null) {
            infoCountry.setText(item.getCountry().getName());
            CinfoCountry.setVisibility(View.VISIBLE);
        }
        // City text made only of spaces is treated as missing.
        if (item.getCity() != null && !item.getCity().trim().isEmpty()) {
            infoCity.setText(item.getCity());
            CinfoCity.setVisibility(View.VISIBLE);
        }
        if (item.getCity2() != null && !item.getCity2().trim().isEmpty()) {
            CinfoHash.setVisibility(View.VISIBLE);
            // getCity2 is split on single spaces or newlines and shown as clickable tags: "pike
            // lake\nbass" gives "pike", "", "lake", "bass". Only the first six pieces are
            // examined, empty ones included, so fewer than six tags may appear.
            String[] hash = item.getCity2().split("( |\\n)");
            for (int i = 0; i < Math.min(hash.length,6); i++) {
                String h = hash[i];
                // Pieces shorter than two characters, including empty ones, are skipped.
                if (h.length()>=2) {
                    TextView val = new TextView(getContext());

                    val.setText(h);
                    val.setTextColor(Color.WHITE);
                    val.setTypeface(ResourcesCompat.getFont(getContext(),R.font.open_sans_semi_bold));
                    val.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    val.setPadding(5,0,5,0);
                    // Each tag opens the gallery filtered with the tag text as the city parameter
                    // and titled with the tag.
                    val.setOnClickListener(view1 -> {
                        Bundle bundle = new Bundle();
                        bundle.putString("city", h);
                        getCallback().replaceFragment(GalleryFilteredListFragment.newInstance(bundle,
                                h),
                                true);
                    });
                    CinfoHash.addView(val);
                }
            }
        }
        if (item.getFish() != null) {
            infoFish.setText(item.getFish().getName());
            CinfoFish.setVisibility(View.VISIBLE);
        }
        // Shown when either size or weight is positive; the template receives both values, so a
        // zero one is still formatted.
        if (item.getFishSize()>0 || item.getFishWeight()>0) {
            infoFishParams.setText(getString(R.string.info_fish_size_template, item.getFishSize(), item.getFishWeight()));
            CinfoFishParams.setVisibility(View.VISIBLE);
        }
        if (item.getFishing() != null) {
            infoFishing.setText(item.getFishing().getName());
            CinfoFishing.setVisibility(View.VISIBLE);
        }
        infoViews.setText(String.valueOf(item.getViews()));

        progressBar.setVisibility(View.GONE);
        infoOverlay.setVisibility(View.VISIBLE);

        // Parallel arrays over the three fixed user slots; index i in each array refers to the
        // same tagged user.
        View[] userLayouts = new View[]{taggedUser1, taggedUser2, taggedUser3};
        CircleImageView[] avatars = new CircleImageView[]{taggedAvatar1,taggedAvatar2,taggedAvatar3};
        ImageView[] countries = new ImageView[]{taggedCountry1,taggedCountry2,taggedCountry3};
        TextView[] names = new TextView[]{taggedName1,taggedName2,taggedName3};
        TextView[] addresses = new TextView[]{taggedAddress1,taggedAddress2,taggedAddress3};

        LinearLayout[] follow = new LinearLayout[]{follow1, follow2, follow3};
        LinearLayout[] following = new LinearLayout[]{following1, following2, following3};

        // All slots are hidden first, so slots beyond the number of tagged users stay hidden.
        for (int i = 0; i<3; i++) {
            userLayouts[i].setVisibility(View.GONE);
        }

        List<UserInfo> users = item.getTagUsers();
        // Fills one slot per tagged user in list order; the arrays hold three slots, so the list
        // is expected to have at most three entries.
        for (int i = 0; i<users.size(); i++) {
            UserInfo userInfo = users.get(i);

            GlideApp.with(requireContext())
                    .load(userInfo.getPhotoURL())
                    .placeholder(R.drawable.profile_avatar)
                    .into(avatars[i]);

            // The flag is loaded from bundled assets by the lowercased country code, e.g. "CZ"
            // becomes flags/cz.png; Locale.ROOT keeps the lowercasing independent of the device
            // locale. Without a country the ImageView keeps whatever it showed before.
            if (userInfo.getCountry()!=null) {
                GlideApp.with(this).
                        load(Uri.parse("file:///android_asset/flags/"+userInfo.getCountry().toLowerCase(Locale.ROOT)+".png")).
                        dontAnimate().
                        into(countries[i]);
            }

            names[i].setText(userInfo.getDisplayName());
            // Builds "city, country": city Brno and country Czechia give "Brno, Czechia", a
            // missing country name leaves "Brno", and a missing city leaves only the country name.
            StringBuilder address = new StringBuilder();
            if (userInfo.getCity()!=null && !userInfo.getCity().trim().isEmpty())
                address.append(userInfo.getCity()).append(", ");
            if (userInfo.getCountryName()!=null && !userInfo.getCountryName().trim().isEmpty()) {
                address.append(userInfo.getCountryName());
            } else if (address.length() >= 2) {
                // drop the trailing ", "
                address.setLength(address.length() - 2);
            }
            addresses[i].setText(address.toString());

            userLayouts[i].setVisibility(View.VISIBLE);

            // Exactly one of the follow and following buttons is visible, chosen by the user's
            // favourite flag.
            if (userInfo.isFavourite()) {
                follow[i].setVisibility(View.GONE);
                following[i].setVisibility(View.VISIBLE);
            } else {
                follow[i].setVisibility(View.VISIBLE);
                following[i].setVisibility(View.GONE);
            }

            // Listeners are replaced on each rebuild and capture the current UserInfo object,
            // which followUser later changes in place.
            userLayouts[i].setOnClickListener(view -> showUser(userInfo));
            follow[i].setOnClickListener(view -> followUser(userInfo));
            following[i].setOnClickListener(view -> unfollowUser(userInfo));
        }

        // The gear heading depends on getTagGear, while the three rows below depend separately on
        // getGear1 to getGear3.
        if (item.getTagGear().isEmpty()) {
            gearTitle.setVisibility(View.GONE);
        } else {
            gearTitle.setVisibility(View.VISIBLE);
        }

        // Gear 1
        String g1 = item.getGear1();
        // A gear row is shown only when its text is present, and tapping it passes that text and
        // the host callback to BazzarLinkUtils.openBazzarLink; for gear 1, whitespace-only text
        // counts as absent.
        if (g1!=null && !g1.trim().isEmpty()) {
            gear1Text.setText(g1);
            gear1.setVisibility(View.VISIBLE);
            gear1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BazzarLinkUtils.Companion.openBazzarLink(requireContext(), g1, callback);
                }
            });
        } else {
            gear1.setVisibility(View.GONE);
        }

        // Gear 2
        String g2 = item.getGear2();
        if (g2!=null && !g2.isEmpty()) {
            gear2Text.setText(g2);
            gear2.setVisibility(View.VISIBLE);
            gear2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BazzarLinkUtils.Companion.openBazzarLink(requireContext(), g2, callback);
                }
            });
        } else {
            gear2.setVisibility(View.GONE);
        }

        // Gear 3
        String g3 = item.getGear3();
        if (g3!=null && !g3.isEmpty()) {
            gear3Text.setText(g3);
            gear3.setVisibility(View.VISIBLE);
            gear3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BazzarLinkUtils.Companion.openBazzarLink(requireContext(), g3, callback);
                }
            });
        } else {
            gear3.setVisibility(View.GONE);
        }

        // Runs last; item is non-null here because of the early return above.
        updateSelectedGps();
    }

    protected void showUser(UserInfo userInfo) {
        // An id of 0 marks a user with no profile to open.
        if (userInfo.getId()==0) return;
        if (getActivity()==null) return;

        Bundle args = new Bundle();
        args.putLong("id", userInfo.getId());
        // The profile opens in a new MainActivity instance. The result comes back to the host
        // activity with MAIN_REQUEST_CODE, not to this dialog.
        getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_PROFILE, args, true), MainActivity.MAIN_REQUEST_CODE);
    }

    protected void followUser(UserInfo userInfo) {
        // Toggles the favourite value between 1 and 0: a value of 1 gives abs(0)=0, and 0 gives
        // abs(-1)=1. The UI is redrawn at once, before the request is sent, so the button switch
        // does not wait for the server.
        userInfo.setFavourite(Math.abs(userInfo.getFavourite()-1));
        updateOverlay();

        Bundle args = new Bundle();
        args.putString("lang", getCallback().getLanguage());
        args.putLong("id_user", getCallback().getLoggedUser().getId());
        args.putString("hash", getCallback().getLoggedUser().getHash());
        args.putLong("id_user_other", userInfo.getId());

        // No callback is set on this task, so the request's outcome does not change the flag that
        // was already toggled.
        new DownloadTask(getContext()).setData(args).execute(new BaseEndpoint[]{new DoFavouriteUserEndpoint()});
    }

    /**
     * Unfollowing goes through the same toggle and endpoint as following, since followUser flips
     * the flag either way.
     */
    protected void unfollowUser(UserInfo userInfo) {
        followUser(userInfo);
    }

    @OnClick(R.id.gps_tag)
    protected void goToGps() {
        // Ignores taps until the detail is loaded, the fragment is attached and the photo has a
        // tagged GPS spot.
        if (item==null)return;
        if (getActivity()==null)return;

        GpsItem gps = item.getTagGps();
        if (gps==null)return;

        if (getActivity()==null) return;

        Bundle args = new Bundle();
        args.putLong("id", gps.getId());
        // Passes the spot id, section id, detail bind type and lowercased country ISO code; the
        // spot's section and country must be non-null.
        args.putString("category", gps.getSection().getId());

        int bindType = GPSFragment.BIND_TYPE_DETAIL;
        args.putInt("bind_type", bindType);
        args.putString("country", gps.getCountry().getIso().toLowerCase());

        // Opens the GPS detail in a new MainActivity instance. Its result goes to the host
        // activity with MAIN_REQUEST_CODE.
        getActivity().startActivityForResult(MainActivity.createIntent(requireContext(), MainActivity.START_POINT_GPS, args, true), MainActivity.MAIN_REQUEST_CODE);
    }

    private void updateSelectedGps() {
        // Hides the GPS card when the photo has no tagged spot; otherwise fills in its name, city
        // and section icon.
        GpsItem gpsItem = item.getTagGps();

        if (gpsItem==null) {
            selectedLayout.setVisibility(View.GONE);
            return;
        } else {
            selectedLayout.setVisibility(View.VISIBLE);
        }

        name.setText(gpsItem.getName());

        address.setText(gpsItem.getCity());

        sectionLine.setImageResource(gpsItem.getSection().colorImageResource());

        // Thumb
        if (gpsItem.getImages()==null || gpsItem.getImages().isEmpty()) {
            image.setImageResource(R.drawable.gps_placeholder);
        } else if (gpsItem.getTypes().get(0) == 1) {
            GlideApp.with(requireContext())
                    .load(gpsItem.getImages().get(0))
                    .override(270, 270)
                    .placeholder(R.drawable.gps_placeholder)
                    .into(image);
        } else {
            String thumbUrl = "https://img.youtube.com/vi/"+gpsItem.getVideoIds().get(0)+"/hqdefault.jpg";

            GlideApp.with(requireContext())
                    .load(thumbUrl)
                    .override(270, 270)
                    .placeholder(R.drawable.gps_placeholder)
                    .into(image);
        }
    }

    @OnClick(R.id.close_button)
    protected void close() {
        dismiss();
    }

    /**
     * Opens the photo author's profile in a new MainActivity; it does nothing with no detail, no
     * user, or a user id of 0.
     */
    protected void gotoProfile() {
        if (item==null) return;
        if (item.getUser()==null || item.getUser().getId()==0) return;
        if (getActivity()==null) return;

        Bundle args = new Bundle();
        args.putLong("id", item.getUserId());
        getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_PROFILE, args, true), MainActivity.MAIN_REQUEST_CODE);
    }

    @OnClick(R.id.report_button)
    protected void report() {
        // Reporting is handed to the parent fragment, and only once the detail is loaded; without
        // such a parent the tap does nothing.
        if (photoInfoCallback!=null && item !=null) {
            photoInfoCallback.onReportFromInfo(item);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The report callback comes from the parent fragment and the main callback from the host
        // activity; each stays null if its host does not implement the interface.
        if (getParentFragment() instanceof PhotoInfoDialogCallback)
            photoInfoCallback = (PhotoInfoDialogCallback) getParentFragment();

        if (context instanceof MainActivityCallback)
            callback = (MainActivityCallback) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs an information event on each resume, tagged with the gallery section and the
        // logged-in user's id; this needs the activity callback and a logged-in user to be
        // present.
        Bundle data = new Bundle();

        data.putString("section", "gallery");
        data.putLong("user_id", getCallback().getLoggedUser().getId());
        AnalyticsUtils.logEvent(getContext(), "information", data);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the activity reference here is why getCallback returns null after detach.
        callback = null;
    }

    @Override
    public MainActivityCallback getCallback() {
        return callback;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "gallery_information";
    }

    /**
     * Stores the photo id under the id argument so it survives recreation and is read back in
     * onCreate; the Long is unboxed, so it must not be null.
     */
    public static PhotoInfoDialog newInstance(Long id) {
        PhotoInfoDialog dialog = new PhotoInfoDialog();

        Bundle args = new Bundle();
        args.putLong(ARG_PARAM_ID, id);
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Implemented by the parent fragment to receive a report request for the shown photo; it is
     * picked up in onAttach.
     */
    public interface PhotoInfoDialogCallback {
        void onReportFromInfo(GalleryItem item);
    }
}
