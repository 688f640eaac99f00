/*
 * Shows marketplace items from a parent BazzarManager in a two-column RecyclerView. The mode comes
 * from the manager's filter Bundle: a default browse list with a search, country and category
 * header, a saved list, a manage list, or one user's list. onAttach binds the parent, and the view
 * is built once and reused. Scrolling near the end asks the manager for the next page, and the
 * manager reports back through onRefresh(List), which clears the loading flag. Filter changes from
 * the header, pickers and dialogs are written into the shared Bundle, saved for the default list,
 * shown again through refreshHeader and then reloaded through onRefresh().
 */
package cz.pritanex.pritanex.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Slide;
import android.transition.TransitionManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.adapter.ABazzarAdapter;
import cz.pritanex.pritanex.adapter.BazzarAdapter;
import cz.pritanex.pritanex.adapter.BlogBestUsersAdapter;
import cz.pritanex.pritanex.adapter.ManageBazzarAdapter;
import cz.pritanex.pritanex.adapter.SavedBazzarAdapter;
import cz.pritanex.pritanex.dialog.BazzarActionMenuDialogFragment;
import cz.pritanex.pritanex.dialog.BazzarExtendedDialog;
import cz.pritanex.pritanex.dialog.BazzarMenuDialogFragment;
import cz.pritanex.pritanex.listener.BazzarCategorySelectListener;
import cz.pritanex.pritanex.listener.BazzarItemClickListener;
import cz.pritanex.pritanex.listener.BazzarManager;
import cz.pritanex.pritanex.listener.BazzarRefreshListener;
import cz.pritanex.pritanex.listener.CountrySelectListener;
import cz.pritanex.pritanex.model.BazzarCategory;
import cz.pritanex.pritanex.model.BazzarItem;
import cz.pritanex.pritanex.model.Country;
import cz.pritanex.pritanex.model.Language;
import cz.pritanex.pritanex.model.Stats;
import cz.pritanex.pritanex.model.User;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.rest.BaseEndpoint;
import cz.pritanex.pritanex.rest.BazzarSelectedCategoriesEndpoint;
import cz.pritanex.pritanex.rest.BazzarSelectedCountriesEndpoint;
import cz.pritanex.pritanex.rest.DeleteBazzarEndpoint;
import cz.pritanex.pritanex.rest.DoExtentBazzarEndpoint;
import cz.pritanex.pritanex.rest.DoFavouriteBazzarEndpoint;
import cz.pritanex.pritanex.rest.DoFavouriteUserEndpoint;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.LoggedUserInfoEndpoint;
import cz.pritanex.pritanex.rest.RestCallback;
import cz.pritanex.pritanex.rest.StatsEndpoint;
import cz.pritanex.pritanex.util.AnalyticsUtils;
import cz.pritanex.pritanex.util.BottomNavigationViewBehavior;
import cz.pritanex.pritanex.util.FilterPrefHelper;
import cz.pritanex.pritanex.util.FragmentHelper;
import cz.pritanex.pritanex.util.GlideApp;
import cz.pritanex.pritanex.util.NpaGridLayoutManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements the callback interfaces of its adapters, dialogs and pickers, so all of them report
 * user actions straight back to this fragment.
 */
public class BazzarListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, BazzarItemClickListener, BazzarRefreshListener, CountrySelectListener, BlogBestUsersAdapter.FavsCallback, BazzarAdapter.BazzarHeadListener, BazzarMenuDialogFragment.BazzarMenuListener, BazzarCategorySelectListener, BazzarActionMenuDialogFragment.BazzarActionMenuListener {

    /**
     * Used as boolean keys in the manager's filter Bundle to pick the list mode.
     */
    private static final String LIST_TYPE_MY = "my";
    public static final String LIST_TYPE_MANAGE = "manage";
    public static final String LIST_TYPE_LEADERBOARD = "leaderboard";

    /**
     * Static, so one value is shared by every instance; showBottomMenu writes it only when the
     * host is not a single-page screen.
     */
    private static boolean MENU_VISIBLE = true;

    /**
     * Read from the "first_instance" argument in onCreate; it stays false when no arguments were
     * set.
     */
    private boolean firstInstance;

    private RecyclerView recycler;
    /**
     * Its concrete type is picked in onCreateView from the list mode; createMainHeader casts it to
     * BazzarAdapter.
     */
    ABazzarAdapter adapter;
    protected SwipeRefreshLayout refreshLayout;
    /**
     * Set in onAttach from the parent fragment; it owns the item list and the filter Bundle that
     * every list-mode check reads.
     */
    BazzarManager bazzarManager;
    /**
     * True while a page or refresh request is in flight; the scroll listener will not request
     * another page until onRefresh(List) clears it.
     */
    private boolean loading = false;
    /**
     * True once a load returned no items; it stops further paging until the next pull-to-refresh.
     */
    private boolean end = false;
    /**
     * True when item 0 is fully visible; updated on every scroll and read by menuIconClick.
     */
    private boolean top = true;

    /**
     * Cached so that a return from the back stack reuses the same view hierarchy, adapter and
     * scroll position instead of inflating again.
     */
    private View rootView = null;

    @BindView(R.id.blog_list_header)
    protected FrameLayout headerLayout;
    @BindView(R.id.bazzar_tool_bar)
    protected FrameLayout toolBar;
    @BindView(R.id.bazzar_list_root)
    protected ConstraintLayout root;

    @BindView(R.id.manage_bazzar_no_results)
    protected View noResults;

    /**
     * -1 means no country chosen yet, and 0 means the lookup found none; createMainHeader and
     * refreshCategories treat both as unresolved.
     */
    private long currentCountry = -1;
    private String countryName = "";
    private String countryISO = "";

    /**
     * null means no parent category is selected; getCategories then returns null and the header
     * shows no subcategories.
     */
    private Long parentCategoryId = null;
    private String parentCategoryName = "";

    /**
     * The subcategory selection string, as received in onSubcategoriesChange and stored under
     * "id_category" in the filters.
     */
    private String categoryIds = "";

    /**
     * Time of the last keystroke in milliseconds, used to debounce search refreshes.
     */
    private long lastSearchChange = 0;

    /**
     * Position of the item whose detail was opened; onCreateView consumes it to animate that row
     * when the list comes back.
     */
    private int backFromPosition = -1;

    public static BazzarListFragment newInstance() {
        return new BazzarListFragment();
    }

