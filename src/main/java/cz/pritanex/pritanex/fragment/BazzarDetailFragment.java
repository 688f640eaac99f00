/*
 * Shows one bazaar listing: a swipeable gallery, a header with name, price, address, category and
 * seller, a footer with saved and follow state, and the listing text in a WebView. On first
 * creation or restore, onCreate builds a placeholder BazzarItem that holds only an id.
 * downloadDetail fetches the full item, and its success callback replaces bazzarItem, redraws
 * header and footer, hands the item to the gallery adapter and rebuilds the text view. Save,
 * follow and report send requests built from the logged-in user's id and hash; save and follow
 * flip the local flag and redraw first. Share, report and more-actions menus are child dialogs
 * that call back into the listener methods implemented here.
 */
package cz.pritanex.pritanex.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.tabs.TabLayout;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.adapter.AdvancedGalleryPagerAdapter;
import cz.pritanex.pritanex.dialog.AdvancedGalleryPagerDialog;
import cz.pritanex.pritanex.dialog.BazzarDetailMenuDialogFragment;
import cz.pritanex.pritanex.dialog.ReportMenuDialogFragment;
import cz.pritanex.pritanex.dialog.ShareMenuDialogFragment;
import cz.pritanex.pritanex.listener.AdvancedGalleryPagerPositionCallback;
import cz.pritanex.pritanex.listener.BazzarManager;
import cz.pritanex.pritanex.listener.DialogCloseListener;
import cz.pritanex.pritanex.listener.VideoPlayListener;
import cz.pritanex.pritanex.model.BazzarCategory;
import cz.pritanex.pritanex.model.BazzarItem;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.rest.BazzarDetailEndpoint;
import cz.pritanex.pritanex.rest.DoFavouriteBazzarEndpoint;
import cz.pritanex.pritanex.rest.DoFavouriteUserEndpoint;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.ReportEndpoint;
import cz.pritanex.pritanex.rest.RestCallback;
import cz.pritanex.pritanex.util.AnalyticsUtils;
import cz.pritanex.pritanex.util.BlogHtml;
import cz.pritanex.pritanex.util.GlideApp;
import cz.pritanex.pritanex.util.ShareHelper;
import cz.pritanex.pritanex.util.WebExternUrlHelper;
import cz.pritanex.pritanex.view.NoTouchableWebView;

import java.util.List;
import java.util.Locale;

/**
 * Implements the gallery, video, refresh, dialog-close and menu listener interfaces so that the
 * child dialogs and gallery pages it opens can call back into it.
 */
