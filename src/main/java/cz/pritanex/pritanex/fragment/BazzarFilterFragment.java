/*
 * Lets the user choose a sort order, a price range and an item state for bazaar listings. The
 * choices live in a Bundle of string keys, which is handed back to the marketplace page when the
 * user searches. onCreate starts from the previous filters or from newest-first defaults.
 * onViewCreated copies the bundle onto the selectable rows and price fields and then attaches text
 * watchers. Every price edit and every state tap runs checkHasProducts, which sends a list request
 * with the current filters and shows the empty layout instead of the search button when nothing
 * matches.
 */
package cz.pritanex.pritanex.fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.OnClick;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.adapter.HomePagesAdapter;
import cz.pritanex.pritanex.listener.MainFragmentManager;
import cz.pritanex.pritanex.model.BazzarItem;
import cz.pritanex.pritanex.rest.BazzarListEndpoint;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.RestCallback;

import java.util.List;

public class BazzarFilterFragment extends BaseFragment {

    /**
     * Argument key under which newInstance stores the previous filter bundle.
     */
    private static final String ARG_OLD_FILTERS = "old_filters";

    @BindView(R.id.empty_layout)
    protected ConstraintLayout emptyLayout;
    @BindView(R.id.bazzar_filter_from_new)
    protected LinearLayout fromNew;
    @BindView(R.id.bazzar_filter_from_cheap)
    protected LinearLayout fromCheap;
    @BindView(R.id.bazzar_filter_from_expensive)
    protected LinearLayout fromExpensive;
    @BindView(R.id.bazzar_filter_price_from)
    protected EditText priceFrom;
    @BindView(R.id.bazzar_filter_price_to)
    protected EditText priceTo;
    @BindView(R.id.bazzar_filter_state_all)
    protected LinearLayout stateAll;
    @BindView(R.id.bazzar_filter_state_0)
    protected LinearLayout state0;
    @BindView(R.id.bazzar_filter_state_1)
    protected LinearLayout state1;
    @BindView(R.id.bazzar_filter_state_2)
    protected LinearLayout state2;
    @BindView(R.id.bazzar_filter_search)
    protected Button searchBtn;

    /**
     * The working filter set, using the keys order_by, order_by_asc_or_desc, price_from, price_to
     * and item_state, plus any other keys the incoming bundle carried. Each selection changes it,
     * and it is sent both with the list request and back to the marketplace on search.
     */
    private Bundle filters;

    /**
     * oldFilters may be null. In that case onCreate falls back to the defaults from
     * createNewFilters.
     */
    public static BazzarFilterFragment newInstance(Bundle oldFilters) {
        BazzarFilterFragment fragment = new BazzarFilterFragment();
        Bundle args = new Bundle();
        args.putBundle(ARG_OLD_FILTERS, oldFilters);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "bazaar_filter";
    }