    /**
     * Stores the flag under "first_instance", the same key onCreate reads back.
     */
    public static BazzarListFragment newInstance(boolean firstInstance) {
        Bundle args = new Bundle();
        BazzarListFragment fragment = new BazzarListFragment();
        args.putBoolean("first_instance", firstInstance);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false when the fragment has no arguments or lacks the key.
        firstInstance = getArguments() != null && getArguments().getBoolean("first_instance", false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Country fields are saved only once a country is chosen. When they are missing, the
        // restore path reads country_id as 0 and resolves the country again.
        if (currentCountry != -1) {
            outState.putLong("country_id", currentCountry);
            outState.putString("country_name", countryName);
            outState.putString("country_iso", countryISO);
        }
        // When no parent category is saved, restore reads the -1 default and turns it back into
        // null.
        if (parentCategoryId != null) {
            outState.putLong("id_category_parent", parentCategoryId);
            outState.putString("parent_category_name", parentCategoryName);
            outState.putString("id_category", categoryIds);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        // The view is inflated only on the first call; later calls return the cached rootView,
        // with the adapter state kept.
        if (rootView == null) {

            View view = inflater.inflate(R.layout.fragment_bazzar_list, container, false);
            // On a fresh start, loading is set so the scroll listener cannot request a second page
            // before the first refresh result arrives.
            if (savedInstanceState == null) {
                loading = true;
            }

            // Two columns; the same span count is passed to the adapter below so that it can lay
            // out full-width rows.
            NpaGridLayoutManager mRecyclerViewLayoutManager = new NpaGridLayoutManager(getContext(), 2);

            recycler = view.findViewById(R.id.bazzar_list_recycler);
            recycler.setLayoutManager(mRecyclerViewLayoutManager);
            // Caching settings meant to keep scrolling smooth with image-heavy cards.
            recycler.setHasFixedSize(true);
            recycler.setItemViewCacheSize(20);
            recycler.setDrawingCacheEnabled(true);
            recycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

            ((SimpleItemAnimator) recycler.getItemAnimator()).setSupportsChangeAnimations(false);

            // Manage mode is checked first and saved mode second; the default list always gets a
            // BazzarAdapter, which createMainHeader relies on when it casts the adapter.
            if (bazzarManager.getFilters() != null && bazzarManager.getFilters().getBoolean(LIST_TYPE_MANAGE, false)) {
                adapter = new ManageBazzarAdapter(bazzarManager.getBazzarItems(), getActivity(), this);
            } else if (isFavList()) {
                adapter = new SavedBazzarAdapter(bazzarManager.getBazzarItems(), getActivity(), this);
            } else {
                adapter = new BazzarAdapter(bazzarManager.getBazzarItems(), getActivity(), this);
            }
            adapter.setLayoutManager(mRecyclerViewLayoutManager, 2);
            recycler.setAdapter(adapter);

            recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // The cast assumes the grid layout manager set above extends
                    // LinearLayoutManager.
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int completelyTop = layoutManager.findFirstCompletelyVisibleItemPosition();
                    top = completelyTop == 0;

                    // Pages in early: with 20 items, the next page is requested once the last
                    // fully visible position reaches 17 (20 - 3), but only when nothing is loading
                    // and the end was not reached.
                    if (!loading && !end && (((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition()) >= recyclerView.getLayoutManager().getItemCount() - 3) {
                        bazzarManager.loadNext(BazzarListFragment.this);
                        loading = true;
                        // The adapter change is posted rather than made directly, because
                        // RecyclerView rejects adapter updates made inside a scroll callback.
                        new Handler().post(() -> adapter.loading(true, false));
                    }
                }
            });

            refreshLayout = view.findViewById(R.id.bazzar_refresh);
            refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
            refreshLayout.setOnRefreshListener(this);

            // Falls back to a direct lookup when view binding has not filled root yet.
            if (root == null) {
                root = view.findViewById(R.id.bazzar_list_root);
            }

            rootView = view;
        }

        // Runs on every view creation, including reuse from the back stack, so the item opened
        // last gets its animation once and the marker is then cleared.
        if (backFromPosition != -1) {
            adapter.notifyItemAnimated(backFromPosition);
            backFromPosition = -1;
        }

        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The bottom toolbar is shown only for the default browse list and hidden for the saved,
        // manage and user lists.
        showBottomMenu(isDefaultList());

        if (bazzarManager.getFilters() != null && !bazzarManager.getFilters().containsKey("id_user_show") && !bazzarManager.getFilters().getBoolean(LIST_TYPE_MY, false)) {
            if (bazzarManager.getFilters().getBoolean(LIST_TYPE_MANAGE, false)) {

            }
        }


        if (isDefaultList()) {
            createMainHeader(savedInstanceState);
        }
        // Saved and manage lists get a static title header and load at once. The saved list skips
        // this when it sits inside the saved-posts screen.
        if (isFavList() && !bazzarManager.getFilters().getBoolean("savedPostsFragment", false)) {
            createTitleHeader(R.layout.bazzar_list_title_header_fav);
            onRefresh();
        } else if (isManageList()) {
            createTitleHeader(R.layout.bazzar_list_title_header_manage);
            onRefresh();
        }

        // The cast assumes the toolbar's parent is a CoordinatorLayout; the attached behavior then
        // moves the toolbar as the list scrolls.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) toolBar.getLayoutParams();
        BottomNavigationViewBehavior behavior = new BottomNavigationViewBehavior();
        layoutParams.setBehavior(behavior);

    }

    /**
     * Replaces whatever is in the header container with one inflated layout. It does nothing when
     * the fragment is detached.
     */
    private void createTitleHeader(int headerItem) {

        if (getActivity() == null) {
            return;
        }

        // Inflated without a parent, so any layout parameters on the root of the XML are not
        // applied.
        View item = LayoutInflater.from(getContext()).inflate(headerItem, null);

        headerLayout.removeAllViews();
        headerLayout.addView(item);
    }


    /**
     * Znovu načtení seznamu
     */
    @Override
    public void onRefresh(List<BazzarItem> list) {

        // Called by the manager when a load finishes, and it turns off the adapter's loading row.
        // A null or empty batch sets end, which stops paging. A non-empty batch clears end only
        // when an adapter exists.
        if (adapter != null) {
            adapter.loading(false, true);
        }
        loading = false;
        if (list == null || list.size() == 0) {
            end = true;
        } else {
            if (adapter != null) {
                end = false;
            }
        }

        // The empty-state view is shown only for the saved list, and only when the manager holds
        // no items at all.
        if (bazzarManager != null && isFavList() && bazzarManager.getBazzarItems().isEmpty() && noResults != null) {
            noResults.setVisibility(View.VISIBLE);
        } else {
            if (noResults != null) {
                noResults.setVisibility(View.GONE);
            }
        }

        // Assumes onCreateView has already created refreshLayout.
        refreshLayout.setRefreshing(false);
    }

    /**
     * Znovu načtení seznamu při refresh manažeru
     */
    @Override
    public void onRefresh() {
        // Clears end so paging can resume after a reload, and sets loading so scrolling cannot
        // start a page request that would race the refresh. The manager answers through
        // onRefresh(List).
        end = false;
        loading = true;

        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
        if (adapter != null) {
            adapter.loading(true, true);
        }
        bazzarManager.refresh(BazzarListFragment.this);
    }

    @Override
    public void onBazzarItemClick(BazzarItem bazzarItem, int position, boolean myBazzar) {
        // The manager records the tapped position before the detail screen opens.
        bazzarManager.changePosition(position);
        BazzarDetailFragment bazzarDetailFragment = BazzarDetailFragment.newInstance(bazzarItem, myBazzar);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Inside the saved-posts screen, the detail is added on top of this list in that screen's
        // container. Otherwise it replaces the market container, and back-stack navigation returns
        // here.
        if (isFavList() && bazzarManager.getFilters().getBoolean("savedPostsFragment", false)) {
            transaction.addToBackStack(bazzarDetailFragment.getClass().getSimpleName()).add(R.id.saved_posts_container, bazzarDetailFragment, bazzarDetailFragment.getClass().getSimpleName()).commitAllowingStateLoss();
        } else {
            transaction.addToBackStack(bazzarDetailFragment.getClass().getSimpleName()).replace(R.id.market_container, bazzarDetailFragment, bazzarDetailFragment.getClass().getSimpleName()).commit();
        }
        // Remembered so that onCreateView can animate this row when the user comes back.
        backFromPosition = position;
    }

    @Override
    public void onBazzarItemClick(BazzarItem bazzarItem, int position) {
        onBazzarItemClick(bazzarItem, position, false);
    }

    @Override
    public void onBazzarEditClick(BazzarItem about, int position) {
        // The item id is taken from the manager's list at the given position, not from the item
        // that was passed in.
        getCallback().replaceFragment(AddBazzarFragment.newInstance(bazzarManager.getBazzarItem(position).getId()), true);
    }

    @Override
    public void goToMarketplace() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.pritanex.com/cs/marketplace/")));
    }

