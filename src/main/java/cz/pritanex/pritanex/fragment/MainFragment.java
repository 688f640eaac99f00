package cz.pritanex.pritanex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.adapter.HomePagesAdapter;
import cz.pritanex.pritanex.listener.MainFragmentManager;
import cz.pritanex.pritanex.receiver.HelpersReceiver;
import cz.pritanex.pritanex.receiver.NotifyCountReceiver;
import cz.pritanex.pritanex.util.Helpers;
import cz.pritanex.pritanex.view.GPSMenu;
import cz.pritanex.pritanex.view.PagesViewPager;

import java.util.LinkedList;
import java.util.List;

/**
 * The main shell: a top bar (side menu or back arrow, notifications and chat with their unread
 * counts, the page's tools icon), HomePagesAdapter's nine pages and the bottom menu. It is the
 * MainFragmentManager of its PageFragment children: they bind data, pick the selected icon and the
 * tools icon, and show the back arrow through it. The pages visited are logged, and back returns
 * through them.
 * <p>
 * Icon ids, as pages pass them to setSelectedIcon and getMenuIcon: 0 none (profile), 1 timeline,
 * 2 gallery, 3 blog, 4 marketplace, 5 GPS (the five bottom items), 6 notifications, 7 chat,
 * 8 community (the tools icon while it leads to the community page).
 */
public class MainFragment extends BaseFragment implements MainFragmentManager, HelpersReceiver.HelpersListener {

    private static final String ARG_START_POINT = "start_point";
    private static final String ARG_START_DATA = "start_data";
    private static final String KEY_POSITIONS = "positions";
    private static final String KEY_BACK_ARROW = "back_arrow";

    private static final int ICON_NONE = 0;
    private static final int ICON_COMMUNITY = 8;

    /**
     * Page position for each icon id.
     */
    private static final int[] ICON_POSITIONS = {
            HomePagesAdapter.POSITION_PROFILE,
            HomePagesAdapter.POSITION_TIMELINE,
            HomePagesAdapter.POSITION_GALLERY,
            HomePagesAdapter.POSITION_BLOG,
            HomePagesAdapter.POSITION_MARKETPLACE,
            HomePagesAdapter.POSITION_GPS,
            HomePagesAdapter.POSITION_NOTIFY,
            HomePagesAdapter.POSITION_CHAT,
            HomePagesAdapter.POSITION_GUIDE,
    };

    /**
     * Page class at each position of HomePagesAdapter, to find a page the adapter has made.
     */
    private static final Class<?>[] PAGE_CLASSES = {
            GalleryFragment.class,
            BlogFragment.class,
            TimelineFragment.class,
            MarketplaceFragment.class,
            GPSFragment.class,
            NotificationsFragment.class,
            ChatFragment.class,
            GuideFragment.class,
            ProfileFragment.class,
    };

    /**
     * True while the main help is scheduled or shown; the gallery keeps its banner closed
     * meanwhile.
     */
    public static boolean mainTutoOn = false;
    /**
     * Last known unread notifications and chat messages. Kept static so that counts arriving while
     * no main screen listens (push messages, CheckNotifyService) show on the next one.
     */
    public static int pNotifyCount = 0;
    public static int pChatCount = 0;

    /**
     * Forgets the statics; called when the main activity is destroyed.
     */
    public static void reset() {
        mainTutoOn = false;
        pNotifyCount = 0;
        pChatCount = 0;
    }

