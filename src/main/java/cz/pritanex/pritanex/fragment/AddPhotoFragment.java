/*
 * Lets the user compose a gallery post, either a cropped photo or a YouTube link, with a name, a
 * country and optional fish, fishing type, gear, tagged friends and GPS place, and then upload it.
 * A chosen photo comes back in onActivityResult and goes to BitmapTask, which scales it, stores it
 * as Base64 text in image and shows a preview. Each picker opens as a child dialog and reports
 * back through the listener methods this class implements; those methods store the choice in a
 * field and relabel its button. save() checks the form with validate(), packs every field into a
 * Bundle, sends it through DownloadTask with AddToGalleryEndpoint, and on success logs analytics,
 * leaves the screen and asks the gallery page to refresh. App preferences hold a help-dialog
 * countdown and whether the extra-details section stays open.
 */
package cz.pritanex.pritanex.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.canhub.cropper.CropImage;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.material.tabs.TabLayout;

import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.adapter.HomePagesAdapter;
import cz.pritanex.pritanex.adapter.TagFriendsAdapter;
import cz.pritanex.pritanex.adapter.TagGPSAdapter;
import cz.pritanex.pritanex.dialog.help.AddGalleryHelpDialog;
import cz.pritanex.pritanex.listener.CountrySelectListener;
import cz.pritanex.pritanex.listener.FishSelectListener;
import cz.pritanex.pritanex.listener.FishingSelectListener;
import cz.pritanex.pritanex.listener.MainFragmentManager;
import cz.pritanex.pritanex.model.Country;
import cz.pritanex.pritanex.model.Fish;
import cz.pritanex.pritanex.model.Fishing;
import cz.pritanex.pritanex.model.GpsItem;
import cz.pritanex.pritanex.model.TopProfile;
import cz.pritanex.pritanex.model.User;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.rest.AddToGalleryEndpoint;
import cz.pritanex.pritanex.rest.BaseEndpoint;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.LoggedUserInfoEndpoint;
import cz.pritanex.pritanex.rest.RestCallback;
import cz.pritanex.pritanex.util.AnalyticsUtils;
import cz.pritanex.pritanex.util.GlideApp;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fragment for adding item to the gallery.
 *
 * @see BaseFragment
 */