    @Override
    public boolean isCZUser() {
        // Without an attached activity callback, the user is treated as not Czech.
        if (callback == null) {
            return false;
        }

        return callback.isCZUser();
    }

    @Override
    public void onBazzarActionClick(BazzarItem bazzarItem, int position) {

        // The action menu receives the first image URL, or an empty string when the item has no
        // images.
        String bazzarImage = "";
        if (bazzarItem.getImages() != null && bazzarItem.getImages().size() > 0) {
            bazzarImage = bazzarItem.getImages().get(0);
        }

        BazzarActionMenuDialogFragment.newInstance(bazzarItem.getId(), bazzarImage, position).show(getChildFragmentManager(), BazzarActionMenuDialogFragment.class.getSimpleName());
    }

    /**
     * Asks for confirmation in a bottom sheet before extending. The confirm and cancel buttons use
     * the same ids as the delete dialog layouts.
     */
    @Override
    public void onActionExtent(long bazzarId, int position) {

        if (getContext() == null) {
            return;
        }

        BottomSheetDialog dialog = new BottomSheetDialog(getContext());
        View view = getLayoutInflater().inflate(R.layout.edit_about_extend_dialog, null);

        ImageButton delete = view.findViewById(R.id.delete_about_d_delete);
        ImageButton cancel = view.findViewById(R.id.delete_about_d_cancel);

        dialog.setContentView(view);
        dialog.show();

        cancel.setOnClickListener(v -> dialog.dismiss());

        // On confirm, sendExtend sends the request, and on success it shows a dialog and reloads
        // the list.
        delete.setOnClickListener(v -> {
            sendExtend(bazzarId);
            dialog.dismiss();
        });

    }

    @Override
    public void onActionEdit(long bazzarId, int position) {
        getCallback().replaceFragment(AddBazzarFragment.newInstance(bazzarId), true);
    }

