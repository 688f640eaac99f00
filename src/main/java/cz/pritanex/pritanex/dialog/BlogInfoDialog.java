/*
 * Shows a blog entry by id: the author's avatar with country, guide and ambassador badges, and the
 * entry's country, city, fish, fish size and weight, fishing and view count. onViewCreated finds
 * the overlay views, shows the progress bar, and downloads the entry with DownloadTask and
 * BlogDetailEndpoint unless it is already loaded. The success callback stores the entry and fills
 * the overlay. Taps close the dialog, open the author's profile in MainActivity, or pass the entry
 * to the parent's report callback. The class keeps its own callback field, separate from the base
 * class field, and getCallback returns that one.
 */
package cz.pritanex.pritanex.dialog;

import android.app.Dialog;
import android.content.Context;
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

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.OnClick;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.listener.MainActivityCallback;
import cz.pritanex.pritanex.model.BlogItem;
import cz.pritanex.pritanex.rest.BlogDetailEndpoint;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.RestCallback;
import cz.pritanex.pritanex.util.AnalyticsUtils;
import cz.pritanex.pritanex.util.GlideApp;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.Locale;

public class BlogInfoDialog extends BaseDialogFragment {

    /**
     * ButterKnife binds these in BaseDialogFragment.onViewCreated. initOverlay uses progressBar,
     * so the super call in onViewCreated has to come first.
     */
    @BindView(R.id.profile_avatar_frame)
    protected ConstraintLayout profileThumb;


    @BindView(R.id.progress_bar)
    protected ProgressBar progressBar;


    @BindView(R.id.blog_entry_user_thumb_flag)
    protected ImageView userAmbassadorFlag;
    @BindView(R.id.blog_entry_user_thumb)
    protected CircleImageView userAvatar;
    @BindView(R.id.blog_entry_user_thumb_country_flag)
    protected ImageView userCountryFlag;
    @BindView(R.id.blog_entry_user_thumb_guide_flag)
    protected ImageView userGuideFlag;


    /**
     * Found by findViewById in initOverlay. The LinearLayout rows below are the parts whose
     * visibility updateOverlay switches.
     */
    private TextView infoCountry;
    private TextView infoCity;
    private TextView infoFish;
    private TextView infoFishParams;
    private TextView infoFishing;
    private TextView infoViews;

    private LinearLayout CinfoCountry;
    private LinearLayout CinfoCity;
    private LinearLayout CinfoFish;
    private LinearLayout CinfoFishParams;
    private LinearLayout CinfoFishing;
    private ConstraintLayout infoOverlay;


    private Long id;
    /**
     * Null until a download succeeds. onViewCreated downloads only while it is null, so a view
     * rebuilt on the same instance reuses the loaded entry.
     */
    private BlogItem item;


    /**
     * Set only when the parent fragment implements the interface. Without it, report does nothing.
     */
    private BlogInfoDialogCallback blogInfoDialogCallback;
    protected MainActivityCallback callback;