public class AddPhotoFragment extends BaseFragment implements CountrySelectListener, FishSelectListener, FishingSelectListener,
        TagFriendsAdapter.TagFriendsCallback, TagGPSAdapter.SearchGpsCallback, GearPickerFragment.GearPickerCallback {

    /**
     * REQUEST_PHOTO is matched in onActivityResult; REQUEST_STORAGE links the permission request
     * in choosePhotoClick to onRequestPermissionsResult.
     */
    private static final int REQUEST_PHOTO = 1;
    private static final int REQUEST_STORAGE = 2;

    @BindView(R.id.add_tabs)
    protected TabLayout addTabs;

    @BindView(R.id.add_content_photo)
    protected RelativeLayout photoContent;

    @BindView(R.id.add_choose_photo)
    protected Button addImage;

    @BindView(R.id.add_disable_image)
    protected ImageButton disableImage;

    @BindView(R.id.add_image_preview)
    protected ImageView preview;

    @BindView(R.id.add_content_video)
    protected FrameLayout videoContent;

    @BindView(R.id.add_item_youtube_url)
    protected EditText youtubeUrl;

    @BindView(R.id.add_item_country)
    protected Button itemCountry;

    @BindView(R.id.add_item_country_flag)
    protected ImageView countryFlag;

    @BindView(R.id.add_item_gear)
    protected Button itemGear;

    @BindView(R.id.add_item_friends)
    protected Button itemFriends;

    @BindView(R.id.add_item_gps)
    protected Button itemGps;

    @BindView(R.id.add_item_fish)
    protected Button itemFish;

    @BindView(R.id.add_item_fishing)
    protected Button itemFishing;

    @BindView(R.id.add_item_name)
    protected EditText itemName;

    @BindView(R.id.add_item_city)
    protected EditText itemCity;

    @BindView(R.id.add_item_city_2)
    protected EditText itemCity2;

    @BindView(R.id.add_item_fish_size)
    protected EditText itemFishSize;

    @BindView(R.id.add_item_fish_weight)
    protected EditText itemFishWeight;

    @BindView(R.id.more_content)
    protected LinearLayout moreContent;

    /**
     * The bindings are crossed: moreIcon is bound to more_icon2 and moreIcon2 to more_icon. more()
     * shows moreIcon while the section is open and moreIcon2 while it is closed.
     */
    @BindView(R.id.more_icon2)
    protected ImageView moreIcon;

    @BindView(R.id.more_icon)
    protected ImageView moreIcon2;

    @BindView(R.id.more_text)
    protected TextView moreText;

    @BindView(R.id.add_item_countries_clear)
    protected ImageButton clearCountries;

    @BindView(R.id.add_item_fishings_clear)
    protected ImageButton clearFishings;

    @BindView(R.id.add_item_fishes_clear)
    protected ImageButton clearFishes;

    @BindView(R.id.add_item_gear_clear)
    protected ImageButton clearGear;

    @BindView(R.id.add_item_friends_clear)
    protected ImageButton clearFriends;

    @BindView(R.id.add_item_gps_clear)
    protected ImageButton clearGps;

    @BindView(R.id.add_item_name_length)
    protected TextView nameLength;

    /**
     * Text colours for the name length counter: countOn once at least one character is typed,
     * countOff when the field is empty.
     */
    private int countOn = Color.parseColor("#007bff");
    private int countOff = Color.parseColor("#6C6C6C");

    /**
     * Base64 text of the JPEG built by BitmapTask, sent as image_data; null means no photo is
     * chosen, and validate() rejects a photo post in that state.
     */
    private String image;
    /**
     * Only typeChangeListener changes this value. validate() and save() read it to decide whether
     * a photo or a video URL is required and sent.
     */
    private int type = 1; // 1 -> image, 2 -> video
    /**
     * Current single-choice selections, each null while nothing is picked. Only country is
     * required, and validate() enforces it.
     */
    private Country country;
    private Fish fish;
    private Fishing fishing;
    private GpsItem gpsItem;

    /**
     * Both lists start empty and are replaced by whatever list the picker callbacks pass in, which
     * may be null; save() and the clear handlers check for null.
     */
    private List<TopProfile> users = new ArrayList<>();
    private List<String> gears = new ArrayList<>();

    /**
     * Set when an upload starts and cleared in both upload callbacks, so repeated taps on save do
     * not send the post twice.
     */
    private boolean uploading = false;
    /**
     * In-memory copy of the add_to_gallery_more_open preference; initOpen() reads it and setOpen()
     * writes both the field and the preference.
     */
    private boolean open;

    /**
     * Switches between the photo and video panels and records the post type. Only selection
     * changes matter here, so reselecting the current tab does nothing.
     */
    private final TabLayout.OnTabSelectedListener typeChangeListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Tab 0 is photo (type 1) and tab 1 is video (type 2); any other position leaves the
            // panels and the type unchanged.
            switch (tab.getPosition()) {
                case 0:
                    photoContent.setVisibility(View.VISIBLE);
                    videoContent.setVisibility(View.GONE);
                    type = 1;
                    break;
                case 1:
                    videoContent.setVisibility(View.VISIBLE);
                    photoContent.setVisibility(View.GONE);
                    type = 2;
                    break;
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    /**
     * The fragment takes no arguments; all of its state is built up through user interaction after
     * the view exists.
     */
    public static AddPhotoFragment newInstance() {
        return new AddPhotoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_photo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Pan mode keeps the focused field visible without resizing the layout; onDestroyView
        // switches the window back to resize mode when this screen goes away.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // The first tab is selected before the listener is attached, so this selection fires no
        // callback; the default type of 1 already matches tab 0.
        addTabs.selectTab(addTabs.getTabAt(0));
        addTabs.addOnTabSelectedListener(typeChangeListener);

        // Posting defers the focus request until the view is attached and laid out, so the
        // keyboard can be shown for the name field on first display.
        itemName.post(() -> {
            itemName.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(itemName, InputMethodManager.SHOW_IMPLICIT);
        });

        itemName.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Line breaks are removed so the name stays a single line, even when pasted.
                // Setting the text fires onTextChanged again, this time without breaks, so the
                // counter ends up showing the cleaned length; for example "ab\nc" becomes "abc"
                // and the counter reads 3.
                if ((itemName != null && s.toString().contains("\n")) || s.toString().contains("\r")) {
                    itemName.setText(s.toString().replaceAll("\n", "").replace("\r", ""));
                }

                updateCounter();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        itemName.setRawInputType(InputType.TYPE_CLASS_TEXT);
        // Labels the keyboard action key as Done; onEditorAction below treats this action as a
        // signal to drop focus and close the keyboard.
        itemName.setImeActionLabel(getResources().getString(R.string.done), EditorInfo.IME_ACTION_DONE);
        itemName.setImeOptions(EditorInfo.IME_ACTION_DONE);
        itemName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A null event means the soft keyboard sent an IME action. Done hides the
                // keyboard, Next and Go are consumed with no effect, and every other action
                // returns false.
                if (event == null) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        itemName.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    } else if (actionId != EditorInfo.IME_ACTION_NEXT
                            && actionId != EditorInfo.IME_ACTION_GO) {
                        return false;
                    }
                } else if (actionId == EditorInfo.IME_NULL) {
                    // Capture soft enters in a singleLine EditText that is the last EditText.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    }
                } else {
                    return false; // Let system handle all other key events
                }
                // Reached for Done, Next, Go and for hardware Enter (IME_NULL), so each of these
                // is consumed here and not handled further.
                return true;
            }
        });

        // The default country comes from the user's profile. If the profile has not been loaded
        // yet, it is fetched first, and the country is set only if the fetch produced user info.
        if (getCallback().getLoggedUser().getUserInfo() == null) {
            downloadUser(() -> {
                if (getCallback().getLoggedUser().getUserInfo() != null) {
                    setDefaultCountry();
                }
            });
        } else {
            setDefaultCountry();
        }

        // The help dialog countdown lives in the app preferences. The dialog appears when the
        // stored value is 0 or below and the value is then reset to 13; otherwise the value just
        // drops by one.
        SharedPreferences prefs = ((PritaNexApp) getActivity().getApplication()).preferences;
        int helpCounter = prefs.getInt("add_to_gallery_post_help_counter", 0);
        SharedPreferences.Editor editor = prefs.edit();
        // Starting from no stored value, the first opening shows the dialog and stores 13.
        // Openings 2 to 14 count down to 0, and opening 15 shows it again, so the dialog appears
        // once every 14 openings.
        if (helpCounter <= 0) {
            AddGalleryHelpDialog.newInstance().show(getChildFragmentManager(), AddGalleryHelpDialog.class.getSimpleName());
            editor.putInt("add_to_gallery_post_help_counter", 13);
        } else {
            editor.putInt("add_to_gallery_post_help_counter", helpCounter - 1);
        }
        editor.apply();

        // The stored open flag must be read before more() runs. more() flips the current
        // visibility of the section, so one call opens it when the layout starts it hidden.
        initOpen();
        if (open) {
            more();
        }
    }

    /**
     * Keeps the field and the preference in step so the section reopens in the same state next
     * time. The fragment must be attached, because the preferences are reached through the
     * activity.
     */
    public void setOpen(boolean open) {
        this.open = open;
        SharedPreferences prefs = ((PritaNexApp) getActivity().getApplication()).preferences;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("add_to_gallery_more_open", open);
        editor.apply();
    }

    private void initOpen() {
        SharedPreferences prefs = ((PritaNexApp) getActivity().getApplication()).preferences;
        open = prefs.getBoolean("add_to_gallery_more_open", false);
    }

    /**
     * Works only when the logged user's info is present; both callers check this first. If no
     * country's ISO code matches the profile, ignoring case, nothing is selected.
     */
    private void setDefaultCountry() {
        if (getCallback() == null) {
            return;
        }
        String iso = getCallback().getLoggedUser().getUserInfo().getCountry();
        // The country list is scanned off the UI thread. The first match is handed back to the UI
        // thread, because onSelectCountry updates views and starts an image load.
        new Thread(() -> {
            for (Country item : getCallback().getCountries()) {
                if (item.getIso().equalsIgnoreCase(iso)) {
                    getActivity().runOnUiThread(() -> onSelectCountry(item));
                    break;
                }
            }
        }).start();
    }

    /**
     * Fetches the logged user's info with the language, user id and hash as parameters, stores it
     * on the user object and passes that object back through setUser.
     */
    private void downloadUser(Runnable afterDownload) {
        Bundle data = new Bundle();
        User user = getCallback().getLoggedUser();
        data.putString("lang", getCallback().getLanguage());
        data.putLong("id_user", user.getId());
        data.putString("hash", user.getHash());
        new DownloadTask(getContext())
                .setParameters(data)
                .setCallback(new RestCallback<UserInfo>() {
                    @Override
                    public void onSuccess(UserInfo item) {
                        // The callback can be gone if the fragment was detached while the request
                        // ran; in that case the result is dropped and afterDownload is not run.
                        if (AddPhotoFragment.this.getCallback() != null) {
                            User user = AddPhotoFragment.this.getCallback().getLoggedUser();
                            user.setUserInfo(item);
                            AddPhotoFragment.this.getCallback().setUser(user);
                            if (afterDownload != null) {
                                afterDownload.run();
                            }
                        }
                    }

                    // A failed fetch is ignored. The country stays unset, and validate() will ask
                    // the user to pick one before saving.
                    @Override
                    public void onError(String message) {
                    }
                })
                .execute(new BaseEndpoint[]{new LoggedUserInfoEndpoint(callback.getCountries())});
    }

    @OnClick(R.id.add_choose_photo)
    protected void choosePhotoClick() {
        // From Android 10 the picker opens directly; before that only once storage permission is
        // granted. Otherwise the request result arrives in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || ActivityCompat.checkSelfPermission(getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            choosePhoto();
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
    }

    @OnClick(R.id.more)
    protected void more() {
        // Toggles the extra-details section and saves the new state, so the next opening of this
        // screen shows the section the same way.
        if (moreContent.getVisibility() == View.VISIBLE) {
            moreContent.setVisibility(View.GONE);
            moreIcon2.setVisibility(View.VISIBLE);
            moreIcon.setVisibility(View.GONE);
            moreText.setText(R.string.gps_detail_more_info);
            setOpen(false);
        } else {
            moreContent.setVisibility(View.VISIBLE);
            moreIcon.setVisibility(View.VISIBLE);
            moreIcon2.setVisibility(View.GONE);
            moreText.setText(R.string.gps_detail_less_info);
            setOpen(true);
        }
    }

    @OnClick(R.id.header_back)
    protected void backClick() {
        getCallback().triggerBackPress();
    }

    @OnClick(R.id.add_disable_image)
    protected void disableImageClick() {
        // Clearing image makes validate() reject a photo post again. The choose button comes back
        // so another photo can be picked.
        image = null;
        preview.setImageResource(0);
        preview.setVisibility(View.INVISIBLE);
        disableImage.setVisibility(View.INVISIBLE);
        addImage.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.add_item_country)
    protected void chooseCountry() {
        // Each picker opens as a dialog on the child fragment manager and goes on its back stack
        // under its class name, so Back closes the picker before it closes this screen. The
        // current selection is passed in so the picker can show it.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        CountryPickerFragment frag = CountryPickerFragment.newInstance(country);
        ft.addToBackStack(frag.getClass().getSimpleName());
        frag.show(ft, frag.getClass().getSimpleName());
    }

    /**
     * This button does two jobs: with no country it opens the picker, otherwise it clears the
     * choice. onSelectCountry swaps its icon to match.
     */
    @OnClick(R.id.add_item_countries_clear)
    protected void clearCountry() {
        if (country == null) {
            chooseCountry();
        } else {
            onSelectCountry(null);
        }
    }

    /**
     * Receives the picker's result and is also called with null to clear it. The flag comes from
     * the app assets under the lowercase ISO code, so "CZ" loads flags/cz.png. Locale.ROOT keeps
     * the lowercasing the same in every device language.
     */
    @Override
    public void onSelectCountry(Country item) {
        country = item;
        if (item != null) {
            itemCountry.setText(item.getName());
            GlideApp.with(this).load(Uri.parse("file:///android_asset/flags/"
                    + item.getIso().toLowerCase(Locale.ROOT) + ".png")).dontAnimate()
                    .into(countryFlag);
            countryFlag.setVisibility(View.VISIBLE);
            clearCountries.setImageResource(R.drawable.ic_close_white_24dp);
        } else {
            itemCountry.setText(getString(R.string.add_item_country));
            countryFlag.setImageResource(0);
            countryFlag.setVisibility(View.GONE);
            clearCountries.setImageResource(R.drawable.ic_arrow_down);
        }
    }

    /**
     * Only one country is chosen here, so multiple selections are not used.
     */
    @Override
    public void onMultipleSelect(List<Country> items) {

    }

    @OnClick(R.id.add_item_gear)
    protected void chooseGear() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        GearPickerFragment frag = GearPickerFragment.newInstance(gears);
        ft.addToBackStack(frag.getClass().getSimpleName());
        frag.show(ft, frag.getClass().getSimpleName());
    }

    @OnClick(R.id.add_item_gear_clear)
    protected void clearGear() {
        // Unlike the other clear buttons, this one always clears, even when no gear is set; an
        // empty list resets the label and the icon.
        onSelectGear(new ArrayList<>());
    }

    @Override
    public void onSelectGear(List<String> items) {
        // The list is kept as given and passed back to the picker the next time it opens; save()
        // sends it entry by entry.
        gears = items;
        if (gears == null || gears.isEmpty()) {
            clearGear.setImageResource(R.drawable.ic_filter_add);
            itemGear.setText(R.string.add_gear);
        } else {
            StringBuilder names = new StringBuilder();
            for (String item : items) {
                names.append(item);
                names.append(", ");
            }
            // Removes the trailing separator, so ["rod", "reel"] becomes "rod, reel, " and then
            // "rod, reel". The list is known to be non-empty here, so at least two characters can
            // be removed.
            names.setLength(names.length() - 2);
            itemGear.setText(names.toString());
            clearGear.setImageResource(R.drawable.ic_close_white_24dp);
        }
    }

    @OnClick(R.id.add_item_friends)
    protected void chooseFriends() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        FriendsPickerFragment frag = FriendsPickerFragment.newInstance(users);
        ft.addToBackStack(frag.getClass().getSimpleName());
        frag.show(ft, frag.getClass().getSimpleName());
    }

    @OnClick(R.id.add_item_friends_clear)
    protected void clearFriends() {
        // Clears the tags when any friend is tagged; otherwise it opens the friends picker.
        if (users != null && users.size() > 0) {
            onMultipleSelectUsers(new ArrayList<>());
        } else {
            chooseFriends();
        }
    }

    @Override
    public void onMultipleSelectUsers(List<TopProfile> users) {
        // The label joins each tagged user's display name with ", " in the order received; save()
        // sends the ids in that same order.
        this.users = users;
        if (users == null || users.isEmpty()) {
            clearFriends.setImageResource(R.drawable.ic_filter_add);
            itemFriends.setText(R.string.tag_friends);
        } else {
            StringBuilder names = new StringBuilder();
            for (TopProfile item : users) {
                names.append(item.getUser().getDisplayName());
                names.append(", ");
            }
            names.setLength(names.length() - 2);
            itemFriends.setText(names.toString());
            clearFriends.setImageResource(R.drawable.ic_close_white_24dp);
        }
    }

    @OnClick(R.id.add_item_gps)
    protected void chooseGps() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        GpsPickerFragment frag = GpsPickerFragment.newInstance(gpsItem);
        ft.addToBackStack(frag.getClass().getSimpleName());
        frag.show(ft, frag.getClass().getSimpleName());
    }

    @OnClick(R.id.add_item_gps_clear)
    protected void clearGps() {
        if (gpsItem != null) {
            // Null clears the GPS tag; the position argument is not read by onGpsItemClick, so 0
            // is enough.
            onGpsItemClick(null, 0);
        } else {
            chooseGps();
        }
    }

    @Override
    public void onGpsItemClick(GpsItem item, int position) {
        gpsItem = item;
        if (item != null) {
            itemGps.setText(item.getName());
            clearGps.setImageResource(R.drawable.ic_close_white_24dp);
        } else {
            clearGps.setImageResource(R.drawable.ic_filter_add);
            itemGps.setText(R.string.tag_gps);
        }
    }

    @OnClick(R.id.add_item_fish)
    protected void chooseFish() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        FishPickerFragment frag = FishPickerFragment.newInstance(fish);
        ft.addToBackStack(frag.getClass().getSimpleName());
        frag.show(ft, frag.getClass().getSimpleName());
    }

    @OnClick(R.id.add_item_fishes_clear)
    protected void clearFish() {
        // Same dual role as the country button: it opens the picker when empty and clears the
        // choice otherwise.
        if (fish == null) {
            chooseFish();
        } else {
            onSelectFish(null);
        }
    }

    @Override
    public void onSelectFish(Fish item) {
        // The fish type is optional. When set, its id goes into the upload wrapped in semicolons.
        fish = item;
        if (item != null) {
            itemFish.setText(item.getName());
            clearFishes.setImageResource(R.drawable.ic_close_white_24dp);
        } else {
            itemFish.setText(getString(R.string.add_fish_type));
            clearFishes.setImageResource(R.drawable.ic_arrow_down);
        }
    }

    @Override
    public void onMultipleSelectFishes(List<Fish> items) {

    }

    @OnClick(R.id.add_item_fishing)
    protected void chooseFishing() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        FishingPickerFragment frag = FishingPickerFragment.newInstance(fishing);
        ft.addToBackStack(frag.getClass().getSimpleName());
        frag.show(ft, frag.getClass().getSimpleName());
    }

    @OnClick(R.id.add_item_fishings_clear)
    protected void clearFishing() {
        // Opens the fishing-type picker when empty and clears the choice otherwise.
        if (fishing == null) {
            chooseFishing();
        } else {
            onSelectFishing(null);
        }
    }

    @Override
    public void onSelectFishing(Fishing item) {
        // When set, its id is sent as id_fishing_type; when null, the key is left out of the
        // upload.
        fishing = item;
        if (item != null) {
            itemFishing.setText(item.getName());
            clearFishings.setImageResource(R.drawable.ic_close_white_24dp);
        } else {
            itemFishing.setText(R.string.add_fishing_type);
            clearFishings.setImageResource(R.drawable.ic_arrow_down);
        }
    }

    @Override
    public void onMultipleSelectFishing(List<Fishing> items) {

    }

    @OnClick(R.id.add_save)
    protected void save() {
        // Validation runs first, so an invalid form shows its message even while an upload is
        // running. The uploading flag then stops a second request.
        if (!validate() || uploading) {
            return;
        }
        uploading = true;
        Bundle data = new Bundle();
        data.putString("lang", getCallback().getLanguage());
        data.putLong("id_user", getCallback().getLoggedUser().getId());
        data.putString("hash", getCallback().getLoggedUser().getHash());

        if (fish != null) {
            // Ids are wrapped in semicolons, so a fish id of 5 is sent as ";5;".
            data.putString("gallery_filter_item_ids_fish_type", ";" + fish.getId() + ";");
        }
        // validate() has already returned false if country is null, so it can be read without a
        // check here.
        data.putString("gallery_filter_item_ids_country", ";" + country.getId() + ";");
        if (fishing != null) {
            data.putLong("id_fishing_type", fishing.getId());
        }
        // Size, weight and the two city fields are sent as raw text and may be empty; they are not
        // validated.
        data.putString("fish_size", itemFishSize.getText().toString());
        data.putString("fish_weight", itemFishWeight.getText().toString());
        data.putString("name", itemName.getText().toString());
        data.putString("city", itemCity.getText().toString());
        data.putString("city_2", itemCity2.getText().toString());
        data.putInt("type", type);
        // Only the content that matches the chosen type is sent: the video URL for type 2, or the
        // Base64 image for type 1.
        if (type == 2) {
            data.putString("video_url", youtubeUrl.getText().toString());
        }
        if (type == 1) {
            data.putString("image_data", image);
        }
        data.putInt("state", 1);
        if (users != null) {
            // Tagged users get numbered keys starting at 1, so two friends produce tag_user_1_id
            // and tag_user_2_id.
            for (int i = 0; i < users.size(); i++) {
                data.putLong("tag_user_" + (i + 1) + "_id", users.get(i).getUser().getId());
            }
        }
        if (gpsItem != null) {
            data.putString("tag_item_category", gpsItem.getApiSectionId());
            data.putLong("tag_item_id", gpsItem.getId());
        }
        // Blank gear entries are skipped, but the numbering still follows list positions, so ["a",
        // " ", "b"] sends gear_1 and gear_3.
        if (gears != null) {
            for (int i = 0; i < gears.size(); i++) {
                if (gears.get(i).trim().isEmpty()) {
                    continue;
                }
                data.putString("gear_" + (i + 1), gears.get(i));
            }
        }
        // The dialog is neither indeterminate nor cancelable, so the user cannot dismiss it; both
        // callbacks dismiss it when the request ends.
        ProgressDialog progressDialog = ProgressDialog
                .show(getContext(), null, getString(R.string.message_loading), false, false);
        new DownloadTask(getContext())
                .setData(data)
                .setCallback(new RestCallback<Object>() {

                    @Override
                    public void onSuccess(Object item) {
                        progressDialog.dismiss();
                        // The request can outlive the screen. Without an activity, nothing is
                        // logged and no navigation happens; only the flag is reset.
                        if (getActivity() != null) {
                            if (getCallback() != null && getCallback().getLoggedUser() != null && getCallback().getLoggedUser().getUserInfo() != null) {
                                // Friend tags add 1 and a GPS tag adds 2, so a post with both
                                // reports 3.
                                int tag = 0; // 0 none, 1 user, 2GPS, 3 user and GPS
                                if (users != null && users.size() > 0) {
                                    tag = 1;
                                }
                                if (gpsItem != null) {
                                    tag += 2;
                                }
                                Bundle params = new Bundle();
                                params.putString("section", "gallery");
                                // Account type 1 is reported as 0; every other account type is
                                // reported as 1.
                                params.putInt("business_profile", getCallback().getLoggedUser().getUserInfo().getAccountType() == 1 ? 0 : 1);
                                params.putLong("user_id", getCallback().getLoggedUser().getId());
                                params.putInt("tag", tag);
                                AnalyticsUtils.logEvent(getContext(), "user_add_content", params);
                                // Any exception from the Facebook logger is swallowed, so the
                                // navigation below still runs.
                                try {
                                    if (getContext() != null && getContext().getApplicationContext() instanceof PritaNexApp) {
                                        AppEventsLogger logger = AppEventsLogger.newLogger(getContext());
                                        logger.logEvent("user_add_content");
                                    }
                                } catch (Exception e) {
                                    // ignore
                                }
                            }
                            // The fragment manager is taken from the activity before the back
                            // press pops this screen. After that it is told to bind
                            // POSITION_GALLERY with BIND_TYPE_REFRESH_CURRENT and the insert flag.
                            MainFragmentManager manager = ((MainActivity) getActivity()).getMainFragmentManager();
                            getCallback().triggerBackPress();
                            Bundle data = new Bundle();
                            data.putInt("bind_type", GalleryFragment.BIND_TYPE_REFRESH_CURRENT);
                            data.putBoolean("insert", true);
                            manager.bindItem(HomePagesAdapter.POSITION_GALLERY, data);
                        }
                        // Cleared after a success whether or not the screen was still attached.
                        uploading = false;
                    }

                    @Override
                    public void onError(String error) {
                        progressDialog.dismiss();
                        // The error message is not shown. Only the dialog and the upload guard are
                        // reset, so the user can try saving again.
                        uploading = false;
                    }
                })
                .execute(new BaseEndpoint[]{new AddToGalleryEndpoint()});
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one toast appears: the
     * content for the current type, then the trimmed name, then the country.
     */
    private boolean validate() {
        if (type == 1 && image == null) {
            Toast.makeText(getContext(), getString(R.string.add_alert_image), Toast.LENGTH_SHORT)
                    .show();
            return false;
        } else if (type == 2 && youtubeUrl.getText().toString().trim().isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.add_alert_yt_url), Toast.LENGTH_SHORT)
                    .show();
            return false;
        } else if (itemName.getText().toString().trim().isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.add_alert_name), Toast.LENGTH_SHORT)
                    .show();
            return false;
        } else if (country == null) {
            Toast.makeText(getContext(), getString(R.string.add_alert_country), Toast.LENGTH_SHORT)
                    .show();
            return false;
        }
        return true;
    }

    private void choosePhoto() {
        // A padding ratio of 0 makes the first crop window cover the whole image. The cropped
        // result comes back in onActivityResult under the cropper's request code.
        CropImage.activity()
                .setInitialCropWindowPaddingRatio(0)
                .start(getContext(), this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE) {
            // The picker opens only when exactly one result comes back and it is a grant; a denial
            // or a cancelled request does nothing.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                choosePhoto();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For REQUEST_PHOTO results, the bitmap in the "data" extra is tried first. If there is
        // none, the full image is loaded from the returned URI.
        if (requestCode == REQUEST_PHOTO && resultCode == Activity.RESULT_OK) {
            Bitmap bitmap = null;
            if (data.getExtras() != null) {
                try {
                    bitmap = (Bitmap) data.getExtras().get("data");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (bitmap == null) {
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(
                            getContext().getContentResolver(), data.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // If both attempts fail, the error is only printed and the current photo stays as it
            // was.
            if (bitmap != null) {
                new BitmapTask().execute(bitmap);
            }
        }

        // The cropper result is always read from its own request code, and the cropped image is
        // loaded from the URI it reports. A load failure is printed and leaves the current photo
        // unchanged.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                            getContext().getContentResolver(), result.getUri());
                    new BitmapTask().execute(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows the character count of the name; the null checks cover calls made while the bound
     * views are missing.
     */
    private void updateCounter() {
        if (nameLength != null && itemName != null) {
            nameLength.setText(String.valueOf(itemName.getText().length()));
            if (itemName.getText().length() > 0) {
                nameLength.setTextColor(countOn);
            } else {
                nameLength.setTextColor(countOff);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Puts back the resize input mode in place of the pan mode set in onViewCreated.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "gallery_add";
    }

    /**
     * Scales and encodes the picked bitmap off the UI thread, then shows the preview or resets the
     * photo state on the UI thread.
     */
    private class BitmapTask extends AsyncTask<Bitmap, Void, Bitmap> {

        /**
         * Largest preview width; this is separate from the 1024-pixel upload size used in
         * doInBackground.
         */
        private static final int WIDTH = 1000;

        @Override
        protected Bitmap doInBackground(Bitmap... bitmaps) {
            Bitmap bitmap = bitmaps[0];
            // The longer side is set to 1024 and the other keeps the ratio, so images are scaled
            // up or down to fit. For example, 4000x3000 (ratio 1.333) becomes 1024x768 and
            // 3000x4000 becomes 768x1024; a square image takes the else branch and becomes
            // 1024x1024.
            float ratio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
            int w, h;
            if (ratio > 1) {
                w = 1024;
                h = (int) (w / ratio);
            } else {
                h = 1024;
                w = (int) (h * ratio);
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Quality 100 is the JPEG maximum. Base64.DEFAULT inserts line breaks into the text,
            // and that string is exactly what save() sends.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            image = Base64.encodeToString(byteArray, Base64.DEFAULT);

            // A landscape upload of 1024x768 is wider than WIDTH, so the preview becomes 1000 x
            // (768 / 1.024) = 1000x750; a portrait 768x1024 image is shown unchanged.
            w = bitmap.getWidth();
            h = bitmap.getHeight();
            // Preview is limited to WIDTH pixels, keeping the aspect ratio
            if (w > AddPhotoFragment.BitmapTask.WIDTH) {
                bitmap = Bitmap.createScaledBitmap(
                        bitmap,
                        AddPhotoFragment.BitmapTask.WIDTH,
                        (int) (h / ((float) w / AddPhotoFragment.BitmapTask.WIDTH)),
                        false);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null bitmap resets the screen to the no-photo state and clears image, so the form
            // cannot be saved with stale photo data.
            if (bitmap != null) {
                addImage.setVisibility(View.INVISIBLE);
                preview.setVisibility(View.VISIBLE);
                disableImage.setVisibility(View.VISIBLE);

                preview.setImageBitmap(bitmap);
            } else {
                addImage.setVisibility(View.VISIBLE);
                preview.setVisibility(View.INVISIBLE);
                disableImage.setVisibility(View.INVISIBLE);

                preview.setImageResource(0);
                image = null;
            }
        }
    }
}
