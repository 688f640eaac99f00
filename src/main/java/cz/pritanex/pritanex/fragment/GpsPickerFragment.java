/*
 * Shows a full-screen dialog for choosing one GPS place. Typing three or more characters runs a
 * server search in the chosen section, and the results fill a paged RecyclerView; tapping one pins
 * it in a card above the list. Arguments from newInstance preload an earlier choice through
 * downloadSelected, and the list stays locked until that choice is removed. The shared list, the
 * loading and end flags and the searchRequest counter are used by the text watcher, the scroll
 * listener and both list downloads. Together they decide when another page may be fetched and when
 * a late response is dropped. Save or back hands the pinned item to the parent fragment and closes
 * the dialog.
 */
package cz.pritanex.pritanex.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.adapter.TagGPSAdapter;
import cz.pritanex.pritanex.dialog.BaseDialogFragment;
import cz.pritanex.pritanex.listener.MainActivityCallback;
import cz.pritanex.pritanex.model.GpsItem;
import cz.pritanex.pritanex.model.GpsSection;
import cz.pritanex.pritanex.model.User;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.GpsDetailEndpoint;
import cz.pritanex.pritanex.rest.GpsSearchListEndpoint;
import cz.pritanex.pritanex.rest.RestCallback;
import cz.pritanex.pritanex.util.AnalyticsUtils;
import cz.pritanex.pritanex.util.GlideApp;
import cz.pritanex.pritanex.view.GpsSectionRadioButtonRectangle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements the adapter callback so that a tap on a row reaches onGpsItemClick, which pins the
 * row and locks the list.
 */
@SuppressWarnings("squid:S1192")
public class GpsPickerFragment extends BaseDialogFragment implements TagGPSAdapter.SearchGpsCallback{
    @BindView(R.id.gps_recycler)
    protected RecyclerView recycler;
    /**
     * Backing list shared with the adapter by reference; downloads and clears change it in place
     * and then notify the adapter, so the field is final and never replaced.
     */
    private final List<GpsItem> gpsItems = new ArrayList<>();
    /**
     * Section used by searches and paging; the category buttons change it, and ALL turns off
     * paging in downloadNext.
     */
    private GpsSection searchSection = GpsSection.ALL;
    private TagGPSAdapter adapter;
    /**
     * Receives the final choice in save; stays null when the parent fragment does not implement
     * the callback, and save then only dismisses.
     */
    private TagGPSAdapter.SearchGpsCallback selectListener;
    @BindView(R.id.gps_progress)
    protected ProgressBar progress;
    @BindView(R.id.search_icon)
    protected ImageView searchIcon;
    private MainActivityCallback callback;
    /**
     * True while a list request runs, so the scroll listener does not start a second page request
     * on top of it.
     */
    private boolean loading = false;
    /**
     * True when no further page should be fetched: the query is too short, a page came back empty,
     * a request failed, or the section is ALL; downloadSearch clears it.
     */
    private boolean end = false;
    /**
     * Incremented by each downloadSearch; a response whose captured number differs from this value
     * belongs to an older query and is ignored.
     */
    private int searchRequest = 0;
    @BindView(R.id.gps_selected)
    protected CardView selectedLayout;
    @BindView(R.id.blog_list_item_image)
    protected ImageView image;
    @BindView(R.id.blog_list_item_name)
    protected TextView name;
    @BindView(R.id.blog_list_item_address)
    protected TextView address;
    @BindView(R.id.section_line)
    protected View sectionLine;
    @BindView(R.id.gps_list_item_country)
    protected ImageView flag;
    /**
     * Id of the preselected item read from the arguments; null means nothing is preselected and
     * the list is selectable from the start.
     */
    Long id;
    String country;
    /**
     * Section of the preselected item, sent as its category; downloadSelected sets it to null when
     * the detail request fails.
     */
    GpsSection selectedSection = GpsSection.ALL;
    private GpsItem selected;
    /**
     * The screen width and 270dp in pixels are passed to Glide as the target size of the pinned
     * card's image.
     */
    private int maxWidth;
    private int maxHeight;
    @BindView(R.id.search_category)
    protected LinearLayout searchCategory;
    @BindView(R.id.search_category_btn)
    protected LinearLayout searchCategoryBtn;
    @BindView(R.id.search_category_icon)
    protected ImageView searchCategoryIcon;
    @BindView(R.id.search_category_all)
    protected TextView searchCategoryAll;
    @BindView(R.id.clear_search)
    protected ImageButton clearSearch;
    @BindView(R.id.search_text)
    protected EditText input;