    /**
     * The deletion happens only after the user confirms in the bottom sheet; the row is taken out
     * only when the server reports success.
     */
    @Override
    public void onActionDelete(long id, int position) {

        if (getContext() == null) {
            return;
        }

        BottomSheetDialog dialog = new BottomSheetDialog(getContext());
        View view = getLayoutInflater().inflate(R.layout.edit_about_delete_dialog, null);

        ImageButton delete = view.findViewById(R.id.delete_about_d_delete);
        ImageButton cancel = view.findViewById(R.id.delete_about_d_cancel);

        dialog.setContentView(view);
        dialog.show();

        cancel.setOnClickListener(v -> dialog.dismiss());

        delete.setOnClickListener(v -> {
            Bundle data = new Bundle();

            // Each request carries the language, the logged user's id and hash, and the id of the
            // item to delete.
            data.putString("lang", getCallback().getLanguage());
            data.putString("hash", getCallback().getLoggedUser().getHash());
            data.putLong("id_user", getCallback().getLoggedUser().getId());
            data.putLong("id", id);

            new DownloadTask(getContext()).setData(data).setCallback(new RestCallback() {
                @Override
                public void onSuccess(Object result) {
                    if (bazzarManager != null && bazzarManager.getBazzarItems() != null && adapter != null) {
                        // Looked up by id, since the list may have changed since the dialog opened.
                        // The list and the adapter are changed together so the removal animation
                        // matches the data.
                        List<BazzarItem> items = bazzarManager.getBazzarItems();
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i) != null && items.get(i).getId() == id) {
                                items.remove(i);
                                adapter.notifyItemRemoved(i);
                                break;
                            }
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    // Falls back to a generic text when the server gives no error message.
                    Toast.makeText(getContext(), error != null ? error : "Error", Toast.LENGTH_LONG).show();
                }
            }).execute(new DeleteBazzarEndpoint());
            dialog.dismiss();
        });
    }

    /**
     * Same confirm-and-delete flow as onActionDelete, but the id comes from the item. It is
     * compared with equals, because comparing two Long objects with == would compare references.
     */
    @Override
    public void onBazzarDeleteClick(BazzarItem about, int position) {
        if (getContext() == null) {
            return;
        }

        BottomSheetDialog dialog = new BottomSheetDialog(getContext());
        View view = getLayoutInflater().inflate(R.layout.edit_about_delete_dialog, null);

        ImageButton delete = view.findViewById(R.id.delete_about_d_delete);
        ImageButton cancel = view.findViewById(R.id.delete_about_d_cancel);

        dialog.setContentView(view);
        dialog.show();

        cancel.setOnClickListener(v -> dialog.dismiss());

        delete.setOnClickListener(v -> {
            Bundle data = new Bundle();

            data.putString("lang", getCallback().getLanguage());
            data.putString("hash", getCallback().getLoggedUser().getHash());
            data.putLong("id_user", getCallback().getLoggedUser().getId());
            data.putLong("id", about.getId());

            new DownloadTask(getContext()).setData(data).setCallback(new RestCallback() {
                @Override
                public void onSuccess(Object result) {
                    if (bazzarManager != null && bazzarManager.getBazzarItems() != null && adapter != null) {
                        List<BazzarItem> items = bazzarManager.getBazzarItems();
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i) != null && about.getId().equals(items.get(i).getId())) {
                                items.remove(i);
                                adapter.notifyItemRemoved(i);
                                break;
                            }
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    Toast.makeText(getContext(), error != null ? error : "Error", Toast.LENGTH_LONG).show();
                }
            }).execute(new DeleteBazzarEndpoint());
            dialog.dismiss();
        });
    }

    @Override
    public void onRemoveBazzarFromFav(BazzarItem bazzarItem, int position) {

        // Does nothing for a null item or a detached fragment.
        if (bazzarItem == null || getContext() == null) {
            return;
        }

        BottomSheetDialog dialog = new BottomSheetDialog(getContext());
        View view = getLayoutInflater().inflate(R.layout.edit_about_remove_fav_dialog, null);

        ImageButton delete = view.findViewById(R.id.delete_about_d_delete);
        ImageButton cancel = view.findViewById(R.id.delete_about_d_cancel);

        dialog.setContentView(view);
        dialog.show();

        cancel.setOnClickListener(v -> dialog.dismiss());

        delete.setOnClickListener(v -> {
            // The request goes out without a callback, and the row is removed by position at once,
            // before the server answers.
            sendFav(bazzarItem.getId());
            if (bazzarManager != null && bazzarManager.getBazzarItems() != null && adapter != null) {
                bazzarManager.getBazzarItems().remove(position);
                adapter.notifyItemRemoved(position);
            }
            dialog.dismiss();
        });

    }

    @Override
    public void onActionUserClick(BazzarItem bazzarItem) {
        // Users without info or with id 0 have no profile to open.
        if (bazzarItem.getUserInfo() == null || bazzarItem.getUserInfo().getId() == 0) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putLong("id", bazzarItem.getUserInfo().getId());
        // Opens a new MainActivity at the profile screen, with the user id passed under "id".
        getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_PROFILE, bundle, true), MainActivity.MAIN_REQUEST_CODE);
    }

    @Override
    public void onAddPost() {
        getCallback().replaceFragment(AddBazzarFragment.newInstance(null), true);
    }

    @Override
    public void onEditPosts() {
        // Builds nested filters holding the manage flag, the user id and a date ordering. The new
        // marketplace screen therefore opens this fragment in manage mode; the "id_user_show" key
        // also makes it a user list, so it is not the default list.
        Bundle args = new Bundle();
        Bundle bundle = new Bundle();
        bundle.putLong("id_user_show", getCallback().getLoggedUser().getId());
        bundle.putString("order_by", "date_time");
        bundle.putBoolean(LIST_TYPE_MANAGE, true);
        args.putBundle("filters", bundle);
        args.putInt("bind_type", MarketplaceFragment.BIND_TYPE_FILTER);
        getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_MARKETPLACE, args, true), MainActivity.MAIN_REQUEST_CODE);
    }

    @Override
    public void onSavedPosts() {
        // The "filter_fav" flag makes the opened list a saved list, as checked by isFavList.
        Bundle args = new Bundle();
        Bundle bundle = new Bundle();
        bundle.putBoolean("filter_fav", true);
        bundle.putString("order_by", "date_time");
        args.putBundle("filters", bundle);
        args.putInt("bind_type", MarketplaceFragment.BIND_TYPE_FILTER);

        getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_MARKETPLACE, args, true), MainActivity.MAIN_REQUEST_CODE);
    }

    @OnClick(R.id.add_to_blog)
    protected void addToBlog() {
        // The menu dialog is told whether non-default filters are active, as decided by
        // hasFilters.
        BazzarMenuDialogFragment.newInstance(hasFilters()).show(getChildFragmentManager(), BazzarMenuDialogFragment.class.getSimpleName());
    }

    /**
     * Shows the toolbar and scrolls back to the top. When the list is already at the top, a second
     * tap reloads it instead.
     */
    public void menuIconClick() {
        showBottomMenu(true);
        if (top) {
            onRefresh();
            refreshLayout.setRefreshing(true);
        }

        recycler.smoothScrollToPosition(0);

        toolBar.clearAnimation();
        // Moves the toolbar back to its resting place, in case the scroll behavior had slid it
        // away.
        toolBar.animate().translationY(0).setDuration(200);

    }

    /**
     * On API 21 and up, the change slides in or out from the bottom. INVISIBLE keeps the toolbar's
     * space in the layout.
     */
    private void showBottomMenu(boolean visible) {
        if (toolBar != null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Slide slide = new Slide(Gravity.BOTTOM);
                TransitionManager.beginDelayedTransition(toolBar, slide);
            }
            toolBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

        // Requires an attached callback; the static flag is updated only for multi-page hosts.
        if (!getCallback().isSinglePage()) {
            MENU_VISIBLE = visible;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a BazzarManager parent is accepted. Most other methods use bazzarManager without a
        // null check, so this fragment must be hosted by one.
        if (getParentFragment() instanceof BazzarManager) {
            bazzarManager = (BazzarManager) getParentFragment();
        }
    }

    /**
     * Null filters give the default list. {"filter_fav": true} gives the saved list, and any
     * "id_user_show" key gives a user list.
     */
    private boolean isDefaultList() {
        return !isFavList() && !isUserList() && !isManageList();
    }

    private boolean isFavList() {
        return bazzarManager.getFilters() != null && bazzarManager.getFilters().getBoolean("filter_fav", false);
    }

    private boolean isManageList() {
        return bazzarManager.getFilters() != null && bazzarManager.getFilters().getBoolean(LIST_TYPE_MANAGE, false);
    }

    private boolean isUserList() {
        return bazzarManager.getFilters() != null && bazzarManager.getFilters().containsKey("id_user_show");
    }

    @Override
    public void onResume() {
        super.onResume();

        // The manager decides whether a reload is due on resume, for example after the user
        // returns from another screen.
        if (bazzarManager.mayRefresh()) {
            refreshLayout.setRefreshing(true);
            onRefresh();
        }
        // The default list fetches the country and category choices again on every resume.
        if (isDefaultList()) {
            refreshCountries();
            refreshCategories();
        }
    }

    /**
     * Sets the title from the list mode, opens the profile on tap, and fills the counters from the
     * second entry of the stats list, so the response must hold at least two entries.
     */
    private void createMyHeader(UserInfo user, View header) {

        TextView title = header.findViewById(butterknife.R.id.title);

        if (bazzarManager.getFilters().getBoolean(LIST_TYPE_MY, false)) {
            title.setText(getString(R.string.blog_my));
        } else if (bazzarManager.getFilters().getBoolean(LIST_TYPE_MANAGE, false)) {
            title.setText(getString(R.string.blog_manage));
        }

        header.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putLong("id", user.getId());
            getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_PROFILE, bundle, true), MainActivity.MAIN_REQUEST_CODE);
        });


        downloadStats(user, new RestCallback<List<Stats>>() {
            @Override
            public void onSuccess(List<Stats> result) {
                // Skips the update when the view was destroyed before the response arrived.
                if (header == null || getView() == null) {
                    return;
                }
                ((TextView) header.findViewById(R.id.gallery_header_dislikes)).setText(String.valueOf(result.get(1).getLikes()));
                ((TextView) header.findViewById(R.id.gallery_header_likes)).setText(String.valueOf(result.get(1).getTotal()));
                ((TextView) header.findViewById(R.id.gallery_header_views)).setText(String.valueOf(result.get(1).getViews()));
            }

            @Override
            public void onError(String error) {

            }
        });

    }

    /**
     * Fills a profile header with the name, the avatar and country flag, and one flag per
     * language. Flags load from assets by lowercase ISO code, so "DE" becomes flags/de.png.
     */
    private void createOtherHeader(UserInfo user, View header) {

        TextView userName = header.findViewById(R.id.gallery_header_user_name);
        ImageView avatar = header.findViewById(R.id.gallery_header_user_avatar);
        ImageView country = header.findViewById(R.id.gallery_header_user_country);
        LinearLayout flagsContainer = header.findViewById(R.id.gallery_header_flags_container);

        userName.setText(user.getDisplayName());
        GlideApp.with(this).load(user.getPhotoURL()).placeholder(R.drawable.profile_avatar).into(avatar);
        GlideApp.with(this).load(Uri.parse("file:///android_asset/flags/" + user.getCountry().toLowerCase(Locale.ROOT) + ".png")).dontAnimate().into(country);

        Resources r = getContext().getResources();
        // Converts dp to pixels for the current screen; at density 2.0, 14dp gives 28px icons and
        // 5dp gives a 10px right gap.
        final int iconWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, r.getDisplayMetrics());
        final int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());

        for (Language language : user.getLanguages()) {

            CircleImageView flag = new CircleImageView(getContext());

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconWidth, iconWidth);
            layoutParams.setMargins(0, 0, left, 0);
            flag.setLayoutParams(layoutParams);

            GlideApp.with(this).load(Uri.parse("file:///android_asset/flags/" + language.getIso().toLowerCase(Locale.ROOT) + ".png"))
                    .dontAnimate().into(flag);

            flagsContainer.addView(flag);
        }


        TextView title = header.findViewById(R.id.gallery_header_title);
        header.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putLong("id", user.getId());
            getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_PROFILE, bundle, true), MainActivity.MAIN_REQUEST_CODE);
        });


        downloadStats(user, new RestCallback<List<Stats>>() {
            @Override
            public void onSuccess(List<Stats> result) {
                if (header == null || getView() == null) {
                    return;
                }
                ((TextView) header.findViewById(R.id.gallery_header_likes)).setText(String.valueOf(result.get(1).getLikes()));
                ((TextView) header.findViewById(R.id.gallery_header_dislikes)).setText(String.valueOf(result.get(1).getDislikes()));
                ((TextView) header.findViewById(R.id.gallery_header_views)).setText(String.valueOf(result.get(1).getViews()));

                // Appends the total to the title text already there, for example "Posts" becomes
                // "Posts (12)".
                title.setText(title.getText() + " (" + String.valueOf(result.get(1).getTotal()) + ")");
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * Sends the user's id along with the caller's credentials; the account type picks the stats
     * endpoint variant.
     */
    private void downloadStats(UserInfo user, RestCallback<List<Stats>> callback) {

        Bundle data = new Bundle();

        data.putString("lang", getCallback().getLanguage());
        data.putLong("id_user", getCallback().getLoggedUser().getId());
        data.putString("hash", getCallback().getLoggedUser().getHash());
        data.putLong("id", user.getId());

        new DownloadTask(getContext()).setParameters(data).setCallback(callback).execute(new StatsEndpoint(user.getAccountType()));
    }


    /**
     * On a fresh start, reads the parent category and country from the filters and resolves the
     * country from the user when none is set. After re-creation, it restores the saved fields
     * instead. Both paths finish by attaching this fragment as the header listener and drawing the
     * header.
     */
    private void createMainHeader(Bundle savedInstanceState) {
        Log.d("bazzarlist", "create main header");
        if (savedInstanceState == null) {

            if (bazzarManager.getFilters() != null) {
                // -1 is the "missing" default and is turned into null. getCategoryById(null) then
                // finds nothing, because equals(null) is false.
                parentCategoryId = bazzarManager.getFilters().getLong("id_category_parent", -1);
                if (parentCategoryId == -1) {
                    parentCategoryId = null;
                }
                BazzarCategory category = getCategoryById(parentCategoryId);
                if (category != null) {
                    parentCategoryName = category.getName();
                }
                // Falls back to ";" when no subcategories are stored.
                categoryIds = bazzarManager.getFilters().getString("id_category", ";");
            }

            if (bazzarManager.getFilters() != null && bazzarManager.getFilters().containsKey("id_country")) {
                Country country = getCountryById(bazzarManager.getFilters().getLong("id_country"));
                if (country != null) {
                    currentCountry = country.getId();
                    countryName = country.getName();
                    countryISO = country.getIso();

                }

                // A reload happens only when the manager holds no items, so results that are
                // already loaded are kept.
                if (bazzarManager.getBazzarItems().isEmpty()) {
                    onRefresh();
                }
            } else {
                getCurrentCountry();
            }

        } else {
            // country_id reads as 0 when it was never saved, and that value leads to
            // getCurrentCountry below.
            currentCountry = savedInstanceState.getLong("country_id");
            countryName = savedInstanceState.getString("country_name");
            countryISO = savedInstanceState.getString("country_iso");

            parentCategoryId = savedInstanceState.getLong("id_category_parent", -1);
            if (parentCategoryId == -1) {
                parentCategoryId = null;
            }
            parentCategoryName = savedInstanceState.getString("parent_category_name", "");
            categoryIds = savedInstanceState.getString("id_category", ";");

            // A country that is unknown (-1) or was not found (0) is resolved again; otherwise the
            // list reloads with the restored filters.
            if (currentCountry == 0 || currentCountry == -1) {
                getCurrentCountry();
            } else {
                onRefresh();
            }
        }


        ((BazzarAdapter) adapter).headerListener = this;
        refreshHeader();
    }

    @Override
    public void onUserClick(UserInfo user, boolean openStory) {
        // Opens the story only when one was asked for and the user has one. Otherwise it opens the
        // profile on tab index 1 and logs a "recommended_author" event.
        if (openStory && user != null && user.isHasStory()) {
            getCallback().replaceFragment(StoryDetailFragment.newInstanceUser(user.getId()), true);
        } else {
            Bundle bundle = new Bundle();
            bundle.putLong("id", user.getId());
            bundle.putInt("tab_pos", 1);
            getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_PROFILE, bundle, true), MainActivity.MAIN_REQUEST_CODE);

            if (getCallback() != null && getCallback().getFirebaseAnalytics() != null) {
                Bundle b = new Bundle();
                b.putLong("user_id", user.getId());
                getCallback().getFirebaseAnalytics().logEvent("recommended_author", b);
            }
        }
    }

    @Override
    public void follow(UserInfo user) {
        // Sends the follow request without waiting for a result, then logs a "user_follow" event
        // with the place set to "bazaar_detail".
        Bundle data = new Bundle();

        data.putString("lang", getCallback().getLanguage());
        data.putLong("id_user", getCallback().getLoggedUser().getId());
        data.putString("hash", getCallback().getLoggedUser().getHash());
        data.putLong("id_user_other", user.getId());

        new DownloadTask(getContext()).setData(data).execute(new DoFavouriteUserEndpoint());

        Bundle bundle = new Bundle();
        bundle.putString("place", "bazaar_detail");
        bundle.putLong("user_id", getCallback().getLoggedUser().getId());
        bundle.putLong("visited_user_id", user.getId());
        AnalyticsUtils.logEvent(getContext(), "user_follow", bundle);
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void onSearchChanged(String search) {

        // Debounce: each keystroke stamps the time and schedules a check 1000 ms later, and only a
        // check that finds more than 900 ms of quiet refreshes. Keys at t=0 and t=500 give checks
        // at 1000 (500 ms elapsed, skipped) and 1500 (1000 ms, refresh).
        lastSearchChange = System.currentTimeMillis();

        new Handler().postDelayed(() -> {

            if ((System.currentTimeMillis() - lastSearchChange > 900)) {
                // bude cekat na konci zadavani
                if (getCallback() != null && bazzarManager != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("section", "bazaar");
                    bundle.putString("input", search);
                    bundle.putLong("user_id", getCallback().getLoggedUser().getId());
                    AnalyticsUtils.logEvent(getContext(), "search", bundle);

                    onRefresh();
                }
            }
        }, 1000);

        // The search text goes into the filters right away, so the delayed refresh reads the
        // latest value; for the default list it is also saved.
        if (bazzarManager != null && isDefaultList()) {
            bazzarManager.getFilters().putString("name", search);
            FilterPrefHelper.savePreferencesBundle(getContext(), "bazzar", bazzarManager.getFilters());
        }
    }

    @Override
    public void onCountryClick() {
        // The picker is shown as a dialog on the child fragment manager, added to its back stack
        // and preset to the current country.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        CountryPickerFragment cpf = CountryPickerFragment.newInstanceGps(getCountryById(currentCountry));
        transaction.addToBackStack(cpf.getClass().getSimpleName());
        cpf.show(transaction, cpf.getClass().getSimpleName());
    }

    @Override
    public void onMultipleSelect(List<Country> countries) {
    }

    @Override
    public void onFilterClick() {
        // Filtering is handled by the marketplace parent; under any other parent the tap does
        // nothing.
        if (getParentFragment() != null && getParentFragment() instanceof MarketplaceFragment) {
            ((MarketplaceFragment) getParentFragment()).filter();
        }


    }

    @Override
    public void onCategoriesClick() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The category picker opens with the current parent category preselected.
        BazzarCategoryPickerFragment cpf = BazzarCategoryPickerFragment.newInstance(parentCategoryId, true);
        transaction.addToBackStack(cpf.getClass().getSimpleName());
        cpf.show(transaction, cpf.getClass().getSimpleName());
    }

    @Override
    public void onResetFilters() {
        // Clears price and state and restores date ordering, descending, which makes hasFilters
        // return false. Search text and categories stay unchanged.
        if (bazzarManager != null && isDefaultList()) {
            bazzarManager.getFilters().remove("price_from");
            bazzarManager.getFilters().remove("price_to");
            bazzarManager.getFilters().remove("item_state");
            bazzarManager.getFilters().putString("order_by", "date_time");
            bazzarManager.getFilters().putString("order_by_asc_or_desc", "DESC");
            FilterPrefHelper.savePreferencesBundle(getContext(), "bazzar", bazzarManager.getFilters());
        }
        refreshHeader();
        onRefresh();
    }

    @Override
    public void onResetCategory() {
        // Passing null clears the parent category and its subcategories.
        onSelectParentBazzarCategory(null);
    }

    @Override
    public void onSubcategoriesChange(String selected) {
        // The local field changes for every list mode, but the shared filters and saved
        // preferences change only for the default list.
        categoryIds = selected;
        if (bazzarManager != null && isDefaultList()) {

            bazzarManager.getFilters().putString("id_category", categoryIds);

            FilterPrefHelper.savePreferencesBundle(getContext(), "bazzar", bazzarManager.getFilters());
        }

        refreshHeader();
        onRefresh();
    }

    @Override
    public void restartFilters() {
        // Unlike onResetFilters, this also clears the search text and both category keys. The
        // local category fields are cleared for every list mode.
        parentCategoryId = null;
        parentCategoryName = "";
        categoryIds = "";

        if (bazzarManager != null && isDefaultList()) {
            bazzarManager.getFilters().remove("name");
            bazzarManager.getFilters().remove("id_category_parent");
            bazzarManager.getFilters().remove("id_category");
            bazzarManager.getFilters().remove("price_from");
            bazzarManager.getFilters().remove("price_to");
            bazzarManager.getFilters().remove("item_state");
            bazzarManager.getFilters().putString("order_by", "date_time");
            bazzarManager.getFilters().putString("order_by_asc_or_desc", "DESC");
            FilterPrefHelper.savePreferencesBundle(getContext(), "bazzar", bazzarManager.getFilters());
        }

        refreshHeader();
        onRefresh();
    }

    @Override
    public void onSelectParentBazzarSubCategory(BazzarCategory category) {

    }

    @Override
    public void onSelectParentBazzarCategory(BazzarCategory category) {
        // Exits without reloading when nothing changes: both values are null, or the same parent
        // is selected again.
        if (category == null && parentCategoryId == null) {
            return;
        }

        if (category != null && category.getId().equals(parentCategoryId)) {
            return;
        }

        // Clearing the parent drops the subcategories too, and picking a new parent empties the
        // subcategory selection, so stale child ids are never sent.
        if (category == null) {
            parentCategoryId = null;
            parentCategoryName = "";
            categoryIds = "";
            bazzarManager.getFilters().remove("id_category");
            bazzarManager.getFilters().remove("id_category_parent");
        } else {
            parentCategoryId = category.getId();
            parentCategoryName = category.getName();
            categoryIds = "";

            bazzarManager.getFilters().remove("id_category");
            bazzarManager.getFilters().putLong("id_category_parent", parentCategoryId);
        }

        // Filters are saved to preferences only for the default list.
        if (isDefaultList()) {
            FilterPrefHelper.savePreferencesBundle(getContext(), "bazzar", bazzarManager.getFilters());
        }

        refreshHeader();

        onRefresh();

    }

    @Override
    public void onSelectBazzarCategories(List<BazzarCategory> categories) {

    }

    @Override
    public void onSelectCountry(Country country) {
        // Selecting the same country again is skipped only when its ISO is already known, so a
        // country that was set without an ISO is still applied.
        if (country != null && currentCountry == country.getId() && !countryISO.isEmpty()) {
            return;
        }

        if (country != null) {
            currentCountry = country.getId();
            countryName = country.getName();
            countryISO = country.getIso();

            // Stores the country both as an id list and as a single id; id 5 gives "ids_country" =
            // "5;" and "id_country" = 5.
            if (bazzarManager.getFilters() != null && isDefaultList()) {
                bazzarManager.getFilters().putString("ids_country", country.getId() + ";");
                bazzarManager.getFilters().putLong("id_country", country.getId());
                FilterPrefHelper.savePreferencesBundle(getContext(), "bazzar", bazzarManager.getFilters());
            }

            onRefresh();
            refreshLayout.setRefreshing(true);
            refreshHeader();

            // Categories are fetched again because they are requested per country.
            refreshCategories();
        } else {
            // A null country marks the lookup as failed (0), which the restore path in
            // createMainHeader handles by resolving the country again.
            currentCountry = 0;
        }
    }

    /**
     * Works on a new thread. Without user info, it fetches the info, stores it on the logged user,
     * then selects the matching active country or the first known country. With user info, it
     * looks up the user's country ISO and selects the result on the UI thread.
     */
    private void getCurrentCountry() {
        Log.d("blog list", "get current country ");
        new Thread(new Runnable() {
            @Override
            public void run() {

                Country country;
                if (getCallback().getLoggedUser().getUserInfo() == null) {

                    Bundle data = new Bundle();

                    data.putString("lang", getCallback().getLanguage());
                    data.putString("hash", getCallback().getLoggedUser().getHash());
                    data.putLong("id_user", getCallback().getLoggedUser().getId());

                    new DownloadTask(getContext()).setParameters(data).setCallback(new RestCallback<UserInfo>() {
                        @Override
                        public void onSuccess(UserInfo result) {
                            Log.d("blog list", "get current country " + result.getCountry());
                            if (getCallback() != null) {
                                User user = getCallback().getLoggedUser();
                                user.setUserInfo(result);
                                getCallback().setUser(user);
                            }

                            Country c = getCountryByIso(result.getCountry());
                            if (c != null && c.isActive()) {
                                onSelectCountry(c);
                            } else {
                                onSelectCountry(getCallback().getCountries().get(0));
                            }
                        }

                        @Override
                        public void onError(String error) {

                        }
                    }).execute(new LoggedUserInfoEndpoint(callback.getCountries()));
                } else {
                    country = getCountryByIso(getCallback().getLoggedUser().getUserInfo().getCountry());
                    if (country == null) {
                        // When no country matches, the fallback value is 0, and
                        // onSelectCountry(null) below keeps it.
                        currentCountry = 0;
                    }
                    Country finalCountry = country;
                    getActivity().runOnUiThread(() -> onSelectCountry(finalCountry));
                }

            }
        }).start();
    }

    /**
     * Linear scan for the first country whose ISO matches, ignoring case. It returns null when the
     * list is missing or nothing matches.
     */
    private Country getCountryByIso(String iso) {
        if (getCallback() == null || getCallback().getCountries() == null) {
            return null;
        }

        for (Country country : getCallback().getCountries()) {
            if (country.getIso().equalsIgnoreCase(iso)) {
                return country;
            }
        }

        return null;
    }

    /**
     * Compares ids with equals, so a null id never matches and the method returns null.
     */
    private Country getCountryById(Long id) {
        if (getCallback() == null || getCallback().getCountries() == null) {
            return null;
        }

        for (Country country : getCallback().getCountries()) {
            if (country.getId().equals(id)) {
                return country;
            }
        }

        return null;
    }

    /**
     * Only the default list has a search header. The current filter state is gathered into
     * HeaderParams, with the subcategory list null when no parent is selected.
     */
    private void refreshHeader() {

        if (!isDefaultList()) {
            return;
        }

        BazzarAdapter.HeaderParams params = new BazzarAdapter.HeaderParams();
        params.search = bazzarManager.getFilters() != null ? bazzarManager.getFilters().getString("name", "") : "";
        params.hasFilters = hasFilters();
        params.countryName = countryName;
        params.countryISO = countryISO;
        params.parentCategoryId = parentCategoryId;
        params.parentCategoryName = parentCategoryName;
        params.categoryIds = categoryIds;
        params.categories = getCategories();

        Log.d("refresh header", "search = " + params.search);

        if (adapter instanceof BazzarAdapter) {
            ((BazzarAdapter) adapter).setUpHeader(params);
        }
    }

    /**
     * Linear scan of the activity's category list; it returns null when no id matches.
     */
    private BazzarCategory getCategoryById(Long id) {
        List<BazzarCategory> categories = callback.getBazzarCategories();
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getId().equals(id)) {
                return categories.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the direct children of the selected parent, or null when no parent is set.
     */
    private List<BazzarCategory> getCategories() {
        if (parentCategoryId == null) {
            return null;
        }

        List<BazzarCategory> categories = new ArrayList<>();
        List<BazzarCategory> all = callback.getBazzarCategories();
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).getParentId().equals(parentCategoryId)) {
                categories.add(all.get(i));
            }
        }
        return categories;
    }

    /**
     * Counts only ordering, price and item state as filters; search text and categories do not
     * count. order_by "price" gives true, and a filter Bundle holding only "name" gives false.
     */
    private boolean hasFilters() {
        Bundle filters = bazzarManager.getFilters();

        if (filters == null) {
            return false;
        }

        if (filters.containsKey("order_by") && !filters.getString("order_by").equals("date_time")) {
            return true;
        }

        if (filters.containsKey("price_from")) {
            return true;
        }

        if (filters.containsKey("price_to")) {
            return true;
        }

        if (filters.containsKey("item_state")) {
            return true;
        }

        return false;
    }

    /**
     * Sends the save request without waiting for a result and logs a "user_save" event with the
     * item id.
     */
    public void sendFav(Long bazzarId) {
        Bundle data = new Bundle();

        data.putString("lang", getCallback().getLanguage());
        data.putLong("id_post", bazzarId);
        data.putLong("id_user", getCallback().getLoggedUser().getId());
        data.putString("hash", getCallback().getLoggedUser().getHash());

        new DownloadTask(getContext()).setData(data).execute(new DoFavouriteBazzarEndpoint());

        Bundle bundle = new Bundle();
        bundle.putString("section", "bazaar");
        bundle.putLong("user_id", getCallback().getLoggedUser().getId());
        bundle.putLong("bazaar_id", bazzarId);
        AnalyticsUtils.logEvent(getContext(), "user_save", bundle);
    }

    /**
     * On success, shows the confirmation dialog even after state was saved, then reloads the list
     * so the new expiry shows.
     */
    public void sendExtend(Long bazzarId) {
        Bundle data = new Bundle();

        data.putString("lang", getCallback().getLanguage());
        data.putLong("id_post", bazzarId);
        data.putLong("id_user", getCallback().getLoggedUser().getId());
        data.putString("hash", getCallback().getLoggedUser().getHash());

        new DownloadTask(getContext()).setData(data).setCallback(new RestCallback() {
            @Override
            public void onSuccess(Object result) {
                FragmentHelper.showAllowingStateLoss(getFragmentManager(), BazzarExtendedDialog.newInstance());
                onRefresh();
            }

            @Override
            public void onError(String error) {

            }
        }).execute(new DoExtentBazzarEndpoint());

        // The event is logged as soon as the request is sent, whatever the server answers.
        if (getCallback() != null && getCallback().getFirebaseAnalytics() != null) {
            getCallback().getFirebaseAnalytics().logEvent("extend_bazzar", null);
        }
    }

    /**
     * On success, keeps the current country when it is still active in the activity's list;
     * otherwise it selects the first returned country. onSelectCountry skips a repeat of the same
     * country whose ISO is already set.
     */
    private void refreshCountries() {
        Bundle data = new Bundle();

        data.putString("lang", getCallback().getLanguage().toLowerCase());
        data.putLong("id_user", getCallback().getLoggedUser().getId());
        data.putString("hash", getCallback().getLoggedUser().getHash());

        new DownloadTask(getContext()).setParameters(data).setCallback(new RestCallback<List<Country>>() {

            @Override
            public void onSuccess(List<Country> result) {
                if (currentCountry != -1) {
                    Country c = getCountryById(currentCountry);
                    if (c != null && c.isActive()) {
                        onSelectCountry(c);
                        return;
                    }
                }

                if (result.size() > 0) {
                    onSelectCountry(result.get(0));
                }
            }

            @Override
            public void onError(String error) {

            }
        }).execute(new BazzarSelectedCountriesEndpoint(getCallback().getCountries()));
    }

    private void refreshCategories() {
        // Categories depend on the country, so nothing is requested until a country is known.
        if (currentCountry == -1) {
            return;
        }

        Bundle data = new Bundle();

        data.putString("lang", getCallback().getLanguage().toLowerCase());
        data.putLong("id_user", getCallback().getLoggedUser().getId());
        data.putString("hash", getCallback().getLoggedUser().getHash());
        // The request is scoped to the current country, and the endpoint gets the activity's
        // category list.
        data.putLong("id_country", currentCountry);

        new DownloadTask(getContext()).setParameters(data).setCallback(new RestCallback<List<BazzarCategory>>() {
            @Override
            public void onSuccess(List<BazzarCategory> result) {

            }

            @Override
            public void onError(String error) {

            }
        }).execute(new BazzarSelectedCategoriesEndpoint(getCallback().getBazzarCategories()));
    }


    @Override
    protected String getAnalyticsScreenName() {
        // Screen name reported to analytics for this list.
        return "bazaar";
    }
}
