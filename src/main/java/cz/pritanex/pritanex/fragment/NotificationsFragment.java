/*
 * Shows the logged-in user's notifications in a vertical list that loads in pages and is filtered
 * by tab, plus a horizontal strip of info notifications, and turns clicks into profile, gallery,
 * blog, story or deep-link navigation. onRefresh reloads both lists from offset 0. Scroll
 * listeners call loadNext and loadNextInfo, which append pages using the current list size as the
 * offset, and the loading and end flags gate these scroll-triggered requests. A fetched first page
 * replaces the local notification cache, and loadFromDb reads that cache back when no refresh is
 * due. A "notify_update" timestamp in shared preferences is written by updateDelay and compared by
 * mayRefresh, which limits automatic refreshes to one per five minutes.
 */
package cz.pritanex.pritanex.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.tabs.TabLayout;

import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.DeepLinkActivity;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.adapter.InfoNotificationsAdapter;
import cz.pritanex.pritanex.adapter.NotificationsAdapter;
import cz.pritanex.pritanex.dialog.GalleryPagerDialog;
import cz.pritanex.pritanex.listener.InfoNotificationClickListener;
import cz.pritanex.pritanex.listener.NotificationClickListener;
import cz.pritanex.pritanex.listener.NotificationsReadListener;
import cz.pritanex.pritanex.model.DaoSession;
import cz.pritanex.pritanex.model.InfoNotification;
import cz.pritanex.pritanex.model.Notification;
import cz.pritanex.pritanex.model.NotificationDao;
import cz.pritanex.pritanex.model.UserInfoDao;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.InfoNotificationsEndpoint;
import cz.pritanex.pritanex.rest.NotificationsEndpoint;
import cz.pritanex.pritanex.rest.ReadAllNotificationsEndpoint;
import cz.pritanex.pritanex.rest.ReadNotificationEndpoint;
import cz.pritanex.pritanex.rest.RestCallback;
import cz.pritanex.pritanex.service.CheckNotifyService;
import cz.pritanex.pritanex.util.AnalyticsUtils;

import java.util.ArrayList;
import java.util.List;

