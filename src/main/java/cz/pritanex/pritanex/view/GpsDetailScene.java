/*
 * Shows the details of one GPS point, fills them in from a GpsItem, and passes user actions back
 * through GpsDetailSceneCallback. The constructors run init once to find the child views and
 * attach the click handlers that don't depend on an item. bind must be called before those
 * handlers can fire, because navigate, translate and the analytics bundles read item and callback
 * directly. bind fills the texts, visibility, gallery and language flags, then one second later
 * loads the first description into a WebView through changeLanguage. changeLanguage and translate
 * share languagePosition, flags, webView and translated: one swaps in a WebView per chosen
 * language, the other replaces it with machine-translated text and restores the original on a
 * second press.
 */
package cz.pritanex.pritanex.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.cloud.translate.Translate;
import com.google.cloud.translate.TranslateOptions;
import com.google.cloud.translate.Translation;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.adapter.AdvancedGalleryPagerAdapter;
import cz.pritanex.pritanex.fragment.GalleryPagerVideoFragment;
import cz.pritanex.pritanex.listener.AdvancedGalleryPagerPositionCallback;
import cz.pritanex.pritanex.listener.MainActivityCallback;
import cz.pritanex.pritanex.listener.VideoPlayListener;
import cz.pritanex.pritanex.model.Fish;
import cz.pritanex.pritanex.model.Fishing;
import cz.pritanex.pritanex.model.GpsItem;
import cz.pritanex.pritanex.model.GpsSection;
import cz.pritanex.pritanex.model.Language;
import cz.pritanex.pritanex.util.AnalyticsUtils;
import cz.pritanex.pritanex.util.GlideApp;
import cz.pritanex.pritanex.util.GpsHtml;
import cz.pritanex.pritanex.util.WebExternUrlHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apmem.tools.layouts.FlowLayout;

/**
 * Implements AdvancedGalleryPagerPositionCallback so it can pass itself to
 * onGpsDetailGalleryClick, which lets the gallery's owner move this pager back through
 * onGalleryPagerPositionChange; VideoPlayListener lets a play request open the gallery.
 */
public class GpsDetailScene extends NestedScrollView implements AdvancedGalleryPagerPositionCallback, VideoPlayListener {

    /**
     * Null until bind runs; set again on every bind.
     */
    private GpsDetailSceneCallback callback;

    /**
     * The item currently shown; the listeners set in bind capture their own item parameter, while
     * share, fav, photos and translate read this field.
     */
    private GpsItem item;

    private View topLine;
    private TextView name;
    private TextView userName;
    private ImageView avatar;
    private ImageView flag;
    private LinearLayout topHeader;
    private LinearLayout dateContainer;
    private TextView date;
    private LinearLayout fishingsContainer;
    private TextView fishings;
    private LinearLayout fishesContainer;
    private TextView fishes;
    private LinearLayout addressContainer;
    private TextView address;
    private TextView email;
    private TextView phone;

    private AdvancedGalleryPagerAdapter galleryAdapter;
    private ViewPager galleryPager;
    private TabLayout pageIndicator;
    private LinearLayout languagesContainer;
    private LinearLayout userLangsContainer;
    private ImageView sectionCircle;
    private FrameLayout webContainer;
    private WebView webView;
    private ProgressBar webLoading;
    private ImageButton share;
    private ImageButton fav;

    private LinearLayout price;
    private TextView priceT;

    private FlowLayout guideFeatures;
    private TextView featureAccommodation;
    private TextView featureEquipment;
    private TextView featureBoat;
    private TextView featureMotorBoat;
    private TextView featureLicense;
    private TextView featureEating;

    protected Button translate;
    protected ProgressBar translateLoading;

    /**
     * True while webView shows machine-translated text; changeLanguage resets it and translate
     * flips it back on a second press.
     */
    boolean translated = false;

    private LinearLayout navigate;

    private Button www;
    private LinearLayout phoneBtn;

    private LinearLayout photos;

    /**
     * One flag view per item language, in the order of item.getLanguages(), so index i here
     * matches text index i in changeLanguage; bind recreates it on each call.
     */
    private List<ImageView> flags;