    /**
     * Packs the chosen item's id, section id and country ISO code; with a null item the bundle
     * stays empty, so onCreate leaves id null.
     */
    public static GpsPickerFragment newInstance(GpsItem selected) {
        GpsPickerFragment myFragment = new GpsPickerFragment();

        Bundle args = new Bundle();
        if (selected != null) {
            args.putLong("id", selected.getId());
            args.putString("selected_section", selected.getSection().getId());
            args.putString("country", selected.getCountry() != null ? selected.getCountry().getIso() : null);
        }
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    @SuppressWarnings("squid:S3010")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses a full-screen theme with no action bar instead of the default floating dialog
        // style.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_NoActionBar);
        // The id key decides whether anything was preselected; the section falls back to an empty
        // id and the country may be null.
        if (getArguments() != null && getArguments().containsKey("id")) {
            id = getArguments().getLong("id");
            selectedSection = GpsSection.getByStringId(getArguments().getString("selected_section", ""));
            country = getArguments().getString("country");
        }

        // Reads the display width in pixels; if the window service is missing, maxWidth stays 0.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            final Display display = wm.getDefaultDisplay();
            final Point size = new Point();
            display.getSize(size);
            maxWidth = size.x;
        }
        // Converts 270dp to pixels for the current density; for example, at density 3.0 this gives
        // 810.
        maxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 270, getContext().getResources().getDisplayMetrics());

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        if (dialog.getWindow() != null) {
            // Translucent status bar flag, so the dialog content can draw under the status bar.
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_gps_picker, container, false);

        // Assigns all @BindView fields and @OnClick handlers from the inflated layout;
        // onViewCreated relies on them being set.
        ButterKnife.bind(this, v);


        return v;
    }

    @SuppressWarnings("squid:S1602")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Passes this fragment as the row-click callback, so taps arrive in onGpsItemClick.
        adapter = new TagGPSAdapter(gpsItems, requireContext(), this);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(adapter);
        recycler.setHasFixedSize(true);

        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (!loading && !end) {
                    // Requests the next page when the last visible row is within five of the end;
                    // for example, with 20 rows, reaching position 15 triggers it.
                    if (((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() >= recyclerView.getLayoutManager().getItemCount() - 5) {
                        // Set before the download so further scroll events in the same gesture do
                        // not start duplicate page requests.
                        loading = true;
                        downloadNext();
                        if (!end) {
                            // Posted to a later main-thread message so the adapter is not changed
                            // inside the RecyclerView scroll callback; it is skipped when
                            // downloadNext has already set end, as with the ALL section.
                            new Handler().post(() -> adapter.loading(true));
                        }
                    }
                }
            }
        });

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The trimmed text drives both the clear button and the search, so leading or
                // trailing spaces alone count as empty.
                String  search = charSequence.toString().trim();
                if (search.isEmpty()) {
                    clearSearch.setVisibility(View.GONE);
                } else {
                    clearSearch.setVisibility(View.VISIBLE);
                }

                // Queries shorter than three characters clear the results and set end, so
                // scrolling cannot page an empty query; for example, "ab" clears the list and
                // "abc" searches.
                if (search.length() < 3) {
                    gpsItems.clear();
                    // Notification is posted for the same reason as in the scroll listener,
                    // because this callback can run during a layout pass.
                    new Handler().post(() -> adapter.notifyDataSetChanged());
                    end = true;
                    loading = false;
                } else {
                    downloadSearch(search);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        initMenuButtons(view);

        // A preselected id keeps the list locked until removeSelected or a failed detail download
        // enables it again.
        adapter.setEnabled(id == null);

        // Does nothing without a preselected id; otherwise it fills the pinned card from the
        // server.
        downloadSelected();
    }

    @OnClick(R.id.clear_search)
    protected void doClearSearch() {
        // The empty text fires the text watcher, which hides this button and clears the list.
        input.setText("");
    }

    /**
     * The gps_start_radio_all button is checked first to match the default ALL section.
     */
    private void initMenuButtons(View view) {
        GpsSectionRadioButtonRectangle shops = view.findViewById(R.id.gps_start_radio_fish_shops_2);
        GpsSectionRadioButtonRectangle grounds =  view.findViewById(R.id.gps_start_radio_grounds_2);
        GpsSectionRadioButtonRectangle guide =  view.findViewById(R.id.gps_start_radio_guide_2);
        GpsSectionRadioButtonRectangle all =  view.findViewById(R.id.gps_start_radio_all);
        GpsSectionRadioButtonRectangle accom =  view.findViewById(R.id.gps_start_radio_accommodation_2);
        GpsSectionRadioButtonRectangle stateDistrict =  view.findViewById(R.id.gps_start_radio_state_district_2);

        // Starts with ALL checked to match the initial value of searchSection.
        all.setChecked(true);

        List<GpsSectionRadioButtonRectangle> items = new ArrayList<>();
        items.add(shops);
        items.add(grounds);
        items.add(guide);
        items.add(all);
        items.add(accom);
        items.add(stateDistrict);

        // The group enforces the single choice and reports the checked buttons to the listener
        // below.
        GpsSectionRadioButtonRectangle.GpsRadioButtonsGroup group = new GpsSectionRadioButtonRectangle.GpsRadioButtonsGroup(items, new ArrayList<>());
        group.setCheckedChangeListener(gpsSectionRadioButtons -> {
            // An empty report leaves the current section unchanged.
            if (gpsSectionRadioButtons.isEmpty()) {
                return;
            }

            // Only the first checked button decides the section.
            GpsSectionRadioButtonRectangle btn = gpsSectionRadioButtons.get(0);

            GpsSection selected;
            switch (btn.getId()) {
                // Any unknown button id falls through to STATE_DISTRICT.
                default:
                case R.id.gps_start_radio_state_district_2:
                    selected = GpsSection.STATE_DISTRICT;
                    break;
                case R.id.gps_start_radio_all:
                    selected = GpsSection.ALL;
                    break;
                case R.id.gps_start_radio_fish_shops_2:
                    selected = GpsSection.FISHING_SHOP;
                    break;
                case R.id.gps_start_radio_accommodation_2:
                    selected = GpsSection.ACCOMMODATION;
                    break;
                case R.id.gps_start_radio_grounds_2:
                    selected = GpsSection.GROUNDS;
                    break;
                case R.id.gps_start_radio_guide_2:
                    selected = GpsSection.GUIDE;
                    break;
            }

            // ALL shows a text label; every other section shows its icon in the category button.
            if (selected == GpsSection.ALL) {
                searchCategoryIcon.setVisibility(View.GONE);
                searchCategoryAll.setVisibility(View.VISIBLE);
            } else {
                searchCategoryIcon.setVisibility(View.VISIBLE);
                searchCategoryAll.setVisibility(View.GONE);

                searchCategoryIcon.setImageResource(selected.outImageResource());
            }
            // Closes the category panel after a choice.
            searchCategory.setVisibility(View.GONE);

            searchSection = selected;
            // Old results are dropped on a section change, and a new search starts only if the
            // current text already has three or more characters.
            gpsItems.clear();
            new Handler().post(() -> adapter.notifyDataSetChanged());

            String search = input.getText().toString().trim();
            if (search.length() >= 3) {
                downloadSearch(search);
            }
        });

        // Toggles the category panel and hides the keyboard first, so the panel is not covered by
        // it.
        searchCategoryBtn.setOnClickListener(v -> {
            hideKeyboard(v);
            if (searchCategory.getVisibility() == View.VISIBLE) {
                searchCategory.setVisibility(View.GONE);
            } else {
                searchCategory.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideKeyboard(View view) {
        if (view != null) {
            // Hides the soft keyboard through the window token of the given view; a null view or a
            // missing service does nothing.
            InputMethodManager imm = (InputMethodManager)view.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(),
                        0);
            }
        }
    }

    @OnClick(R.id.country_tick)
    public void removeSelected() {
        // Clears the pin and unlocks the list so another row can be chosen; save will then report
        // null.
        this.selected = null;
        updateSelected();

        this.adapter.setEnabled(true);
        this.adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.gps_save_btn)
    public void save() {
        if (selectListener != null) {
            // Reports the pinned item, which may be null, with a fixed position of 0, and closes
            // the dialog even when no listener is attached.
            selectListener.onGpsItemClick(selected, 0);
        }
        dismiss();
    }

    @OnClick(R.id.action_back)
    public void back() {
        // Back behaves the same as save, so leaving also commits the current pin.
        save();
    }

    @Override
    public void onGpsItemClick(GpsItem item, int position) {
        // Locks the list after one pick; removeSelected unlocks it again.
        adapter.setEnabled(false);
        adapter.notifyDataSetChanged();

        this.selected = item;
        updateSelected();
    }

    private void setLoading(boolean isLoading) {
        if (isLoading) {
            progress.setVisibility(View.VISIBLE);
            // The search icon becomes INVISIBLE rather than GONE, so it keeps its space while the
            // progress bar shows.
            searchIcon.setVisibility(View.INVISIBLE);
        } else {
            progress.setVisibility(View.GONE);
            searchIcon.setVisibility(View.VISIBLE);
        }
    }

    private void updateSelected() {
        if (selected == null) {
            selectedLayout.setVisibility(View.GONE);
        } else {
            selectedLayout.setVisibility(View.VISIBLE);
            name.setText(selected.getName());
            address.setText(selected.getCity());
            sectionLine.setBackgroundColor(selected.getSection().getColorInt());

            // Falls back to the placeholder when there are no images. Otherwise the first type
            // value picks the source: type 1 loads the first image, and other types load a
            // thumbnail built from the first video id.
            if (selected.getImages() == null || selected.getImages().isEmpty()) {
                image.setImageResource(R.drawable.gps_placeholder);
            } else {
                image.setVisibility(View.VISIBLE);
                if (selected.getTypes().get(0) == 1) {
                    GlideApp.with(requireContext())
                            .load(selected.getImages().get(0))
                            .override(maxWidth, maxHeight)
                            .placeholder(R.drawable.gps_placeholder)
                            .into(image);
                } else {
                    String url = "https://img.youtube.com/vi/" + selected.getVideoIds().get(0) + "/hqdefault.jpg";
                    GlideApp.with(requireContext())
                            .load(url)
                            .override(maxWidth, maxHeight)
                            .placeholder(R.drawable.gps_placeholder)
                            .into(image);
                }
            }

            if (selected.getCountry() != null) {
                flag.setVisibility(View.VISIBLE);
                // Loads a bundled flag asset named after the lower-cased ISO code, so "CZ" loads
                // cz.png; Locale.ROOT keeps the lower-casing the same in every device language.
                GlideApp.with(requireContext()).load(Uri.parse("file:///android_asset/flags/" + selected.getCountry().getIso().toLowerCase(Locale.ROOT) + ".png")).dontAnimate().into(flag);
            } else {
                flag.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void downloadSelected() {
        // Needs both the preselected id and its section; an empty argument bundle skips the
        // request.
        if (id == null || selectedSection == null) {
            return;
        }

        // Cleared before the request, so the card shows the server copy and not stale data.
        selected = null;

        Bundle params = new Bundle();
        // Reads the user from the activity callback set in onAttach; the same user id is sent as
        // both id_user and id_user_show.
        User user = callback.getLoggedUser();
        params.putString("lang", callback.getLanguage());
        params.putLong("id_user", user.getId());
        params.putLong("id", id);
        params.putString("hash", user.getHash());
        params.putString("id_category", selectedSection.getId());
        params.putLong("id_user_show", user.getId());

        new DownloadTask(getContext())
                .setParameters(params)
                .setCallback(new RestCallback<GpsItem>() {
                    @Override
                    public void onSuccess(GpsItem item) {
                        // A returned DISTRICT item is stored as STATE_DISTRICT, the section used
                        // by the district button.
                        if (item != null && item.getSection() == GpsSection.DISTRICT) {
                            item.setSection(GpsSection.STATE_DISTRICT);
                        }
                        selected = item;
                        updateSelected();
                    }

                    @Override
                    public void onError(String error) {
                        // On failure, forgets the preselection, hides the card and unlocks the
                        // list so the user can pick again.
                        selected = null;
                        id = null;
                        selectedSection = null;
                        updateSelected();
                        adapter.setEnabled(true);
                        adapter.notifyDataSetChanged();
                    }
                }).executeParallel(new GpsDetailEndpoint(callback.getLanguages(), selectedSection, country, callback.getCountries()));
    }

    @SuppressWarnings("Duplicates")
    private void downloadSearch(String search) {
        // Skips the search while the fragment is detached or has no activity callback.
        if (getCallback() == null || getContext() == null) return;

        // Captures a fresh number for this query; for example, typing "abc" then "abcd" gives
        // requests 1 and 2, and a late reply to request 1 is dropped.
        final int request = ++searchRequest;
        setLoading(true);
        loading = true;
        // Reopens paging, which a short query or an earlier failure may have closed.
        end = false;

        Bundle params = new Bundle();
        params.putLong("id_user", getCallback().getLoggedUser().getId());
        params.putString("lang", getCallback().getLanguage());
        params.putString("hash", getCallback().getLoggedUser().getHash());

        // STATE_DISTRICT searches send the text as title; other sections send the search flag, the
        // category and the text as name.
        if (searchSection != GpsSection.STATE_DISTRICT) {
            params.putInt("search", 1);
            params.putString("id_category", searchSection.toString());
            params.putString("name", search);
        } else {
            params.putString("title", search);
        }
        // A new search always starts at the first page.
        params.putInt("offset", 0);

        Bundle logParams = new Bundle();
        logParams.putString("section","gps");
        logParams.putString("input", search);
        logParams.putString("gps_category", searchSection.getAnalyticsId());
        logParams.putLong("user_id", getCallback().getLoggedUser().getId());
        // Logs the query, the section's analytics id and the user as a search event before the
        // request is sent.
        AnalyticsUtils.logEvent(getContext(), "search", logParams);

        new DownloadTask(getContext())
                .setParameters(params)
                .setCallback(new RestCallback<List<GpsItem>>() {
                    @Override
                    public void onSuccess(List<GpsItem> data) {
                        // Replaces the whole list, unlike downloadNext, which appends.
                        if (request != searchRequest) return;
                        gpsItems.clear();
                        gpsItems.addAll(data);

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            adapter.loading(false);
                            setLoading(false);
                        }
                        loading = false;
                    }

                    @Override
                    public void onError(String error) {
                        if (request != searchRequest) return;
                        if (adapter != null) {
                            adapter.loading(false);
                            adapter.notifyDataSetChanged();
                            setLoading(false);
                        }
                        // A failed search closes paging until the next search.
                        end = true;
                        loading = false;
                    }
                })
                .executeParallel(new GpsSearchListEndpoint(getCallback().getLanguages(), searchSection, getCallback().getCountries()));
    }

    @SuppressWarnings("Duplicates")
    private void downloadNext() {
        if (getCallback() == null || getContext() == null) return;

        // The ALL section is never paged: end is set and no request is made.
        if (searchSection == GpsSection.ALL) {
            end = true;
            return;
        }

        setLoading(true);
        loading = true;

        // Pages use the current input text, with the same parameter choice by section as in
        // downloadSearch.
        String search = input.getText().toString();

        Bundle params = new Bundle();
        params.putLong("id_user", getCallback().getLoggedUser().getId());
        params.putString("lang", getCallback().getLanguage());
        params.putString("hash", getCallback().getLoggedUser().getHash());
        if (searchSection != GpsSection.STATE_DISTRICT) {
            params.putInt("search", 1);
            params.putString("id_category", searchSection.toString());
            params.putString("name", search);
        } else {
            params.putString("title", search);
        }
        // The offset is the number of rows already loaded; for example, after 20 rows the next
        // page starts at 20.
        params.putInt("offset", gpsItems.size());

        new DownloadTask(getContext())
                .setParameters(params)
                .setCallback(new RestCallback<List<GpsItem>>() {
                    @Override
                    public void onSuccess(List<GpsItem> data) {
                        gpsItems.addAll(data);

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            adapter.loading(false);
                            setLoading(false);
                        }
                        // An empty page means the server has no more rows, so paging stops.
                        if (data.isEmpty()) {
                            end = true;
                        }
                        loading = false;
                    }

                    @Override
                    public void onError(String error) {
                        if (adapter != null) {
                            adapter.loading(false);
                            adapter.notifyDataSetChanged();
                            setLoading(false);
                        }
                        // A failed page also stops paging until a new search resets end.
                        end = true;
                        loading = false;
                    }
                })
                .executeParallel(new GpsSearchListEndpoint(getCallback().getLanguages(), searchSection, getCallback().getCountries()));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The parent fragment becomes the receiver of the final choice only if it implements the
        // callback.
        if (getParentFragment() != null && getParentFragment() instanceof  TagGPSAdapter.SearchGpsCallback) {
            selectListener = (TagGPSAdapter.SearchGpsCallback) getParentFragment();
        }

        // The activity supplies the user, the languages and the countries; if it does not
        // implement MainActivityCallback, callback stays null and the downloads return early.
        if (context instanceof MainActivityCallback) {
            callback = (MainActivityCallback) context;
        }
    }

    @Override
    public boolean toolbarPadding() {
        return true;
    }

    @Override
    public MainActivityCallback getCallback() {
        return callback;
    }
}