    public static BlogInfoDialog newInstance(Long id) {

        BlogInfoDialog fragment = new BlogInfoDialog();
        Bundle args = new Bundle();
        // id must not be null, because putLong unboxes it.
        args.putLong("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // getLong returns 0 when the key is missing.
            id = getArguments().getLong("id");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // safety check
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_blog_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initOverlay(view);
        if (item != null) {
            updateOverlay();
        } else {

            downloadDetail();

        }
    }

    private void downloadDetail() {
        Bundle params = new Bundle();
        // Needs an attached MainActivityCallback with a user from getLoggedUser. Every request
        // parameter and the endpoint's lookup lists come from it.
        params.putString("lang", getCallback().getLanguage());
        params.putLong("id_user", getCallback().getLoggedUser().getId());
        params.putString("hash", getCallback().getLoggedUser().getHash());
        params.putLong("id", id);

        // The endpoint gets the callback's country, language, fish and fishing lists, presumably
        // to resolve the entry's references.
        new DownloadTask(getContext())
                .setParameters(params)
                .setCallback(new RestCallback<BlogItem>() {
                    @Override
                    public void onSuccess(BlogItem item) {

                        BlogInfoDialog.this.item = item;


                        // The response may arrive after the fragment has detached or before the
                        // views are found. The entry is stored anyway, so a later onViewCreated
                        // shows it.
                        if (getActivity() != null && infoOverlay != null) {
                            updateOverlay();
                        }
                    }

                    @Override
                    public void onError(String error_message) {
                        // On error only the spinner is hidden. The overlay stays hidden and
                        // nothing is retried.
                        progressBar.setVisibility(View.GONE);
                    }
                }).executeParallel(new BlogDetailEndpoint(getCallback().getCountries(), getCallback().getLanguages(), getCallback().getFishes(), getCallback().getFishings()));
    }

    private void initOverlay(View view) {
        infoOverlay = view.findViewById(R.id.blog_detail_info_overlay);
        infoCountry = view.findViewById(R.id.blog_info_overlay_country);
        infoCity = view.findViewById(R.id.blog_info_overlay_city);
        infoFish = view.findViewById(R.id.blog_info_overlay_fish);
        infoFishParams = view.findViewById(R.id.blog_info_overlay_fish_params);
        infoFishing = view.findViewById(R.id.blog_info_overlay_fishing);
        infoViews = view.findViewById(R.id.blog_info_overlay_views);
        CinfoCountry = view.findViewById(R.id.blog_info_overlay_country_c);
        CinfoCity = view.findViewById(R.id.blog_info_overlay_city_c);
        CinfoFish = view.findViewById(R.id.blog_info_overlay_fish_c);
        CinfoFishParams = view.findViewById(R.id.blog_info_overlay_fish_params_c);
        CinfoFishing = view.findViewById(R.id.blog_info_overlay_fishing_c);

        // The spinner stays visible and the overlay hidden until updateOverlay gets an entry.
        progressBar.setVisibility(View.VISIBLE);
        infoOverlay.setVisibility(View.GONE);
    }

    private void updateHeaderView() {
        if (item != null && item.getUserInfo() != null) {

            GlideApp.with(getContext())
                    .load(item.getUserInfo().getPhotoURL())
                    .placeholder(R.drawable.profile_avatar)
                    .into(userAvatar);

            if (getActivity() != null && item.getUserInfo().getCountry() != null) {
                // A country code such as "DE" loads flags/de.png from the app assets. Locale.ROOT
                // keeps the lowercasing independent of the device language.
                GlideApp.with(this)
                        .load(Uri.parse("file:///android_asset/flags/" + item.getUserInfo().getCountry().toLowerCase(Locale.ROOT) + ".png"))
                        .dontAnimate().into(userCountryFlag);
            }


            // A user who is a guide gets the guide badge and the first border color.
            if (item.getUserInfo().getTotalGuide() > 0) {
                userGuideFlag.setVisibility(View.VISIBLE);

                userAvatar.setBorderColor(Color.parseColor("#ffc608"));
            } else {
                userGuideFlag.setVisibility(View.GONE);
                userAvatar.setBorderColor(Color.WHITE);
            }

            // The ambassador badge and its border apply only to users who are not guides, so the
            // guide status wins when both are set.
            if (item.getUserInfo().getTotalGuide() <= 0 && item.getUserInfo().isAmbassador()) {
                userAmbassadorFlag.setVisibility(View.VISIBLE);

                userAvatar.setBorderColor(Color.parseColor("#007ed9"));
            } else {
                userAmbassadorFlag.setVisibility(View.GONE);
            }
        } else {
            // Without user info, the default avatar is shown, the country flag is cleared and both
            // badges are hidden.
            userAvatar.setImageResource(R.drawable.profile_avatar);
            userCountryFlag.setImageResource(0);

            userGuideFlag.setVisibility(View.GONE);
            userAmbassadorFlag.setVisibility(View.GONE);
        }
    }

    private void updateOverlay() {
        // Every field is reset first, so values from an earlier entry disappear. The fish size and
        // weight text is not cleared, but its row is hidden.
        infoCountry.setText("");
        infoCity.setText("");
        infoFish.setText("");
        infoFishing.setText("");
        CinfoCountry.setVisibility(View.GONE);
        CinfoCity.setVisibility(View.GONE);
        CinfoFish.setVisibility(View.GONE);
        CinfoFishing.setVisibility(View.GONE);
        CinfoFishParams.setVisibility(View.GONE);

        if (item != null && getContext() != null) {
            updateHeaderView();

            if (item.getCountry() != null) {
                infoCountry.setText(item.getCountry().getName());
                CinfoCountry.setVisibility(View.VISIBLE);
            }
            // A city made only of whitespace counts as missing.
            if (item.getCity() != null && !item.getCity().trim().isEmpty()) {
                infoCity.setText(item.getCity());
                CinfoCity.setVisibility(View.VISIBLE);
            }
            if (item.getFish() != null) {
                infoFish.setText(item.getFish().getName());
                CinfoFish.setVisibility(View.VISIBLE);
            }
            // The row shows if either value is positive. Both values go into the template, so size
            // 45 with weight 0 still shows the 0.
            if (item.getFishSize() > 0 || item.getFishWeight() > 0) {
                infoFishParams.setText(getString(R.string.info_fish_size_template, item.getFishSize(), item.getFishWeight()));
                CinfoFishParams.setVisibility(View.VISIBLE);
            }
            if (item.getFishing() != null) {
                infoFishing.setText(item.getFishing().getName());
                CinfoFishing.setVisibility(View.VISIBLE);
            }
            // The view count is always shown. Finishing an update hides the spinner and reveals
            // the overlay.
            infoViews.setText(String.valueOf(item.getViews()));
            progressBar.setVisibility(View.GONE);
            infoOverlay.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.profile_btn_cancel)
    protected void close() {
        dismiss();
    }

    @OnClick(R.id.profile_avatar_frame)
    protected void gotoProfile() {
        // A user id of 0 counts as no author, and the tap is ignored. The profile itself opens
        // with item.getUserId().
        if (item == null || item.getUserInfo() == null || item.getUserInfo().getId() == 0) {
            return;
        }
        if (getActivity() == null) {
            return;
        }

        Bundle params = new Bundle();
        params.putLong("id", item.getUserId());

        // Started from the activity, so the result with MAIN_REQUEST_CODE goes to the activity, not
        // to this dialog.
        getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_PROFILE, params, true), MainActivity.MAIN_REQUEST_CODE);
    }

    @OnClick(R.id.btn_report)
    protected void report() {
        // If there is no parent callback or no loaded entry, the tap does nothing.
        if (blogInfoDialogCallback != null && item != null) {
            blogInfoDialogCallback.onReportFromInfo(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Bundle bundle = new Bundle();
        bundle.putString("section", "blog");
        // Requires a user from getLoggedUser at every resume, not only when downloading.
        bundle.putLong("user_id", getCallback().getLoggedUser().getId());
        AnalyticsUtils.logEvent(getContext(), "information", bundle);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The report callback comes from the parent fragment, while callback comes from the host
        // activity.
        if (getParentFragment() instanceof BlogInfoDialogCallback) {
            blogInfoDialogCallback = (BlogInfoDialogCallback) getParentFragment();
        }

        if (context instanceof MainActivityCallback) {
            callback = (MainActivityCallback) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears this class's own field. The base class clears its field separately in
        // super.onDetach.
        callback = null;
    }

    @Override
    public MainActivityCallback getCallback() {
        return callback;
    }

    public interface BlogInfoDialogCallback {
        void onReportFromInfo(BlogItem item);
    }
}