    /**
     * Field initializers run after the super constructor, so getContext() is already valid here;
     * onSingleTapConfirmed fires only for taps that are not part of a double tap, and those open
     * the gallery.
     */
    private final GestureDetector tapGesture = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            onGalleryClick();
            return false;
        }
    });

    /**
     * Only this constructor calls init; the other two delegate here, so the layout is inflated
     * exactly once per instance.
     */
    public GpsDetailScene(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public GpsDetailScene(Context context) {
        this(context, null);
    }

    public GpsDetailScene(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        // View.inflate with this as root attaches the layout's children directly to this scroll
        // view, so the findViewById calls below search that inflated tree.
        inflate(getContext(), R.layout.scene_gps_detail_layout, this);
        topLine = findViewById(R.id.gps_detail_top_line);
        topHeader = findViewById(R.id.gps_detail_top_header);
        name = findViewById(R.id.gps_detail_name);
        userName = findViewById(R.id.gps_detail_user);
        dateContainer = findViewById(R.id.gps_detail_date_container);
        date = findViewById(R.id.gps_detail_date);
        fishingsContainer = findViewById(R.id.gps_detail_fishings_container);
        fishings = findViewById(R.id.gps_detail_fishings);
        fishesContainer = findViewById(R.id.gps_detail_fishes_container);
        fishes = findViewById(R.id.gps_detail_fishes);
        addressContainer = findViewById(R.id.gps_detail_location_container);
        address = findViewById(R.id.gps_detail_location);
        email = findViewById(R.id.gps_detail_email);
        phone = findViewById(R.id.gps_detail_phone);
        avatar = findViewById(R.id.gps_detail_avatar);
        flag = findViewById(R.id.gps_detail_flag);
        www = findViewById(R.id.gps_www);
        phoneBtn = findViewById(R.id.gps_phone_btn);
        userLangsContainer = findViewById(R.id.gps_detail_user_langs);
        languagesContainer = findViewById(R.id.gps_detail_langs);
        galleryPager = findViewById(R.id.gps_detail_gallery);
        pageIndicator =  findViewById(R.id.gps_detail_gallery_indicator);
        sectionCircle = findViewById(R.id.gps_detail_section_circle);
        webContainer = findViewById(R.id.gps_detail_text_webview_container);
        webLoading = findViewById(R.id.gps_text_webview_loading);
        share = findViewById(R.id.gps_detail_share_btn);
        fav = findViewById(R.id.gps_detail_fav_btn);
        fishingsContainer.setOnClickListener(view -> {
            // Tapping toggles between a five-line clamp and unlimited lines; any max other than
            // exactly 5 counts as expanded, so that tap sets the clamp to five.
            if(fishings.getMaxLines() == 5) {
                fishings.setMaxLines(Integer.MAX_VALUE);
            } else {
                fishings.setMaxLines(5);
            }
        });
        fishesContainer.setOnClickListener(view -> {
            if(fishes.getMaxLines() == 5) {
                fishes.setMaxLines(Integer.MAX_VALUE);
            } else {
                fishes.setMaxLines(5);
            }
        });
        share.setOnClickListener(view -> share());
        fav.setOnClickListener(view -> fav());

        price = findViewById(R.id.gps_detail_price);
        priceT = findViewById(R.id.gps_detail_price_t);

        guideFeatures = findViewById(R.id.gps_detail_guide_features);
        featureAccommodation = findViewById(R.id.gps_detail_guide_feature_accommodation);
        featureEquipment = findViewById(R.id.gps_detail_guide_feature_equipment);
        featureBoat = findViewById(R.id.gps_detail_guide_feature_boat);
        featureMotorBoat = findViewById(R.id.gps_detail_guide_feature_motorBoat);
        featureLicense = findViewById(R.id.gps_detail_guide_feature_license);
        featureEating = findViewById(R.id.gps_detail_guide_feature_eating);

        translate = findViewById(R.id.gps_translate);
        translateLoading = findViewById(R.id.gps_translate_loading);
        translate.setOnClickListener(view -> this.translate());

        navigate = findViewById(R.id.gps_navigate);

        navigate.setOnClickListener(view -> {
            // Builds a turn-by-turn URI from the position, for example latitude 50.08 and
            // longitude 14.42 give google.navigation:q=50.08,14.42; limiting the intent to the
            // Maps package makes startActivity throw when Maps is absent.
            Uri gmmIntentUri = Uri.parse("google.navigation:q="+item.getPosition().latitude+","+item.getPosition().longitude);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            if(callback.getActivity() != null) {
                try {
                    callback.getActivity().startActivity(mapIntent);
                } catch (ActivityNotFoundException e) {
                    // No Maps app to navigate with
                }
            }
            // Logged whether or not navigation started; the country falls back to "world" when the
            // item has none.
            Bundle bundle = new Bundle();
            bundle.putString("country", item.getCountry() != null ? item.getCountry().getIso() : "world");
            bundle.putLong("gps_id", item.getId());
            bundle.putString("gps_category", item.getSection().getAnalyticsId());
            bundle.putLong("user_id", callback.getCallback().getLoggedUser().getId());
            AnalyticsUtils.logEvent(getContext(), "gps_navigate", bundle);
        });

        photos = findViewById(R.id.gps_photos_btn);

        photos.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callback != null && item != null) {
                    callback.userPhotos(item);
                }
            }
        });
    }

    /**
     * Clearing the adapter lets the pager release its pages; the next bind creates a fresh
     * adapter.
     */
    public void unBind() {
        if(this.galleryPager != null) {
            this.galleryPager.setAdapter(null);
        }
    }

    public void bind(GpsItem item, FragmentManager fragmentManager, GpsDetailSceneCallback callback) {
        this.item = item;
        this.callback = callback;

        // Color.parseColor throws IllegalArgumentException for a string it can't parse. The alpha
        // is 255 × 0.8 = 204 (0xCC), so a section colour 0xFF3366AA becomes 0xCC3366AA for the
        // date strip.
        int color = Color.parseColor(item.getSection().getColor());
        // Section colour at 80 % opacity
        final int alpha = (int) (255.0f * 0.8);
        int semiTransparent = (alpha << 24) | (color & 0x00ffffff);

        // The item stores fishing ids as one semicolon-separated string such as "3;7"; each known
        // Fishing is matched by comparing its id as text, so names appear in the order of the
        // global list, not of the id string.
        StringBuilder fishingsNamesBuilder = new StringBuilder();
        if(item.getFishingsIds() != null) {
            List<String> checkFish = Arrays.asList(item.getFishingsIds().split(";"));
            for(Fishing fish : callback.getCallback().getFishings()) {
                if(checkFish.contains(fish.getId().toString())) {
                    fishingsNamesBuilder.append(fish.getName());
                    fishingsNamesBuilder.append(", ");
                }
            }
        }
        // Drops the trailing ", " left by the last match; with no matches the builder stays empty
        // and the container is hidden below.
        if(fishingsNamesBuilder.length() > 0) {
            fishingsNamesBuilder.setLength(fishingsNamesBuilder.length() - 2);
        }
        String fishingNames = fishingsNamesBuilder.toString();

        StringBuilder fishesNamesBuilder = new StringBuilder();
        if(item.getFishesIds() != null) {
            List<String> checkFish = Arrays.asList(item.getFishesIds().split(";"));
            for(Fish fish : callback.getCallback().getFishes()) {
                if(checkFish.contains(fish.getId().toString())) {
                    fishesNamesBuilder.append(fish.getName());
                    fishesNamesBuilder.append(", ");
                }
            }
        }
        if(fishesNamesBuilder.length() > 0) {
            fishesNamesBuilder.setLength(fishesNamesBuilder.length() - 2);
        }
        String fishNames = fishesNamesBuilder.toString();

        if(item.getApiSectionId().equals("promo_shop_fish") ||
                item.getApiSectionId().equals("promo_shop_other") ||
                item.getApiSectionId().equals("promo_competition")) {
            photos.setVisibility(View.GONE);
        } else {
            photos.setVisibility(View.VISIBLE);
        }

        name.setText(item.getName());
        userName.setText(item.getUser().getDisplayName());
        dateContainer.setBackgroundColor(semiTransparent);
        if (fishingNames.trim().isEmpty()) {
            fishingsContainer.setVisibility(View.GONE);
        } else {
            fishingsContainer.setVisibility(View.VISIBLE);
            fishings.setText(fishingNames);
        }
        if (fishNames.trim().isEmpty()) {
            fishesContainer.setVisibility(View.GONE);
        } else {
            fishesContainer.setVisibility(View.VISIBLE);
            fishes.setText(fishNames);
        }

        if(item.getTaggedCount() > 0) {
            photos.setVisibility(View.VISIBLE);
        } else {
            photos.setVisibility(View.GONE);
        }

        // Dates show only for competitions whose start and end are both present and not the
        // all-zero placeholder; they are converted from yyyy-MM-dd to dd.MM.yyyy.
        if (item.getSection() == GpsSection.COMPETITIONS && item.getDateStart() != null && item.getDateEnd() != null && !item.getDateStart().equals("0000-00-00") && !item.getDateEnd().equals("0000-00-00")) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            String dateStart = item.getDateStart();
            String dateEnd = item.getDateEnd();

            dateContainer.setVisibility(View.VISIBLE);
            try {
                dateStart = outputFormat.format(format.parse(dateStart));
                dateEnd = outputFormat.format(format.parse(dateEnd));
            } catch (ParseException ex) {
                dateContainer.setVisibility(View.GONE);
            }

            date.setText(dateStart + " - " + dateEnd);
        } else {
            dateContainer.setVisibility(View.GONE);
        }
        String fullAddress = item.getAddress();
        // Guides fall back to the city only when the address is null; an empty address does not
        // fall back and is hidden by the next check.
        if (fullAddress == null && item.getSection() == GpsSection.GUIDE) {
            fullAddress = item.getCity();
        }
        if (fullAddress == null || fullAddress.trim().isEmpty()) {
            addressContainer.setVisibility(View.GONE);
        } else {
            address.setText(fullAddress);
            addressContainer.setVisibility(View.VISIBLE);
        }
        if (item.getEmail() == null || item.getEmail().isEmpty()) {
            email.setVisibility(View.GONE);
        } else {
            email.setText(item.getEmail());
            email.setVisibility(View.VISIBLE);
        }
        // The phone button is hidden for guides even when a number exists.
        if (item.getPhone() == null || item.getPhone().isEmpty() || item.getSection() == GpsSection.GUIDE) {
            phoneBtn.setVisibility(View.GONE);
        } else {
            phone.setText(item.getPhone());
            phoneBtn.setVisibility(View.VISIBLE);
        }

        if (item.getSection() == GpsSection.GUIDE) {
            price.setVisibility(View.VISIBLE);
            // Guides show the price value with a euro sign appended, so a price of 50 reads "50€".
            priceT.setText(item.getPrice()+"€");
        } else {
            price.setVisibility(View.GONE);
        }

        sectionCircle.setImageResource(item.getSection().colorImageResource());
        topLine.setBackgroundColor(color);
        // Avatar, country flag and the header click are set up only when the item has a user; the
        // flag is loaded from the bundled asset flags/<country>.png.
        if (item.getUser() != null) {
            GlideApp.with(getContext())
                    .load(item.getUser().getPhotoURL())
                    .placeholder(R.drawable.profile_avatar)
                    .into(avatar);
            if (item.getUser().getCountry() != null) {
                GlideApp.with(getContext())
                        .load(Uri.parse("file:///android_asset/flags/" + item.getUser().getCountry().toLowerCase(Locale.ROOT) + ".png"))
                        .dontAnimate()
                        .into(flag);
            }
            topHeader.setOnClickListener(view -> {
                if (callback != null) {
                    callback.onGpsDetailUserClick(item);
                }
            });
        }

        if (item.getUrl() == null || item.getUrl().isEmpty()) {
            www.setVisibility(View.GONE);
        } else {
            www.setVisibility(View.VISIBLE);
        }

        www.setOnClickListener(view -> {
            String url = item.getUrl();
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(url));
            try {
                getContext().startActivity(browserIntent);
            } catch (ActivityNotFoundException e) {
                // No app can open the link
            }
            Bundle bundle = new Bundle();
            bundle.putString("country", item.getCountry() != null ? item.getCountry().getIso() : "world");
            bundle.putLong("gps_id", item.getId());
            bundle.putString("gps_category", item.getSection().getAnalyticsId());
            bundle.putLong("user_id", callback.getCallback().getLoggedUser().getId());
            bundle.putString("link_type", "www");
            AnalyticsUtils.logEvent(getContext(), "gps_link", bundle);
        });
        email.setOnClickListener(view -> {
            // A mailto SENDTO intent wrapped in a chooser, so the user picks the mail app.
            Intent intent1 = new Intent(Intent.ACTION_SENDTO,
                    Uri.fromParts("mailto", item.getEmail(), null));
            getContext().startActivity(Intent.createChooser(intent1, "Send email..."));
            Bundle bundle = new Bundle();
            bundle.putString("country", item.getCountry() != null ? item.getCountry().getIso() : "world");
            bundle.putLong("gps_id", item.getId());
            bundle.putString("gps_category", item.getSection().getAnalyticsId());
            bundle.putLong("user_id", callback.getCallback().getLoggedUser().getId());
            bundle.putString("link_type", "email");
            AnalyticsUtils.logEvent(getContext(), "gps_link", bundle);
        });
        phoneBtn.setOnClickListener(view -> {
            Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
            phoneIntent.setData(Uri.parse("tel:" + item.getPhone()));
            try {
                getContext().startActivity(phoneIntent);
            } catch (ActivityNotFoundException e) {
                // No app can dial
            }
            Bundle bundle = new Bundle();
            bundle.putString("country", item.getCountry() != null ? item.getCountry().getIso() : "world");
            bundle.putLong("gps_id", item.getId());
            bundle.putString("gps_category", item.getSection().getAnalyticsId());
            bundle.putLong("user_id", callback.getCallback().getLoggedUser().getId());
            bundle.putString("link_type", "phone");
            AnalyticsUtils.logEvent(getContext(), "gps_link", bundle);
        });

        // Cleared before refilling so that binding another item doesn't stack flag icons from the
        // previous one.
        userLangsContainer.removeAllViews();
        if (item.getUser() != null) {
            if(item.getUser().getLanguages() != null) {
                addUserLanguagesIcons(item);
            }
        }
        galleryAdapter = new AdvancedGalleryPagerAdapter(item, fragmentManager, null);
        galleryPager.setAdapter(galleryAdapter);
        pageIndicator.setupWithViewPager(galleryPager, true);
        // The listener feeds every touch to tapGesture and returns false, so the pager still
        // receives the events and can swipe.
        galleryPager.setOnTouchListener(galleryPagerTouchListener);
        // Both the container and the flags list are reset together so that flag indices line up
        // with the new item's language and text indices.
        languagesContainer.removeAllViews();
        flags = new ArrayList<>();
        addLanguages(item);

        // Guides show one chip per boolean feature; accommodations show the feature row only for
        // the eating chip, when getEat() equals 1; every other section hides the row.
        if(item.getSection() == GpsSection.GUIDE) {
            guideFeatures.setVisibility(View.VISIBLE);
            featureAccommodation.setVisibility(item.getAccommodation() ? View.VISIBLE : View.GONE);
            featureEquipment.setVisibility(item.getFishingEquipment() ? View.VISIBLE : View.GONE);
            featureBoat.setVisibility(item.getBoat() ? View.VISIBLE : View.GONE);
            featureMotorBoat.setVisibility(item.getMotorBoat() ? View.VISIBLE : View.GONE);
            featureLicense.setVisibility(item.getLicense() ? View.VISIBLE : View.GONE);
        } else if(item.getSection() == GpsSection.ACCOMMODATION) {
            guideFeatures.setVisibility(item.getEat() == 1 ? View.VISIBLE : View.GONE);
            featureEating.setVisibility(item.getEat() == 1 ? View.VISIBLE : View.GONE);
        } else {
            guideFeatures.setVisibility(View.GONE);
        }

        this.fav.setImageResource(item.getStatusFav() == 1 ? R.drawable.ic_save_hoover_blue : R.drawable.ic_save_shadow);

        // The no-argument Handler posts to the calling thread's looper, so bind is expected on the
        // UI thread; after one second the text at index 0 is loaded unless languagePosition is
        // already 0.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            changeLanguage(item,0, false);
        }, 1000);

        // Two events per bind: a generic gps_detail event and one named after the section id, for
        // example gps_ followed by that id.
        Bundle bundle = new Bundle();
        bundle.putString("country", item.getCountry() != null ? item.getCountry().getIso() : "world");
        bundle.putLong("gps_id", item.getId());
        bundle.putString("gps_category", item.getSection().getAnalyticsId());
        bundle.putLong("user_id", callback.getCallback().getLoggedUser().getId());
        Log.d("LOG_GPS_DETAIL", item.getSection().getAnalyticsId());
        AnalyticsUtils.logEvent(getContext(), "gps_detail", bundle);

        Bundle bundle2 = new Bundle();
        bundle2.putString("country", item.getCountry() != null ? item.getCountry().getIso() : "world");
        bundle2.putString("place", "gps_detail");
        bundle2.putLong("gps_id", item.getId());
        bundle2.putLong("user_id", callback.getCallback().getLoggedUser().getId());
        AnalyticsUtils.logEvent(getContext(), "gps_" + item.getSection().getId(), bundle2);
    }

    private void addUserLanguagesIcons(GpsItem item) {
        // User language flags are 14 dp circles with a 5 dp right margin; unlike the item language
        // flags they have no click handler.
        int sizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getContext().getResources().getDisplayMetrics());
        int mPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getContext().getResources().getDisplayMetrics());
        for (Language language : item.getUser().getLanguages()) {
            CircleImageView img = new CircleImageView(getContext());
            LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(sizePx, sizePx);
            imgParams.setMargins(0, 0, mPx, 0);
            img.setLayoutParams(imgParams);
            GlideApp.with(getContext())
                    .load(Uri.parse("file:///android_asset/flags/" + language.getIso().toLowerCase(Locale.ROOT) + ".png"))
                    .dontAnimate()
                    .into(img);
            userLangsContainer.addView(img);
        }
    }

    private void addLanguages(GpsItem item) {
        // Item language flags are 23 dp with 5 dp on both sides, start dimmed at 0.5 alpha, and
        // are added to flags in index order so that changeLanguage can highlight by position.
        int sizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23, getContext().getResources().getDisplayMetrics());
        int mPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getContext().getResources().getDisplayMetrics());
        for (int i = 0; i < item.getLanguages().size(); i++) {
            // A final copy of i is needed for the lambda; each flag switches the description to
            // its own text index.
            final int pos = i;
            Language language = item.getLanguages().get(i);

            CircleImageView img = new CircleImageView(getContext());
            LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(sizePx, sizePx);
            imgParams.setMargins(mPx, 0, mPx, 0);
            img.setLayoutParams(imgParams);
            GlideApp.with(getContext())
                    .load(Uri.parse("file:///android_asset/flags/" + language.getIso().toLowerCase(Locale.ROOT) + ".png"))
                    .dontAnimate()
                    .into(img);
            img.setOnClickListener(view -> changeLanguage(item, pos, false));
            languagesContainer.addView(img);
            img.setAlpha(0.5f);
            flags.add(img);
        }
    }

    /**
     * -1 means no text has been loaded yet; translate treats it as index 0.
     */
    private int languagePosition = -1;
    /**
     * Skips the reload when the position is already shown, unless force is set, which translate
     * uses to bring back the original text at the same position. A position with no matching text
     * leaves everything, including languagePosition, unchanged.
     */
    private void changeLanguage(GpsItem item, int position, boolean force) {
        if(!force && position == languagePosition) {
            return;
        }
        if (item.getTexts() != null && item.getTexts().size() > position) {
            languagePosition = position;

            for(int i = 0; i < flags.size(); i++) {
                // Only the selected flag is fully opaque; the rest stay at half alpha.
                flags.get(i).setAlpha(i == position ? 1.0f : 0.5f);
            }

            // A new WebView is built for every switch instead of reloading the old one, and it
            // replaces whatever view the container held.
            WebView newWebView = new TouchableWebView(getContext());
            newWebView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            newWebView.setBackgroundColor(Color.TRANSPARENT);
            if (this.webView != null) {
                webContainer.removeViewAt(0);
            }
            webContainer.removeAllViews();
            this.webView = newWebView;
            webContainer.addView(this.webView, 0);
            // File access stays on because the base URL is the asset folder, so relative
            // references in the generated HTML resolve to bundled files; cross-origin access from
            // file URLs stays off.
            this.webView.getSettings().setAllowFileAccess(true);
            this.webView.getSettings().setAllowFileAccessFromFileURLs(false);
            this.webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            this.webView.loadDataWithBaseURL("file:///android_asset/", GpsHtml.Companion.create(item.getTexts().get(position)), "text/html; charset=utf-8", "UTF-8", null);

            newWebView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Newer WebView versions call the request overload; it delegates to the string
                    // overload so that both paths behave the same.
                    return shouldOverrideUrlLoading(view, request.getUrl().toString());
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every navigation the page starts is handed to an external app, and returning
                    // true stops the WebView from loading it itself. The application context needs
                    // FLAG_ACTIVITY_NEW_TASK to start an activity.
                    url = WebExternUrlHelper.INSTANCE.checkExternUrl(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (getContext() != null) {
                        // The link analytics event is logged only when the callback chain is
                        // available; the intent is still attempted without it.
                        if(callback != null && callback.getCallback() != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("country", item.getCountry() != null ? item.getCountry().getIso() : "world");
                            bundle.putLong("gps_id", item.getId());
                            bundle.putString("gps_category", item.getSection().getAnalyticsId());
                            bundle.putLong("user_id", callback.getCallback().getLoggedUser().getId());
                            bundle.putString("link_type", "content");
                            AnalyticsUtils.logEvent(getContext(), "gps_link", bundle);
                        }
                        try {
                            getContext().getApplicationContext().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // No app can open the link
                        }
                    }
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Hides the loading spinner once the description has rendered.
                    webLoading.setVisibility(View.GONE);
                }

            });

            newWebView.setWebChromeClient(new WebChromeClient());
            // Any new text load counts as the original, so the button label and flag return to the
            // untranslated state.
            translate.setText(getContext().getString(R.string.translate));
            translated = false;
        }
    }

    /**
     * Logs a translate event on every press. The first press calls the Cloud Translation service
     * on a new thread, since Android forbids network calls on the main thread. It translates the
     * shown text from that language's code into the app language given by getLanguage(). A press
     * while translated forces the original text back instead.
     */
    protected void translate() {
        // Uses index 0 when nothing has been selected yet, which is the text that bind loads
        // first.
        int position = this.languagePosition == -1 ? 0 : this.languagePosition;

        Bundle bundle = new Bundle();
        bundle.putString("section", "gps");
        bundle.putLong("user_id", callback.getCallback().getLoggedUser().getId());
        AnalyticsUtils.logEvent(getContext(), "translate", bundle);

        if(!translated) {
            translateLoading.setVisibility(View.VISIBLE);
            Thread thread  = new Thread(new Runnable(){
                public void run(){
                    try {
                    Translate translateService = TranslateOptions.newBuilder().setApiKey("YOUR_TRANSLATE_API_KEY").build().getService();
                    Translation translation = translateService.translate(
                            item.getTexts().get(position),
                            Translate.TranslateOption.sourceLanguage(item.getLanguages().get(position).getCode()),
                            Translate.TranslateOption.targetLanguage(callback.getCallback().getLanguage())
                    );
                    // The translated text comes back HTML-escaped. It is unescaped before being
                    // wrapped by GpsHtml, which avoids showing entities like &amp;#39; literally.
                    String text = StringEscapeUtils.unescapeHtml4(translation.getTranslatedText());
                    // UI work is posted back to the activity's main thread and is skipped when the
                    // activity or the button is gone by the time the response arrives.
                    if(callback.getActivity() != null && getContext() != null && translate != null) {
                        callback.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                translateLoading.setVisibility(View.GONE);
                                // The translated view's client only hides the spinner; it has no
                                // link routing like the client set in changeLanguage.
                                WebView newWebView = new NoTouchableWebView(getContext());
                                newWebView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                                webContainer.removeAllViews();
                                webView = newWebView;
                                webContainer.addView(webView, 0);
                                webView.getSettings().setAllowFileAccess(true);
                                webView.getSettings().setAllowFileAccessFromFileURLs(false);
                                webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                                webView.loadDataWithBaseURL("file:///android_asset/", GpsHtml.Companion.create(text), "text/html; charset=utf-8", "UTF-8", null);
                                webView.setWebViewClient(new WebViewClient() {
                                    @Override
                                    public void onPageFinished(WebView view, String url) {
                                        super.onPageFinished(view, url);
                                        webLoading.setVisibility(View.GONE);
                                    }
                                });
                                translate.setText(getContext().getString(R.string.show_original));
                                translated = true;
                            }
                        });
                    }
                    Log.d("translated", translation.getTranslatedText());
                    } catch (Exception e) {
                        // On any failure the spinner is hidden and translated stays false, so the
                        // next press tries again.
                        if (callback.getActivity() != null) {
                            callback.getActivity().runOnUiThread(() -> translateLoading.setVisibility(View.GONE));
                        }
                    }
                }
            });
            thread.start();
        } else {
            // force is required because the position hasn't changed; without it changeLanguage
            // would return early and the translation would stay on screen.
            changeLanguage(item, position, true);
            translate.setText(getContext().getString(R.string.translate));
            translated = false;
        }
    }

    /**
     * Passes the current page and this scene, so the gallery can open at that page and report
     * position changes back.
     */
    protected void onGalleryClick() {
        if(callback != null && item != null && galleryPager != null) {
            callback.onGpsDetailGalleryClick(item, galleryPager.getCurrentItem(), this);
        }
    }

    @Override
    public void onGalleryPagerPositionChange(int position) {
        if(this.galleryPager != null) {
            // false jumps straight to the page without a scroll animation.
            this.galleryPager.setCurrentItem(position, false);
        }
    }

    @Override
    public void onPlay() {
        if(this.galleryAdapter != null && this.galleryPager != null && this.pageIndicator != null) {
            // Sets the shared static flag on GalleryPagerVideoFragment before opening the gallery
            // the same way a tap does.
            GalleryPagerVideoFragment.play = true;
            onGalleryClick();
        }
    }

    private void share() {
        // Scales the button up to 1.5× around its centre over 200 ms; without fillAfter it snaps
        // back when the animation ends. The animation plays even when nothing is bound.
        Animation grow = new ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        grow.setDuration(200);
        share.startAnimation(grow);
        if(this.item == null || this.callback == null) {
            return;
        }
        this.callback.shareGpsItem(this.item);
    }

    private void fav() {
        Animation grow = new ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        grow.setDuration(200);
        fav.startAnimation(grow);
        if(this.item == null || this.callback == null) {
            return;
        }

        // Flips the status locally: 1 becomes 0, and any other value becomes 1. The icon is
        // updated before the callback is told, so the UI reflects the new state straight away.
        if(this.item.getStatusFav() == 1) {
            this.item.setStatusFav(0);
        } else {
            this.item.setStatusFav(1);
        }

        this.fav.setImageResource(this.item.getStatusFav() == 1 ? R.drawable.ic_save_hoover_blue : R.drawable.ic_save_shadow);

        this.callback.favGpsItem(this.item);
    }

    /**
     * Implemented by the host; getCallback supplies the logged-in user, the fishing and fish
     * lists, and the target language that bind and translate read.
     */
    public interface GpsDetailSceneCallback {
        MainActivityCallback getCallback();

        Activity getActivity();

        void onGpsDetailUserClick(GpsItem item);

        void onGpsDetailGalleryClick(GpsItem item, int position, AdvancedGalleryPagerPositionCallback galleryPagerPositionCallback);

        void shareGpsItem(GpsItem item);

        void userPhotos(GpsItem item);

        void favGpsItem(GpsItem item);
    }

    /**
     * Returns false so the tap detector only observes touches and the pager keeps handling swipes;
     * the field is initialized before any constructor body runs, so it is set by the time bind
     * attaches it.
     */
    private final View.OnTouchListener galleryPagerTouchListener = (view, event) -> {
        tapGesture.onTouchEvent(event);
        return false;
    };

}