public class BazzarDetailFragment extends BaseFragment implements AdvancedGalleryPagerPositionCallback,
        VideoPlayListener, SwipeRefreshLayout.OnRefreshListener, DialogCloseListener, ShareMenuDialogFragment.ShareMenuListener, ReportMenuDialogFragment.ReportMenuListener, BazzarDetailMenuDialogFragment.BazzarDetailMenuListener {
    private static final String ARG_MY_BAZZAR = "my_bazzar";
    private static final String ARG_BAZZAR_ITEM = "bazzar_item";
    /**
     * onCreate reads this key by the literal "id", so the two must stay equal.
     */
    private static final String ARG_BAZZAR_ID = "id";
    @BindView(R.id.blog_detail_footer_content)
    protected LinearLayout footerContent;
    @BindView(R.id.blog_detail_refresh_layout)
    protected SwipeRefreshLayout refreshLayout;
    @BindView(R.id.bazzar_detail_address)
    protected TextView address;
    @BindView(R.id.blog_detail_pager_container)
    protected FrameLayout pagerContainer;
    @BindView(R.id.blog_detail_pager)
    protected ViewPager galleryPager;
    @BindView(R.id.blog_detail_footer)
    protected LinearLayout footer;
    @BindView(R.id.blog_detail_name)
    protected TextView blogName;
    @BindView(R.id.blog_detail_profile_avatar)
    protected ImageView userAvatar;
    @BindView(R.id.blog_detail_user_country)
    protected ImageView userCountry;
    @BindView(R.id.blog_detail_fav_img)
    protected ImageView imgFav;
    @BindView(R.id.blog_detail_share_img)
    protected ImageView imgShare;
    @BindView(R.id.price)
    protected TextView price;
    @BindView(R.id.blog_detail_header)
    protected LinearLayout header;
    @BindView(R.id.following_btn)
    protected LinearLayout foollowingBtn;
    @BindView(R.id.follow_btn)
    protected LinearLayout foollowBtn;
    @BindView(R.id.profile_name)
    protected TextView profileName;
    @BindView(R.id.profile_city)
    protected TextView protfileCity;
    @BindView(R.id.blog_detail_page_indicator)
    protected TabLayout pageIndicator;
    @BindView(R.id.state)
    protected TextView state;
    @BindView(R.id.category_label)
    protected TextView categoryLabel;
    @BindView(R.id.category_icon)
    protected ImageView categoryIcon;
    @BindView(R.id.blog_detail_web_loading)
    protected FrameLayout webLoading;
    /**
     * Not bound by ButterKnife: changeLanguage creates and replaces it on each successful load, so
     * it is null until the first download succeeds.
     */
    protected WebView webView;
    private AdvancedGalleryPagerAdapter galleryAdapter;
    /**
     * True when the fragment was opened from arguments holding an id. It is kept across recreation
     * and decides whether onBackPressed removes the fragment tagged with this class name.
     */
    private boolean justDetail = false;
    /**
     * When true, downloadDetail adds id_user_show so the listing is requested as the logged-in
     * user's own.
     */
    private boolean myBazzar = false;
    /**
     * Set in onAttach only when the parent fragment implements BazzarManager; otherwise null and
     * never notified.
     */
    private BazzarManager bazzarManager;
    /**
     * Starts as a placeholder holding only an id and is replaced by each downloaded result.
     */
    private BazzarItem bazzarItem;
    /**
     * onSingleTapConfirmed fires only once no second tap follows, so a single tap opens the
     * full-screen gallery and a double tap, consumed by onDoubleTap, opens nothing.
     */
    private final GestureDetector tapGesture = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            onGalleryClick();
            // The return value is not used, because the touch listener ignores the detector's
            // result.
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }
    });
    private final ViewPager.OnPageChangeListener galleryPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (refreshLayout != null) {
                // Pull-to-refresh is off while the pager is dragging or settling, so a horizontal
                // swipe with a slight downward motion does not start a reload; it turns back on
                // when the pager is idle.
                refreshLayout.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
            }
        }
    };
    /**
     * Every pager touch goes to the tap detector, and returning false leaves the ViewPager free to
     * handle swipes itself.
     */
    private final View.OnTouchListener galleryPagerTouchListener = (v, event) -> {
        tapGesture.onTouchEvent(event);
        return false;
    };

    /**
     * Only the item's id and the own-listing flag go into the arguments; the item itself is
     * downloaded again in onCreate.
     */
    public static BazzarDetailFragment newInstance(BazzarItem bazzarItem, boolean myBazzar) {
        final BazzarDetailFragment fragment = new BazzarDetailFragment();
        final Bundle args = new Bundle();
        args.putLong(ARG_BAZZAR_ID, bazzarItem.getId());
        args.putBoolean(ARG_MY_BAZZAR, myBazzar);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No ARG_MY_BAZZAR is stored, so onCreate reads false for it.
     */
    public static BazzarDetailFragment newInstance(long bazzarId) {
        final BazzarDetailFragment fragment = new BazzarDetailFragment();
        final Bundle args = new Bundle();
        args.putLong(ARG_BAZZAR_ID, bazzarId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getBoolean returns false when the key is absent.
            myBazzar = getArguments().getBoolean(ARG_MY_BAZZAR);
        }
        // Saved state wins over arguments: after recreation only the saved id and justDetail come
        // back, and the rest of the item is downloaded again.
        if (savedInstanceState != null) {
            justDetail = savedInstanceState.getBoolean("just_detail");
            if (savedInstanceState.containsKey("bazzar_id")) {
                long blogId = savedInstanceState.getLong("bazzar_id");
                bazzarItem = new BazzarItem();
                bazzarItem.setId(blogId);
            }
        } else if (getArguments() != null && getArguments().containsKey("id")) {
            bazzarItem = new BazzarItem();
            bazzarItem.setId(getArguments().getLong("id"));
            // Both factory methods put this key, so a fragment built through them starts with
            // justDetail true.
            justDetail = true;
        }
        // Without an id there is nothing to download and no analytics event is logged.
        if (bazzarItem != null) {
            downloadDetail(true);
            if (getCallback() != null && getCallback().getFirebaseAnalytics() != null) {
                Bundle bundle = new Bundle();
                bundle.putLong("id", bazzarItem.getId());
                getCallback().getFirebaseAnalytics().logEvent("bazaar_detail", bundle);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (bazzarItem != null) {
            // Only the id is saved; the full item is fetched again after recreation.
            outState.putLong("bazzar_id", bazzarItem.getId());
        }
        outState.putBoolean("just_detail", justDetail);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bazzar_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Header and footer are drawn from the current item, which may still be the id-only
        // placeholder until the download returns and redraws them.
        downloadDetail(true);
        updateHeaderView();
        updateFooterView();
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
        refreshLayout.setOnRefreshListener(this);
        // The adapter starts with the current item; each successful download passes it the full
        // item through setGalleryProvider.
        galleryAdapter = new AdvancedGalleryPagerAdapter(bazzarItem, getChildFragmentManager());
        galleryPager.setAdapter(galleryAdapter);
        // With autoRefresh true, the indicator tabs follow later changes in the adapter's page
        // count.
        pageIndicator.setupWithViewPager(galleryPager, true);
        galleryPager.setOnTouchListener(galleryPagerTouchListener);
        galleryPager.addOnPageChangeListener(galleryPageChangeListener);
        // Releases any postponed enter transition once the views are bound.
        startPostponedEnterTransition();
    }

    @Override
    public boolean onBackPressed() {
        if (galleryAdapter != null && galleryPager != null) {
            // When the gallery adapter handles back itself, this returns false at once and skips
            // the removal below and the base handling.
            if (galleryAdapter.backPressed(galleryPager)) {
                return false;
            }
        }
        // When the fragment was not opened from an id, it removes the fragment tagged with this
        // class's simple name; commitAllowingStateLoss avoids an exception if state was already
        // saved.
        if (!justDetail) {
            Fragment detailBlog = getFragmentManager().findFragmentByTag(BazzarDetailFragment.class.getSimpleName());
            if (detailBlog != null && getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(detailBlog).commitAllowingStateLoss();
            }
        }
        return super.onBackPressed();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads with text, so the description WebView is rebuilt as well.
        downloadDetail(true);
    }

    @Override
    public void onPlay() {
        // Sets the static play flag on GalleryPagerVideoFragment before the full-screen gallery
        // opens.
        GalleryPagerVideoFragment.play = true;
        onGalleryClick();
    }

    @Override
    public void onGalleryPagerPositionChange(int pagerPosition) {
        if (galleryPager != null) {
            // Keeps the inline pager on the page chosen in the full-screen gallery; false jumps
            // there without a smooth scroll.
            galleryPager.setCurrentItem(pagerPosition, false);
        }
    }

    protected void onGalleryClick() {
        // The dialog opens on the page the inline pager currently shows.
        AdvancedGalleryPagerDialog dialog = AdvancedGalleryPagerDialog.newInstance(bazzarItem, galleryPager.getCurrentItem());
        dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
    }

    @OnClick({R.id.blog_detail_profile_avatar, R.id.blog_detail_profile_name})
    protected void onAvatarClick() {
        // A user id of 0 is treated as no user, so nothing opens.
        if (bazzarItem.getUserInfo() != null && bazzarItem.getUserInfo().getId() != 0) {
            Bundle bundle = new Bundle();
            bundle.putLong("id", bazzarItem.getUserInfo().getId());
            // The profile opens in a new MainActivity started for a result by the host activity,
            // not inside this fragment's container.
            getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_PROFILE, bundle, true), MainActivity.MAIN_REQUEST_CODE);
        }
    }

    private void changeLanguage(int languageIndex, boolean changeButton) {
        // Replace the description web view with a fresh one
        NoTouchableWebView webView = new NoTouchableWebView(getContext());
        webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // Removes the previous WebView, if any, and inserts the new one at child index 1, the
        // second position in footerContent.
        footerContent.removeView(this.webView);
        this.webView = webView;
        footerContent.addView(this.webView, 1);
        this.webView.getSettings().setAllowFileAccess(true);
        this.webView.getSettings().setAllowFileAccessFromFileURLs(false);
        this.webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // BlogHtml.create wraps the listing text as a page; the asset base URL lets relative
        // references in it resolve to app assets.
        this.webView.loadDataWithBaseURL("file:///android_asset/", BlogHtml.create(bazzarItem.getText(), false), "text/html; charset=utf-8", "UTF-8", null);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The request-based overload forwards to the string overload so that both WebView
                // API paths handle links the same way.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each clicked link goes through WebExternUrlHelper and opens in an external app
                // with ACTION_VIEW; returning true keeps the WebView itself from navigating.
                final String externUrl = WebExternUrlHelper.INSTANCE.checkExternUrl(url);
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(externUrl));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // No app can open the link
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the loading overlay once the HTML has rendered.
                webLoading.setVisibility(View.GONE);
            }

        });
        // A default WebChromeClient is attached.
        webView.setWebChromeClient(new WebChromeClient());
    }

    protected void showHideReport() {
        ReportMenuDialogFragment.newInstance()
                .show(getChildFragmentManager(), ReportMenuDialogFragment.class.getSimpleName());
    }

    /**
     * Each call in this class passes true, so every successful download also refreshes the gallery
     * and rebuilds the text view.
     */
    private void downloadDetail(final boolean withText) {
        Bundle bundle = new Bundle();
        bundle.putString("lang", getCallback().getLanguage());
        bundle.putLong("id_user", getCallback().getLoggedUser().getId());
        bundle.putString("hash", getCallback().getLoggedUser().getHash());
        bundle.putLong("id", bazzarItem.getId());
        if (myBazzar) {
            // Only for the user's own listing: their id is sent again as the user to show.
            bundle.putLong("id_user_show", getCallback().getLoggedUser().getId());
        }
        new DownloadTask(getContext())
                .setParameters(bundle)
                .setCallback(new RestCallback<BazzarItem>() {
                    @Override
                    public void onSuccess(BazzarItem result) {
                        bazzarItem = result;
                        // Views are touched only while the fragment is still attached to an
                        // activity; the spinner and the parent manager are updated either way.
                        if (getActivity() != null) {
                            updateHeaderView();
                            updateFooterView();
                            if (withText) {
                                if (galleryAdapter != null) {
                                    galleryAdapter.setGalleryProvider(bazzarItem);
                                }
                                changeLanguage(0, true);
                            }
                        }
                        refreshLayout.setRefreshing(false);
                        if (bazzarManager != null) {
                            // The parent receives the fresh item at the position it currently
                            // reports.
                            bazzarManager.update(result, bazzarManager.getPosition());
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // On failure only the spinner stops; the view keeps the last item shown.
                        refreshLayout.setRefreshing(false);
                    }
                }).execute(new BazzarDetailEndpoint(getCallback().getCountries(), getCallback().getBazzarCategories()));
    }

    private void updateHeaderView() {
        // Returns early before the first download or after the fragment has detached.
        if (bazzarItem == null || getContext() == null) {
            return;
        }
        blogName.setText(bazzarItem.getName());
        blogName.setSingleLine(true);
        // Price and currency are joined by one space: 250 and "EUR" give "250 EUR".
        price.setText(bazzarItem.getPrice() + " "  + bazzarItem.getCurrency());

        // Builds "city, country": "Prague" and a country named "Czechia" give "Prague, Czechia"; a
        // country alone gives "Czechia"; neither gives an empty line.
        StringBuilder stringBuilder = new StringBuilder();
        if (bazzarItem.getCity() != null) {
            stringBuilder.append(bazzarItem.getCity());
        }
        if (bazzarItem.getCountry() != null) {
            if (stringBuilder.length() != 0) {
                stringBuilder.append(", ");
            }
            stringBuilder.append(bazzarItem.getCountry().getName());
        }
        address.setText(stringBuilder.toString());
        state.setText(bazzarItem.itemStateText(getContext()));
        // With both category objects present, the label is "- " plus the subcategory name;
        // otherwise the parent category is looked up by id in the cached list, and its name is
        // shown without the dash.
        if (bazzarItem.getParentCategory() != null && bazzarItem.getCategory() != null) {
            categoryLabel.setText("- " + bazzarItem.getCategory().getName());
            // The icon is found by name from the parent category id, so id 7 looks up the drawable
            // "ic_bazzar_7_dark"; getIdentifier returns 0 when no drawable has that name.
            categoryIcon.setImageResource(getResources().getIdentifier("ic_bazzar_" + bazzarItem.getParentCategory().getId() + "_dark", "drawable", getActivity().getPackageName()));
        } else if (bazzarItem.getParentCategoryId() != null) {
            BazzarCategory bazzarCategory = getCategoryById(bazzarItem.getParentCategoryId());
            if (bazzarCategory != null) {
                categoryLabel.setText(bazzarCategory.getName());
                categoryIcon.setImageResource(getResources().getIdentifier("ic_bazzar_" + bazzarCategory.getId() + "_dark", "drawable", getActivity().getPackageName()));
            }
        }
        if (bazzarItem.getUserInfo() != null) {
            GlideApp.with(this).load(bazzarItem.getUserInfo().getPhotoURL()).placeholder(R.drawable.profile_avatar).into(userAvatar);

            // The flag comes from assets under the lowercased country code: "CZ" loads
            // flags/cz.png. Locale.ROOT keeps the lowercasing independent of the device language.
            if (bazzarItem.getUserInfo().getCountry() != null)
                GlideApp.with(this).load(Uri.parse("file:///android_asset/flags/" + bazzarItem.getUserInfo().getCountry().toLowerCase(Locale.ROOT) + ".png")).dontAnimate().into(userCountry);

            profileName.setText(bazzarItem.getUserInfo().getDisplayName());
            UserInfo ui = bazzarItem.getUserInfo();
            // An empty city, or the literal text "null", counts as missing, and then only the
            // country name is shown.
            if (ui.getCity() != null && !ui.getCity().isEmpty() && !ui.getCity().equals("null")) {
                protfileCity.setText(getString(R.string.place_placeholder, ui.getCity(), ui.getCountryName()));
            } else {
                protfileCity.setText(ui.getCountryName());
            }
        } else {
            // Without seller info the default avatar is shown, and resource 0 clears the flag
            // image.
            userAvatar.setImageResource(R.drawable.profile_avatar);
            userCountry.setImageResource(0);
        }
    }

    private void updateFooterView() {
        // A favourite value of 1 shows the saved icon; any other value shows the unsaved one.
        imgFav.setImageResource(bazzarItem.getFavourite() == 1 ? R.drawable.ic_save_hoover_blue : R.drawable.ic_save_shadow);
        // Exactly one of the follow and following buttons is visible, chosen by the seller's
        // favourite state.
        if (bazzarItem.getUserInfo() != null && bazzarItem.getUserInfo().isFavourite()) {
            foollowBtn.setVisibility(View.GONE);
            foollowingBtn.setVisibility(View.VISIBLE);
        } else {
            foollowBtn.setVisibility(View.VISIBLE);
            foollowingBtn.setVisibility(View.GONE);
        }
    }


    @Override
    public void onShareInApp() {
        // This shares the first gallery item, and does nothing when there is none.
        if (bazzarItem.getGalleryItems() == null || bazzarItem.getGalleryItems().isEmpty()) {
            return;
        }
        // The first gallery item is shared with true, meaning inside the app.
        ShareHelper.INSTANCE.shareBazzar(bazzarItem.getGalleryItems().get(0), requireContext(), true);
    }

    @Override
    public void onShareOutApp() {
        if (bazzarItem.getGalleryItems() == null || bazzarItem.getGalleryItems().isEmpty()) {
            return;
        }
        // Same as onShareInApp, but false shares outside the app.
        ShareHelper.INSTANCE.shareBazzar(bazzarItem.getGalleryItems().get(0), requireContext(), false);
    }

    /**
     * Opens the more-actions menu; the choices come back through the BazzarDetailMenuListener
     * methods implemented here.
     */
    public void moreClicked() {
        BazzarDetailMenuDialogFragment.newInstance()
                .show(getChildFragmentManager(), BazzarDetailMenuDialogFragment.class.getSimpleName());
    }

    @Override
    public void onReportFromMenu() {
        // Opens the report-type menu; onReport passes the chosen type on to report.
        showHideReport();
    }

    @Override
    public void onReport(int type) {
        report(type);
    }

    @OnClick(R.id.blog_detail_share)
    protected void shareClick() {
        // Briefly grows the icon to 150% around its centre over 200 ms; without fillAfter it snaps
        // back to normal size.
        Animation animation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        imgShare.startAnimation(animation);
        // The menu and the analytics event are skipped until an item exists.
        if (bazzarItem != null) {
            ShareMenuDialogFragment.newInstance()
                    .show(getChildFragmentManager(), ShareMenuDialogFragment.class.getSimpleName());
            if (getCallback() != null && getCallback().getFirebaseAnalytics() != null) {
                getCallback().getFirebaseAnalytics().logEvent("share_bazzar", null);
            }
        }
    }

    @OnClick(R.id.blog_detail_save)
    protected void favClick() {
        // Toggles between 1 and 0; any value other than 1 becomes 1.
        if (bazzarItem.getFavourite() == 1) {
            bazzarItem.setFavourite(0);
        } else {
            bazzarItem.setFavourite(1);
        }
        // The icon is redrawn from the local flag before the request is sent. The request has no
        // callback, so the screen never reflects the server's answer.
        updateFooterView();
        Animation animation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        imgFav.startAnimation(animation);
        sendFav(bazzarItem.getId());
    }

    @OnClick(R.id.blog_detail_chat)
    protected void chatUser() {
        if (bazzarItem != null && getContext() != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("bind_type", ChatFragment.BIND_TYPE_DETAIL);
            // detail_id holds the seller's user id, so the chat opens with the seller.
            bundle.putLong("detail_id", bazzarItem.getUserId());
            getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_CHAT, bundle, true), MainActivity.MAIN_REQUEST_CODE);
        }
    }


    protected void gotoProfile() {
        // The check uses the user info id, but the bundle below sends getUserId.
        if (bazzarItem.getUserInfo() == null || bazzarItem.getUserInfo().getId() == 0) {
            return;
        } else {
            Bundle bundle = new Bundle();
            bundle.putLong("id", bazzarItem.getUserId());
            getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_PROFILE, bundle, true), MainActivity.MAIN_REQUEST_CODE);
        }
    }

    @OnClick({R.id.follow_btn, R.id.following_btn})
    public void favProfileClick() {
        if (bazzarItem.getUserInfo() == null) {
            return;
        }
        // abs(f - 1) flips the flag: 1 gives |0| = 0, and 0 gives |-1| = 1.
        bazzarItem.getUserInfo().setFavourite(Math.abs(bazzarItem.getUserInfo().getFavourite() - 1));
        updateFooterView();
        Bundle bundle = new Bundle();
        bundle.putString("lang", getCallback().getLanguage());
        bundle.putLong("id_user", getCallback().getLoggedUser().getId());
        bundle.putString("hash", getCallback().getLoggedUser().getHash());
        bundle.putLong("id_user_other", bazzarItem.getUserId());
        // Sent with no callback; the follow state is changed locally only.
        new DownloadTask(getContext())
                .setData(bundle).execute(new DoFavouriteUserEndpoint());
        Bundle bundle1 = new Bundle();
        bundle1.putString("place", "bazaar_detail");
        bundle1.putLong("user_id", getCallback().getLoggedUser().getId());
        bundle1.putLong("visited_user_id", bazzarItem.getUserId());
        // The follow is logged with place "bazaar_detail", the logged-in user and the seller as
        // the visited user.
        AnalyticsUtils.logEvent(getContext(), "user_follow", bundle1);
    }

    /**
     * postId is sent both as id_post in the request and as bazaar_id in the analytics event.
     */
    public void sendFav(Long postId) {
        Bundle bundle = new Bundle();
        bundle.putString("lang", getCallback().getLanguage());
        bundle.putLong("id_post", postId);
        bundle.putLong("id_user", getCallback().getLoggedUser().getId());
        bundle.putString("hash", getCallback().getLoggedUser().getHash());
        new DownloadTask(getContext())
                .setData(bundle).execute(new DoFavouriteBazzarEndpoint());
        // The analytics event needs the seller id, so it is logged only while an item exists.
        if (bazzarItem != null) {
            Bundle bundle1 = new Bundle();
            bundle1.putString("section", "bazaar");
            bundle1.putLong("user_id", getCallback().getLoggedUser().getId());
            bundle1.putLong("visited_user_id", bazzarItem.getUserId());
            bundle1.putLong("bazaar_id", postId);
            AnalyticsUtils.logEvent(getContext(), "user_save", bundle1);
        }
    }

    private void report(int type) {
        // Nothing is sent until an item with an id exists.
        if (bazzarItem == null || bazzarItem.getId() == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("lang", getCallback().getLanguage());
        bundle.putLong("id_user", getCallback().getLoggedUser().getId());
        bundle.putString("hash", getCallback().getLoggedUser().getHash());
        bundle.putInt("type", type);
        bundle.putLong("id", bazzarItem.getId());
        // The request uses the section "bazzar", while the analytics events in this class use
        // "bazaar".
        bundle.putString("section", "bazzar");
        new DownloadTask(getContext())
                .setData(bundle).setCallback(new RestCallback() {
            @Override
            public void onSuccess(Object result) {
                // A toast confirms only a successful report; errors are dropped without any
                // message.
                Toast.makeText(getContext(), getString(R.string.report_was_send), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String error) {
            }
        }).execute(new ReportEndpoint());
    }

    private BazzarCategory getCategoryById(Long id) {
        // A linear search of the cached categories that compares Long ids with equals; it returns
        // the first match, or null when none matches.
        List<BazzarCategory> bazzarCategories = callback.getBazzarCategories();
        for (int i = 0; i < bazzarCategories.size(); i++) {
            if (bazzarCategories.get(i).getId().equals(id)) {
                return bazzarCategories.get(i);
            }
        }
        return null;
    }


    @Override
    protected String getAnalyticsScreenName() {
        // Reports this screen to analytics as "bazaar_detail".
        return "bazaar_detail";
    }

    /**
     * Any child dialog closing sets the host activity back to portrait; this relies on the
     * fragment's context being an Activity.
     */
    @Override
    public void onDismissDialog(DialogFragment dialog) {
        ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // When the parent is not a BazzarManager, bazzarManager stays null and downloadDetail
        // skips notifying it.
        if (getParentFragment() instanceof BazzarManager) {
            bazzarManager = (BazzarManager) getParentFragment();
        }
    }

}