public class NotificationsFragment extends PageFragment
		implements SwipeRefreshLayout.OnRefreshListener, NotificationClickListener, InfoNotificationClickListener, NotificationsReadListener
{
	/**
	 * Five minutes in milliseconds (5 * 60 * 1000 = 300000), the gap mayRefresh requires since the
	 * last stored refresh time.
	 */
	private static final long UPDATE_DELAY = 5 * 60 * 1000;

	/**
	 * The same list object is handed to NotificationsAdapter, so every change here must be
	 * followed by an adapter notify call.
	 */
	private final List<Notification> notifications = new ArrayList<>();
	private final List<InfoNotification> infoNotifications = new ArrayList<>();
	private RecyclerView recycler;
	private RecyclerView infoRecycler;
	private NotificationsAdapter adapter;
	private InfoNotificationsAdapter infoAdapter;

	/**
	 * loading stops the scroll listener from starting another page while one is in flight; end is
	 * set by an empty page and cleared by onRefresh.
	 */
	private boolean loading = false;
	private boolean end = false;
	private boolean infoLoading = false;
	private boolean infoEnd = false;
	@BindView(R.id.notifications_refresh) protected SwipeRefreshLayout refreshLayout;
	protected TabLayout tabs;

	/**
	 * Kept across view re-creation so the inflated hierarchy, adapters and scroll position are
	 * reused instead of rebuilt.
	 */
	private View rootView = null;

	public static NotificationsFragment newInstance()
	{
		return new NotificationsFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// When a refresh is due the cache is not loaded, so the list stays empty and onViewCreated
		// fetches from the network instead.
		final boolean must = mayRefresh();
		if (savedInstanceState != null)
		{
			if (!must) //load from db
			{
				loadFromDb();
			}
		}
		if (savedInstanceState == null)
		{
			// On a fresh create, the cache is shown only when the callback reports this is not the
			// first activity.
			if (!must && !getCallback().isFirstActivity()) //load from db
			{
				loadFromDb();
			}
		}

		if (must)
		{
			// Stamping the time here makes the mayRefresh check in the following onResume return
			// false, so the fetch runs once, from onViewCreated, and not twice.
			updateDelay();
		}
	}

	/**
	 * Queries cached rows in their stored Order on a background thread and then posts to the main
	 * looper. The cache is applied only if the list is still empty, so a network page that arrived
	 * first is neither overwritten nor duplicated.
	 */
	private void loadFromDb()
	{
		new Thread(() -> {
			final List<Notification> cached = getCallback().getDaoSession().getNotificationDao().queryBuilder()
				.orderAsc(NotificationDao.Properties.Order)
				.list();
			new Handler(Looper.getMainLooper()).post(() -> {
				if (notifications.isEmpty())
				{
					notifications.addAll(cached);
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
			});
		}).start();
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// On later calls the kept rootView is detached from its old parent first, because a View
		// can have only one parent and adding it again would throw.
		if (rootView == null)
		{
			final View view = inflater.inflate(R.layout.fragment_notifications, container, false);

			recycler = view.findViewById(R.id.notifications_recycler);
			recycler.setLayoutManager(new LinearLayoutManager(getContext()));
			recycler.addOnScrollListener(new RecyclerView.OnScrollListener()
			{
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy)
				{
					super.onScrolled(recyclerView, dx, dy);
					// Also skipped before the first page exists, so an offset-0 page cannot
					// duplicate the one onRefresh is fetching.
					if (loading || end || notifications.size() == 0)
					{
						return;
					}

					final int last = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
					Log.d("Scrolled", "last: " + last);
					// Prefetch threshold: with 20 items loaded, loadNext fires once the item at
					// position 15 or later is fully visible.
					if (last >= recyclerView.getLayoutManager().getItemCount() - 5)
					{
						loadNext();
					}
				}
			});
			adapter = new NotificationsAdapter(notifications, getContext(), this, this);
			recycler.setAdapter(adapter);

			infoRecycler = view.findViewById(R.id.info_recycler);
			infoRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
			infoRecycler.addOnScrollListener(new RecyclerView.OnScrollListener()
			{
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy)
				{
					super.onScrolled(recyclerView, dx, dy);
					if (infoLoading || infoEnd || infoNotifications.size() == 0)
					{
						return;
					}

					final int last = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
					if (last >= recyclerView.getLayoutManager().getItemCount() - 5)
					{
						loadNextInfo();
					}
				}
			});
			infoAdapter = new InfoNotificationsAdapter(infoNotifications, getContext(), this);
			infoRecycler.setAdapter(infoAdapter);

			tabs = view.findViewById(R.id.tab_layout);
			// The saved tab is restored before onViewCreated adds the tab listener, so restoring
			// it does not trigger a refresh.
			tabs.selectTab(tabs.getTabAt(loadType()));

			rootView = view;
		}
		else
		{
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
			{
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
		refreshLayout.setOnRefreshListener(this);
		// An empty main list gets a full refresh, which also reloads the info strip; otherwise
		// only an empty info strip is reloaded.
		if (notifications.size() == 0)
		{
			onRefresh();
		} else if(infoNotifications.size() == 0) {
			onRefreshInfo();
		}

		// tabs belongs to the reused rootView, so without clearing, every view re-creation would
		// add one more listener and one more refresh per tab change.
		tabs.clearOnTabSelectedListeners();
		tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				if(refreshLayout != null) {
					refreshLayout.setRefreshing(true);
				}
				if(recycler != null)
					recycler.scrollToPosition(0);

				saveType();
				onRefresh();
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				if(recycler != null)
					recycler.scrollToPosition(0);
			}
		});
	}

	/**
	 * Persists the selected tab index so loadType can restore it the next time the view is
	 * inflated.
	 */
	private void saveType() {
		if(getContext() == null || tabs == null) {
			return;
		}

		SharedPreferences preferences = ((PritaNexApp) getContext().getApplicationContext()).preferences;
		preferences.edit().putInt("notifications_active_tab", tabs.getSelectedTabPosition()).apply();
	}

	private int loadType() {
		if(getContext() == null || tabs == null) {
			return 0;
		}

		SharedPreferences preferences = ((PritaNexApp) getContext().getApplicationContext()).preferences;
		return preferences.getInt("notifications_active_tab", 0);
	}

	/**
	 * Maps the tab index to the server "type" filter; tab 0 and any unlisted index give null, and
	 * then no type parameter is sent.
	 */
	private String getType() {
		if(tabs == null) {
			return null;
		}

		int selected = tabs.getSelectedTabPosition();
		switch (selected) {
			case 1:
				return "fav";
			case 2:
				return "tag_user";
			case 3:
				return "like";
			case 4:
				return "new";
			default:
				return null;
		}
	}

	@Override
	public void onRefresh()
	{
		// The info strip is reloaded together with the main list; both callbacks stop the spinner,
		// so whichever finishes first hides it.
		onRefreshInfo();

		loading = true;
		end = false;
		Bundle data = new Bundle();
		data.putLong("id_user", getCallback().getLoggedUser().getId());
		data.putString("hash", getCallback().getLoggedUser().getHash());
		data.putInt("offset", 0);
		String type = getType();
		if(type != null) {
			data.putString("type", type);
		}

		new DownloadTask(getContext())
			.setParameters(data)
			.setCallback(new RestCallback<List<Notification>>()
			{
				@Override
				public void onSuccess(List<Notification> response)
				{
					// The first page replaces the list and, through storeItemsToDb with clear set,
					// the whole cache.
					notifications.clear();
					notifications.addAll(response);
					adapter.notifyDataSetChanged();
					refreshLayout.setRefreshing(false);
					loading = false;

					storeItemsToDb(response, true);
				}

				@Override
				public void onError(String error)
				{
					refreshLayout.setRefreshing(false);
					loading = false;
				}
			})
			.executeParallel(new NotificationsEndpoint());
		// A failure to start CheckNotifyService is ignored, so the refresh time is still stamped
		// below.
		try
		{
			getContext().startService(new Intent(getContext(), CheckNotifyService.class).putExtra("type", 1));
		}
		catch (Exception e)
		{
		}
		updateDelay();
	}

	/**
	 * Same first-page request as onRefresh, without the type filter and without caching the
	 * result.
	 */
	private void onRefreshInfo() {
		infoLoading = true;
		infoEnd = false;

		Bundle data = new Bundle();
		data.putLong("id_user", getCallback().getLoggedUser().getId());
		data.putString("hash", getCallback().getLoggedUser().getHash());
		data.putInt("offset", 0);

		new DownloadTask(getContext())
				.setParameters(data)
				.setCallback(new RestCallback<List<InfoNotification>>()
				{
					@Override
					public void onSuccess(List<InfoNotification> response)
					{
						infoNotifications.clear();
						infoNotifications.addAll(response);
						infoAdapter.notifyDataSetChanged();
						refreshLayout.setRefreshing(false);
						infoLoading = false;
					}

					@Override
					public void onError(String error)
					{
						refreshLayout.setRefreshing(false);
						infoLoading = false;
					}
				})
				.executeParallel(new InfoNotificationsEndpoint());
	}

	/**
	 * Requests the page that starts at the current size: with 40 items loaded, offset is 40.
	 */
	private void loadNext()
	{
		if (end)
		{
			return;
		}

		loading = true;
		Bundle data = new Bundle();
		data.putLong("id_user", getCallback().getLoggedUser().getId());
		data.putString("hash", getCallback().getLoggedUser().getHash());
		data.putInt("offset", notifications.size());
		String type = getType();
		if(type != null) {
			data.putString("type", type);
		}

		new DownloadTask(getContext())
			.setParameters(data)
			.setCallback(new RestCallback<List<Notification>>()
			{
				@Override
				public void onSuccess(List<Notification> response)
				{
					// An empty page marks the end; inserting a range of size 0 changes nothing in
					// the adapter.
					if (response.size() == 0)
					{
						end = true;
					}
					int start = notifications.size();
					notifications.addAll(response);
					adapter.notifyItemRangeInserted(start, response.size());
					loading = false;

					// Appended to the cache without clearing, so the stored rows follow the loaded
					// pages.
					storeItemsToDb(response, false);
				}

				@Override
				public void onError(String error)
				{
					loading = false;
				}
			})
			.execute(new NotificationsEndpoint());
	}

	/**
	 * Has no end check of its own and relies on the info scroll listener to test infoEnd.
	 */
	private void loadNextInfo()
	{
		infoLoading = true;
		Bundle data = new Bundle();
		data.putLong("id_user", getCallback().getLoggedUser().getId());
		data.putString("hash", getCallback().getLoggedUser().getHash());
		data.putInt("offset", infoNotifications.size());

		new DownloadTask(getContext())
				.setParameters(data)
				.setCallback(new RestCallback<List<InfoNotification>>()
				{
					@Override
					public void onSuccess(List<InfoNotification> response)
					{
						if (response.size() == 0)
						{
							infoEnd = true;
						}
						int start = infoNotifications.size();
						infoNotifications.addAll(response);
						infoAdapter.notifyItemRangeInserted(start, response.size());
						infoLoading = false;
					}

					@Override
					public void onError(String error)
					{
						infoLoading = false;
					}
				})
				.execute(new InfoNotificationsEndpoint());
	}

	private void updateDelay()
	{
		SharedPreferences preferences = ((PritaNexApp) getContext().getApplicationContext()).preferences;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("notify_update", System.currentTimeMillis());
		editor.apply();
	}

	/**
	 * The section string picks an action; any section not mapped below leaves action at -1 and the
	 * click does nothing.
	 */
	@Override
	public void onNotificationClick(Notification item)
	{
		final int MAP_USER_DETAIL = 0;
		final int MAP_GALLERY_DETAIL = 1;
		final int MAP_BLOG_DETAIL = 2;
		final int MAP_GUIDE_DETAIL = 3;

		int action = -1;
		switch (item.getSection())
		{
			case "user":
			{
				action = MAP_USER_DETAIL;
				break;
			}
			case "gallery":
			{
				action = MAP_GALLERY_DETAIL;
				break;
			}
			case "blog":
			{
				action = MAP_BLOG_DETAIL;
				break;
			}
			case "guide":
			{
				action = MAP_GUIDE_DETAIL;
				break;
			}
		}

		switch (action)
		{
			case MAP_USER_DETAIL:
			{
				Bundle data = new Bundle();
				data.putLong("id", item.getActionUser().getId());
				getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_PROFILE, data, true), MainActivity.MAIN_REQUEST_CODE);
				break;
			}
			case MAP_GALLERY_DETAIL:
			{
				// The gallery opens as a dialog in the child fragment manager;
				// commitAllowingStateLoss keeps the commit from throwing if state was already
				// saved.
				FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
				GalleryPagerDialog dialog = GalleryPagerDialog.newInstanceId(item.getItemId());
				transaction.add(dialog, dialog.getClass().getSimpleName());
				transaction.commitAllowingStateLoss();

				Bundle parameters = new Bundle();
				parameters.putString("place", "notification");
				parameters.putLong("gallery_id", item.getItemId());
				parameters.putLong("user_id", getCallback().getLoggedUser().getId());
				parameters.putLong("visited_user_id", item.getActionUserId());
				AnalyticsUtils.logEvent(getContext(), "gallery_detail", parameters);
				break;
			}
			case MAP_BLOG_DETAIL:
			{
				Bundle data = new Bundle();
				data.putLong("detail_id", item.getItemId());
				data.putInt("bind_type", BlogFragment.BIND_TYPE_DETAIL);
				getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_BLOG, data, true), MainActivity.MAIN_REQUEST_CODE);

				Bundle parameters = new Bundle();
				parameters.putString("place", "notification");
				parameters.putLong("blog_id", item.getItemId());
				parameters.putLong("user_id", getCallback().getLoggedUser().getId());
				parameters.putLong("visited_user_id", item.getActionUserId());
				AnalyticsUtils.logEvent(getContext(), "blog_detail", parameters);
				break;
			}
		}
	}

	@Override
	public void onInfoNotificationClick(InfoNotification item) {
		// The item's link is passed as intent data, and DeepLinkActivity resolves where it leads.
		Intent intent = new Intent(getContext(), DeepLinkActivity.class);
		intent.setData(Uri.parse(item.getLink()));
		startActivity(intent);
	}

	/**
	 * When openStory is set and the user has a story, the story opens instead of the profile.
	 */
	@Override
	public void onActionUserClick(Notification item, boolean openStory)
	{
		if (openStory && item.getActionUser() != null && item.getActionUser().isHasStory())
		{
			getCallback().replaceFragment(StoryDetailFragment.newInstanceUser(item.getActionUser().getId()), true);
			return;
		}
		Bundle data = new Bundle();
		data.putLong("id", item.getActionUser().getId());
		getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_PROFILE, data, true), MainActivity.MAIN_REQUEST_CODE);
	}

	@Override
	public void onReadNotification(Notification notification)
	{
		// The badge is decremented only when a count is known; a null count is left alone. The
		// server is told in either case.
		Integer given = getMainFragmentManager().getNotificationsCount();
		if (given != null)
		{
			getMainFragmentManager().setNotificationsCount(given - 1);
		}
		sendReadRequest(notification);
	}

	@Override
	@OnClick(R.id.read_all)
	public void onReadAll()
	{
		// Items are marked read locally, and the badge is set to zero, without waiting for the
		// server. Notifications on pages not yet loaded are updated only by the server request.
		sendReadAllRequest();
		for (Notification notification : notifications)
		{
			if (!notification.isReaded())
			{
				notification.setReaded(true);
			}
		}
		adapter.notifyItemRangeChanged(0, notifications.size());
		getMainFragmentManager().setNotificationsCount(0);
	}

	private void sendReadAllRequest()
	{
		Bundle data = new Bundle();
		data.putLong("id_user", getCallback().getLoggedUser().getId());
		data.putString("hash", getCallback().getLoggedUser().getHash());

		// Sent without a callback, so the outcome is not reported back here.
		new DownloadTask(getContext())
			.setData(data)
			.execute(new ReadAllNotificationsEndpoint());
	}

	private void sendReadRequest(Notification notification)
	{
		Bundle data = new Bundle();
		data.putLong("id_user", getCallback().getLoggedUser().getId());
		data.putString("hash", getCallback().getLoggedUser().getHash());
		new DownloadTask(getContext())
			.setData(data)
			.execute(new ReadNotificationEndpoint(notification));
	}

	@Override
	protected void bind(Bundle savedInstanceState)
	{
	}

	@Override
	protected String getAnalyticsScreenName()
	{
		return "notify_section";
	}

	@Override
	public void menuIconClicked()
	{
		super.menuIconClicked();
		if (recycler != null)
		{
			recycler.smoothScrollToPosition(0);
		}
	}

	@Override
	protected int getSelectedIconPosition()
	{
		return 6;
	}

	@Override
	protected boolean usesTools()
	{
		return true;
	}

	@Override
	protected int getToolsIconType()
	{
		return 3;
	}

	/**
	 * Shows the spinner and fetches when the page first becomes visible with nothing loaded yet.
	 */
	@Override
	protected void onFirstVisible()
	{
		super.onFirstVisible();
		if (notifications.size() == 0)
		{
			refreshLayout.setRefreshing(true);
			onRefresh();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Refreshes on resume only after the five-minute window has passed since the last stamp.
		if (mayRefresh())
		{
			refreshLayout.setRefreshing(true);
			onRefresh();
		}
	}

	@Override
	protected void onVisibilityChange(boolean visible)
	{
		super.onVisibilityChange(visible);
		if (visible)
		{
			getMainFragmentManager().showBackArrow(false);
		}
	}

	@Override
	public void settingsIconClicked()
	{
		getCallback().replaceFragment(NotificationsSettingsFragment.newInstance(), true);
	}

	/**
	 * Writes on a background thread and returns early if the callback is gone. With clear set,
	 * deleteAll runs before the transaction. Each item then writes its action user and then the
	 * notification itself; insertOrReplace means an item with an existing key overwrites the
	 * stored row.
	 */
	private void storeItemsToDb(List<Notification> items, boolean clear)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				if (getCallback() == null)
				{
					return;
				}
				DaoSession daoSession = getCallback().getDaoSession();
				NotificationDao notificationDao = daoSession.getNotificationDao();
				UserInfoDao userInfoDao = daoSession.getUserInfoDao();
				if (clear)
				{
					notificationDao.deleteAll();
				}
				daoSession.runInTx(() ->
				{
					for (Notification item : items)
					{
						userInfoDao.insertOrReplace(item.getActionUser());
						notificationDao.insertOrReplace(item);
					}
				});
			}
		}).start();
	}

	/**
	 * If 301000 ms have passed since the stored stamp, 301000 > 300000 and a refresh is due. A
	 * missing key defaults to 0, so an app with no stamp yet refreshes.
	 */
	public boolean mayRefresh()
	{
		SharedPreferences preferences = ((PritaNexApp) getContext().getApplicationContext()).preferences;
		long then = preferences.getLong("notify_update", 0);
		long now = System.currentTimeMillis();
		return (now - then) > UPDATE_DELAY;
	}

}