    @Override
    public boolean toolbarPadding() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // From API 26, deepCopy gives this screen its own copy, so edits here do not change
            // the caller's bundle. On older versions the bundle taken from the arguments is edited
            // in place.
            if (Build.VERSION.SDK_INT >= 26) {
                filters = getArguments().getBundle(ARG_OLD_FILTERS);
                if (filters != null) {
                    filters = filters.deepCopy();
                }
            } else {
                filters = getArguments().getBundle(ARG_OLD_FILTERS);
            }
        }
        // filters is still null when there are no arguments or no old filters, so it starts as
        // newest-first.
        if (filters == null) {
            filters = createNewFilters();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bazzar_filter, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (filters.containsKey("price_from")) {
            priceFrom.setText(filters.getString("price_from"));
        }
        if (filters.containsKey("price_to")) {
            priceTo.setText(filters.getString("price_to"));
        }
        // Maps the stored order to a row. "date_time" selects newest. "price" selects cheapest
        // when the direction is ASC, which is the default if the direction is missing, and
        // expensive otherwise. Any other order_by value selects no row and leaves the bundle
        // unchanged.
        if (filters.containsKey("order_by")) {
            String order = filters.getString("order_by");
            switch (order) {
                case "date_time":
                    doFromNew();
                    break;
                case "price":
                    if (filters.getString("order_by_asc_or_desc", "ASC").equals("ASC")) {
                        doFromCheap();
                    } else {
                        doFromExpensive();
                    }
                    break;
            }
        } else {
            doFromNew();
        }
        // An item_state of "0", "1" or "2" selects the matching row. Any other value, or no key,
        // selects all, which also removes the key. Each of these calls already runs
        // checkHasProducts before the watchers exist.
        if (filters.containsKey("item_state")) {
            String value = filters.getString("item_state");
            switch (value) {
                case "0":
                    doState0();
                    break;
                case "1":
                    doState1();
                    break;
                case "2":
                    doState2();
                    break;
                default:
                    doStateAll();
                    break;
            }
        } else {
            doStateAll();
        }

        // The watcher highlights a non-empty field and reruns the product check after every edit.
        // Typing "250" therefore sends three requests, one per character.
        priceFrom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    priceFrom.setBackgroundResource(R.drawable.gallery_filter_input_3_active);
                } else {
                    priceFrom.setBackgroundResource(R.drawable.gallery_filter_input_3);
                }
                checkHasProducts();
            }
        });
        priceTo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    priceTo.setBackgroundResource(R.drawable.gallery_filter_input_3_active);
                } else {
                    priceTo.setBackgroundResource(R.drawable.gallery_filter_input_3);
                }
                checkHasProducts();
            }
        });

        // Runs the check against the restored filters once both price watchers are attached.
        checkHasProducts();
    }

    /**
     * Copies the trimmed price text into the filters and removes the key when a field is blank, so
     * clearing a field drops that bound. For example, " 200 " is stored as "200", while "   "
     * removes price_from. The text is not checked to be a number.
     */
    private void buildFilters() {
        if (!priceFrom.getText().toString().trim().isEmpty()) {
            filters.putString("price_from", priceFrom.getText().toString().trim());
        } else {
            filters.remove("price_from");
        }
        if (!priceTo.getText().toString().trim().isEmpty()) {
            filters.putString("price_to", priceTo.getText().toString().trim());
        } else {
            filters.remove("price_to");
        }
    }

    /**
     * Requires the host activity to be MainActivity. The price fields are read again before the
     * filters go into the bind bundle. The inclusive pop removes the back-stack entry named after
     * this class and every entry above it. Only after that is the marketplace page bound with bind
     * type FILTER and the filters.
     */
    @OnClick(R.id.bazzar_filter_search)
    protected void search() {
        MainFragmentManager mainFragmentManager = ((MainActivity) getActivity()).getMainFragmentManager();
        Bundle bundle = new Bundle();
        bundle.putInt("bind_type", MarketplaceFragment.BIND_TYPE_FILTER);

        buildFilters();
        bundle.putBundle("filters", filters);

        getFragmentManager().popBackStackImmediate(BazzarFilterFragment.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        mainFragmentManager.bindItem(HomePagesAdapter.POSITION_MARKETPLACE, bundle);
    }

    /**
     * Resets the screen to newest-first, all states and empty prices. It also drops a "search" key
     * carried over from earlier filters, but other unknown keys stay. Clearing the price fields
     * fires their watchers, so a reset sends more than one request.
     */
    @OnClick(R.id.bazzar_filter_refresh)
    protected void refresh() {
        doFromNew();
        doStateAll();
        priceFrom.setText("");
        priceTo.setText("");
        filters.remove("search");
        checkHasProducts();
    }

    /**
     * Newest means date_time DESC, cheapest means price ASC and most expensive means price DESC.
     * The sort handlers do not call checkHasProducts, since ordering alone cannot change whether
     * any item matches.
     */
    @OnClick(R.id.bazzar_filter_from_new)
    protected void doFromNew() {
        fromCheap.setSelected(false);
        fromExpensive.setSelected(false);
        fromNew.setSelected(true);
        filters.putString("order_by", "date_time");
        filters.putString("order_by_asc_or_desc", "DESC");
    }

    @OnClick(R.id.bazzar_filter_from_cheap)
    protected void doFromCheap() {
        fromExpensive.setSelected(false);
        fromNew.setSelected(false);
        fromCheap.setSelected(true);
        filters.putString("order_by", "price");
        filters.putString("order_by_asc_or_desc", "ASC");
    }

    @OnClick(R.id.bazzar_filter_from_expensive)
    protected void doFromExpensive() {
        fromNew.setSelected(false);
        fromCheap.setSelected(false);
        fromExpensive.setSelected(true);
        filters.putString("order_by", "price");
        filters.putString("order_by_asc_or_desc", "DESC");
    }

    /**
     * Removing item_state sends the request without any state constraint.
     */
    @OnClick(R.id.bazzar_filter_state_all)
    protected void doStateAll() {
        stateAll.setSelected(true);
        state0.setSelected(false);
        state1.setSelected(false);
        state2.setSelected(false);
        filters.remove("item_state");
        checkHasProducts();
    }

    /**
     * Each state handler selects exactly one of the four rows, stores its state code as a string,
     * and rechecks for matches.
     */
    @OnClick(R.id.bazzar_filter_state_0)
    protected void doState0() {
        stateAll.setSelected(false);
        state0.setSelected(true);
        state1.setSelected(false);
        state2.setSelected(false);
        filters.putString("item_state", "0");
        checkHasProducts();
    }

    @OnClick(R.id.bazzar_filter_state_1)
    protected void doState1() {
        stateAll.setSelected(false);
        state1.setSelected(true);
        state0.setSelected(false);
        state2.setSelected(false);
        filters.putString("item_state", "1");
        checkHasProducts();
    }

    @OnClick(R.id.bazzar_filter_state_2)
    protected void doState2() {
        stateAll.setSelected(false);
        state2.setSelected(true);
        state1.setSelected(false);
        state0.setSelected(false);
        filters.putString("item_state", "2");
        checkHasProducts();
    }

    /**
     * These defaults are the same values that doFromNew writes.
     */
    private Bundle createNewFilters() {
        Bundle bundle = new Bundle();
        bundle.putString("order_by", "date_time");
        bundle.putString("order_by_asc_or_desc", "DESC");
        return bundle;
    }

    /**
     * Bound to a separate button and behaves exactly like refresh.
     */
    @OnClick(R.id.restart)
    protected void restart() {
        refresh();
    }

    /**
     * When b is true, the empty layout is shown and the search button is hidden, so a search known
     * to return nothing cannot be started. Otherwise the reverse applies.
     */
    private void isEmpty(boolean b) {
        if (b) {
            emptyLayout.setVisibility(View.VISIBLE);
            searchBtn.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            searchBtn.setVisibility(View.VISIBLE);
        }
    }

    // Queries the bazaar list with the current filters to toggle the empty state
    private void checkHasProducts() {
        // Builds the filters first so that the prices typed so far are included in the request.
        buildFilters();

        Bundle parameters = new Bundle();
        // The flag is 1 whenever filters holds any key. By the time onViewCreated has run,
        // order_by is always present, so in practice it is 1. putAll runs last, so the filter
        // values override the default ordering and any carried "search" entry overrides this flag.
        parameters.putInt("search", filters != null && !filters.isEmpty() ? 1 : 0);
        parameters.putString("lang", getCallback().getLanguage());
        parameters.putLong("id_user", getCallback().getLoggedUser().getId());
        parameters.putString("hash", getCallback().getLoggedUser().getHash());
        parameters.putString("order_by", "date_time");
        parameters.putString("order_by_asc_or_desc", "DESC");
        if (filters != null) {
            parameters.putAll(filters);
        }
        // A non-empty result shows the search button, while a null or empty result shows the empty
        // layout. An error also shows the search button, so a failed check does not block
        // searching.
        new DownloadTask(getContext())
                .setParameters(parameters)
                .setCallback(new RestCallback<List<BazzarItem>>() {
                    @Override
                    public void onSuccess(List<BazzarItem> items) {
                        if (items != null && !items.isEmpty()) {
                            isEmpty(false);
                        } else {
                            isEmpty(true);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        isEmpty(false);
                    }
                })
                .execute(new BazzarListEndpoint(getCallback().getCountries(), getCallback().getBazzarCategories(), false));
    }

    /**
     * The back action is handed to the host through getCallback().
     */
    @OnClick(R.id.toolbar_back)
    protected void backClick() {
        getCallback().triggerBackPress();
    }
}