    /**
     * startPoint is the page shown first (MainActivity.START_POINT_*, which equal the page
     * positions); startData is bound to it.
     */
    public static MainFragment newInstance(int startPoint, @Nullable Bundle startData) {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_START_POINT, startPoint);
        args.putBundle(ARG_START_DATA, startData);
        fragment.setArguments(args);
        return fragment;
    }

    LinearLayout bottomMenu;
    ImageButton menuButton;
    ImageView homeIcon;
    ImageButton toolsButton;
    TextView notificationsStatus;
    TextView chatStatus;
    GPSMenu gpsMenu;
    List<ImageButton> menuButtons;

    private PagesViewPager pager;
    /**
     * Kept for the fragment's life, so a recreated view gets back the same pages.
     */
    private HomePagesAdapter adapter;

    private final LinkedList<Integer> positionLogger = new LinkedList<>();
    private boolean started = false;
    private boolean backArrow = false;
    private int selectedIcon = -1;
    private int toolsIconType = 0;

    /**
     * Data for a page that had no view yet when it was bound. A page the adapter makes gets it at
     * once, and PageFragment binds it at the start of the page's onViewCreated; a page made
     * before gets it once its view exists.
     */
    private boolean hasPendingBind = false;
    private int pendingPosition;
    private Bundle pendingData;

    private NotifyCountReceiver notifyCountReceiver;
    private HelpersReceiver helpersReceiver;

    private final FragmentManager.FragmentLifecycleCallbacks pagesCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, @Nullable Bundle savedInstanceState) {
            if (hasPendingBind && f.getClass() == PAGE_CLASSES[pendingPosition]) {
                bindPending((PageFragment) f);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new HomePagesAdapter(getChildFragmentManager()) {
            @Override
            public PageFragment getItem(int position) {
                PageFragment page = super.getItem(position);
                if (hasPendingBind && position == pendingPosition) {
                    bindPending(page);
                }
                return page;
            }
        };
        getChildFragmentManager().registerFragmentLifecycleCallbacks(pagesCallbacks, false);

        if (savedInstanceState != null) {
            started = true;
            backArrow = savedInstanceState.getBoolean(KEY_BACK_ARROW, false);
            int[] positions = savedInstanceState.getIntArray(KEY_POSITIONS);
            if (positions != null) {
                for (int position : positions) {
                    positionLogger.add(position);
                }
            }
        }

        notifyCountReceiver = new NotifyCountReceiver(this);
        helpersReceiver = new HelpersReceiver(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_pages, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pager = view.findViewById(R.id.main_pages);
        pager.setAdapter(adapter);

        updateMenuButton();
        updateBadge(notificationsStatus, pNotifyCount);
        updateBadge(chatStatus, pChatCount);

        if (!started) {
            started = true;
            int startPoint = getArguments() != null ? getArguments().getInt(ARG_START_POINT, HomePagesAdapter.POSITION_TIMELINE) : HomePagesAdapter.POSITION_TIMELINE;
            Bundle startData = getArguments() != null ? getArguments().getBundle(ARG_START_DATA) : null;
            bindItem(startPoint, startData);
        } else if (!positionLogger.isEmpty()) {
            pager.setCurrentItem(positionLogger.getLast(), false);
            updateGpsMenu(positionLogger.getLast());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ContextCompat.registerReceiver(requireActivity(), notifyCountReceiver,
                new IntentFilter(PritaNexApp.INTENT_NOTIFY_COUNT), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(requireActivity(), helpersReceiver,
                new IntentFilter(PritaNexApp.INTENT_HELPERS), ContextCompat.RECEIVER_NOT_EXPORTED);

        // Counts that came in while paused were kept in the statics.
        updateBadge(notificationsStatus, pNotifyCount);
        updateBadge(chatStatus, pChatCount);

        if (!Helpers.isDone(Helpers.HELPER_MAIN, getContext())) {
            mainTutoOn = true;
            Helpers.showAfter(Helpers.HELPER_MAIN, 1000, getContext(), getChildFragmentManager());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        requireActivity().unregisterReceiver(notifyCountReceiver);
        requireActivity().unregisterReceiver(helpersReceiver);

        // A help that has not come up yet is called off; it is scheduled again on resume.
        Helpers.stop(Helpers.HELPER_MAIN, getContext(), getChildFragmentManager());
        mainTutoOn = false;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        int[] positions = new int[positionLogger.size()];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = positionLogger.get(i);
        }
        outState.putIntArray(KEY_POSITIONS, positions);
        outState.putBoolean(KEY_BACK_ARROW, backArrow);
    }

    @Override
    public void onDestroy() {
        getChildFragmentManager().unregisterFragmentLifecycleCallbacks(pagesCallbacks);
        super.onDestroy();
    }

    /**
     * Asked after the pages (which have the higher priority), so a page's own back handling wins.
     */
    @Override
    protected int getBackPressPriority() {
        return -1;
    }

    /**
     * Goes back to the page visited before. With no earlier page, or while another screen covers
     * this one (the side menu, settings), the press is left to the activity.
     */
    @Override
    public boolean onBackPressed() {
        if (!isResumed() || positionLogger.size() < 2) {
            return true;
        }
        positionLogger.removeLast();
        showPage(positionLogger.getLast(), null);
        return false;
    }

    // Bound by MainFragment_ViewBinding.

    /**
     * The left top button: back while the back arrow shows, else the side menu.
     */
    void showLeftMenu() {
        if (getCallback() == null) {
            return;
        }
        if (isBackArrowShown()) {
            getCallback().triggerBackPress();
        } else {
            getCallback().replaceFragment(MenuFragment.newInstance(), true);
        }
    }

    /**
     * The right top button does what its current icon shows, on the current page.
     */
    void toolsIconClicked(View view) {
        PageFragment page = currentPage();
        if (page == null) {
            return;
        }
        switch (toolsIconType) {
            case ICON_TYPE_FILTER:
                page.filterIconClicked();
                break;
            case ICON_TYPE_SHARE:
                page.shareIconClicked();
                break;
            case ICON_TYPE_SETTINGS:
                page.settingsIconClicked();
                break;
            case ICON_TYPE_SEARCH:
                page.searchIconClicked();
                break;
            case ICON_TYPE_CUSTOM:
                page.customIconClicked();
                break;
            case ICON_TYPE_FAV_USERS:
                page.favUsersIconClicked();
                break;
            case ICON_TYPE_EDIT:
                page.editIconClicked();
                break;
            case ICON_TYPE_MORE:
                page.moreIconClicked();
                break;
            case ICON_TYPE_COMMUNITY:
                openIcon(ICON_COMMUNITY);
                break;
            case ICON_TYPE_COMMUNITY_ACTIVE:
                // The community page is shown already: like tapping a page's own icon again.
                page.menuIconClicked();
                break;
        }
    }

    /**
     * The five bottom items and the notifications and chat buttons: menuButtons index i is icon
     * id i + 1.
     */
    void bottomMenuClick(View view) {
        int index = menuButtons.indexOf(view);
        if (index < 0) {
            return;
        }
        openIcon(index + 1);
    }

    /**
     * Tapping the shown page's icon again is handed to the page; another icon opens its page. On
     * a single-page screen the position goes back to the main screen below, which opens it.
     */
    private void openIcon(int iconId) {
        int position = ICON_POSITIONS[iconId];
        if (getCallback() != null && getCallback().isSinglePage()) {
            if (getActivity() instanceof MainActivity) {
                Intent data = new Intent()
                        .putExtra(MainActivity.RESULT_EXTRA_ACTION, MainActivity.RESULT_ACTION_POSITION)
                        .putExtra(MainActivity.RESULT_EXTRA_POSITION, position);
                ((MainActivity) getActivity()).setResultAndFinish(Activity.RESULT_OK, data);
            }
            return;
        }
        if (pager != null && position == pager.getCurrentItem()) {
            PageFragment page = currentPage();
            if (page != null) {
                page.menuIconClicked();
            }
        } else {
            bindItem(position, null);
        }
    }

    // MainFragmentManager

    @Override
    public void setToolsIconType(int type) {
        toolsIconType = type;
        if (toolsButton == null) {
            return;
        }
        PageFragment page = currentPage();
        if (type == 0 || page == null || !page.usesTools()) {
            toolsButton.setVisibility(View.INVISIBLE);
            return;
        }
        toolsButton.setVisibility(View.VISIBLE);
        toolsButton.clearColorFilter();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
        toolsButton.setPadding(padding, padding, padding, padding);
        switch (type) {
            case ICON_TYPE_FILTER:
                toolsButton.setImageResource(page.hasFilters() ? R.drawable.menu_filter_clicked : R.drawable.menu_ic_filter);
                break;
            case ICON_TYPE_SHARE:
                toolsButton.setImageResource(R.drawable.main_ic_share);
                break;
            case ICON_TYPE_SETTINGS:
                toolsButton.setImageResource(R.drawable.main_ic_settings);
                break;
            case ICON_TYPE_SEARCH:
                toolsButton.setImageResource(R.drawable.main_ic_search);
                break;
            case ICON_TYPE_CUSTOM:
                page.setCustomIcon(toolsButton);
                break;
            case ICON_TYPE_FAV_USERS:
                toolsButton.setImageResource(R.drawable.main_ic_fav_users);
                break;
            case ICON_TYPE_EDIT:
                toolsButton.setImageResource(R.drawable.main_ic_edit);
                break;
            case ICON_TYPE_MORE:
                toolsButton.setImageResource(R.drawable.main_ic_more);
                break;
            case ICON_TYPE_COMMUNITY:
            case ICON_TYPE_COMMUNITY_ACTIVE:
                toolsButton.setImageResource(R.drawable.main_ic_community);
                break;
        }
        toolsButton.setSelected(type == ICON_TYPE_COMMUNITY_ACTIVE || selectedIcon == ICON_COMMUNITY);
    }

    /**
     * 1 to 7 are the bottom items, notifications and chat; 8 the tools icon; 0 or another id
     * gives none.
     */
    @Override
    public ImageButton getMenuIcon(int type) {
        if (type >= 1 && menuButtons != null && type <= menuButtons.size()) {
            return menuButtons.get(type - 1);
        }
        if (type == ICON_COMMUNITY) {
            return toolsButton;
        }
        return null;
    }

    @Override
    public void showBackArrow(boolean visible) {
        backArrow = visible;
        updateMenuButton();
    }

    @Override
    public void setSelectedIcon(int id) {
        selectedIcon = id;
        if (menuButtons != null) {
            for (int i = 0; i < menuButtons.size(); i++) {
                menuButtons.get(i).setSelected(i + 1 == id);
            }
        }
        if (toolsButton != null) {
            toolsButton.setSelected(id == ICON_COMMUNITY || toolsIconType == ICON_TYPE_COMMUNITY_ACTIVE);
        }
    }

    /**
     * Shows the page at the position and binds the data to it (null binds none). Out-of-range
     * positions are ignored.
     */
    @Override
    public void bindItem(int layout, Bundle bundle) {
        if (layout < 0 || layout >= adapter.getCount()) {
            return;
        }
        if (positionLogger.isEmpty() || positionLogger.getLast() != layout) {
            positionLogger.add(layout);
        }
        showPage(layout, bundle);
    }

    @Override
    public void removeFromPositionLogger() {
        if (!positionLogger.isEmpty()) {
            positionLogger.removeLast();
        }
    }

    @Override
    public void removeFromPositionLogger(int position) {
        while (positionLogger.remove(Integer.valueOf(position))) {
            // every visit of the position goes
        }
    }

    /**
     * Shows the current page's tools icon again, after something it depends on changed.
     */
    @Override
    public void invalidateMenus() {
        PageFragment page = currentPage();
        if (page != null) {
            setToolsIconType(page.getToolsIconType());
        }
    }

    // NewsManager

    @Override
    public Integer getMessagesCount() {
        return pChatCount;
    }

    @Override
    public void setMessagesCount(int count) {
        pChatCount = count;
        updateBadge(chatStatus, count);
    }

    @Override
    public void setNotificationsCount(int count) {
        pNotifyCount = count;
        updateBadge(notificationsStatus, count);
    }

    @Override
    public Integer getNotificationsCount() {
        return pNotifyCount;
    }

    // HelpersReceiver.HelpersListener

    @Override
    public void done(@NonNull String type) {
        if (Helpers.HELPER_MAIN.equals(type)) {
            mainTutoOn = false;
        }
    }

    private void showPage(int position, @Nullable Bundle data) {
        PageFragment page = findPage(position);
        if (page != null && page.getView() != null) {
            hasPendingBind = false;
            page.bindPage(data);
        } else {
            // The page is made when the pager shows it; the data waits for its view.
            hasPendingBind = true;
            pendingPosition = position;
            pendingData = data;
        }
        if (pager != null) {
            pager.setCurrentItem(position, false);
        }
        updateGpsMenu(position);
    }

    /**
     * The GPS top menu belongs to the GPS page: it shows there and hides on the others.
     */
    private void updateGpsMenu(int position) {
        if (gpsMenu != null) {
            gpsMenu.setVisibility(position == HomePagesAdapter.POSITION_GPS ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Nullable
    private PageFragment currentPage() {
        return pager != null ? findPage(pager.getCurrentItem()) : null;
    }

    private void bindPending(PageFragment page) {
        hasPendingBind = false;
        Bundle data = pendingData;
        pendingData = null;
        page.bindPage(data);
    }

    @Nullable
    private PageFragment findPage(int position) {
        if (!isAdded()) {
            return null;
        }
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment != null && fragment.getClass() == PAGE_CLASSES[position]) {
                return (PageFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Secondary main screens always offer the way back.
     */
    private boolean isBackArrowShown() {
        return backArrow || (getCallback() != null && !getCallback().isFirstActivity());
    }

    private void updateMenuButton() {
        if (menuButton != null) {
            menuButton.setImageResource(isBackArrowShown() ? R.drawable.main_ic_back : R.drawable.main_ic_menu);
        }
    }

    private static void updateBadge(TextView badge, int count) {
        if (badge == null) {
            return;
        }
        if (count > 0) {
            badge.setText(count > 99 ? "99+" : String.valueOf(count));
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }
    }
}
