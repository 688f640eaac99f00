/*
 * Hosts the chat page, which swaps a list or a detail child fragment inside chat_main_container
 * and keeps the in-memory chat item list that the ChatManager methods expose. Items come from the
 * local database on creation, or from a REST download that replaces or extends them; downloaded
 * items are then written back to the database on a background thread. fragmentPosition records
 * which child is shown, and justDetail marks a detail opened directly through bind rather than
 * from the list. A "chat_update" timestamp in the app preferences limits refreshes to one per
 * UPDATE_DELAY. Between onResume and onPause a broadcast receiver passes incoming messages to
 * onNewMessage.
 */
package cz.pritanex.pritanex.fragment;

import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.listener.ChatManager;
import cz.pritanex.pritanex.listener.ChatRefreshListener;
import cz.pritanex.pritanex.model.ChatItem;
import cz.pritanex.pritanex.model.ChatItemDao;
import cz.pritanex.pritanex.model.ChatMessage;
import cz.pritanex.pritanex.model.ChatMessageDao;
import cz.pritanex.pritanex.model.DaoSession;
import cz.pritanex.pritanex.model.UserInfoDao;
import cz.pritanex.pritanex.receiver.ChatMessageReceiver;
import cz.pritanex.pritanex.rest.BaseEndpoint;
import cz.pritanex.pritanex.rest.ChatListEndpoint;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.RestCallback;

import java.util.ArrayList;
import java.util.List;

public class  ChatFragment extends PageFragment implements ChatManager, ChatMessageReceiver.ChatMessageListener {

    /**
     * Bundle keys read by bind to open a detail directly; both ids are passed on to
     * ChatDetailFragment.newInstance.
     */
    public static final String DATA_DETAIL_ID   = "detail_id";
    public static final String DATA_CHAT_ID     = "chat_id";
    /**
     * Selects the bind mode; a bundle without this key is treated as BIND_TYPE_NORMAL.
     */
    public static final String BIND_TYPE        = "bind_type";
    public static final int    BIND_TYPE_NORMAL = 1;
    public static final int    BIND_TYPE_DETAIL = 2;
    /**
     * Not final, so it can be changed at run time; mayRefresh compares the time since the last
     * stamped update against it.
     */
    public static long         UPDATE_DELAY     = DateUtils.MINUTE_IN_MILLIS;

    /**
     * Which child is shown: none yet, the list, or a detail; kept in onSaveInstanceState and
     * restored in onCreate.
     */
    private static final int POSITION_NONE      = 0;
    private static final int POSITION_LIST      = 1;
    private static final int POSITION_DETAIL    = 2;

    /**
     * Filled by the download callbacks and by runnables posted to the main looper, so it is only
     * changed on the main thread; getItems hands out this same list instead of a copy.
     */
    private List<ChatItem>                  items = new ArrayList<>();
    /**
     * Kept across onCreateView calls so the inflated hierarchy is reused; setting it to null
     * forces a fresh inflate.
     */
    private View                            rootView;
    /**
     * Remembered by refresh so loadNext pages through the same search, or through the full list
     * when it is null.
     */
    private String                          search;
    private int                             fragmentPosition;
    /**
     * True only while a detail opened through bind is shown; it has no back stack entry, so back
     * and menu handling remove or replace it instead of popping.
     */
    private boolean                         justDetail;
    private ChatMessageReceiver             messageReceiver;

    public static ChatFragment newInstance() {
        return new ChatFragment();
    }

    public ChatFragment() {
        fragmentPosition = POSITION_NONE;
        justDetail = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // True when more than UPDATE_DELAY has passed since the last stamp, meaning the cached
        // data counts as stale.
        boolean just_refresh = mayRefresh();

        // When restoring with data that is still fresh, cached items are read in stored order on a
        // worker thread and added on the main thread; the isEmpty check stops them from being
        // added on top of items a download has already filled.
        if (savedInstanceState != null && !just_refresh) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final List<ChatItem> loaded = getCallback().getDaoSession().getChatItemDao().queryBuilder().orderAsc(ChatItemDao.Properties.Order).list();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (items.isEmpty()) { items.addAll(loaded); }
                        }
                    });
                }
            }).start();

            justDetail       = savedInstanceState.getBoolean("just_detail");
            fragmentPosition = savedInstanceState.getInt("position");
        } else if (just_refresh) {
            fragmentPosition = POSITION_NONE;
            rootView         = null;
        }

        // A first creation outside the first activity also starts from the cached items, using the
        // same load as a restore.
        if (savedInstanceState == null && !just_refresh && !getCallback().isFirstActivity()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final List<ChatItem> loaded = getCallback().getDaoSession().getChatItemDao().queryBuilder().orderAsc(ChatItemDao.Properties.Order).list();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (items.isEmpty()) { items.addAll(loaded); }
                        }
                    });
                }
            }).start();
        }

        if (just_refresh) {
            // Stamps the update time right away, so another creation within UPDATE_DELAY no longer
            // counts as stale.
            updateDelay();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("just_detail", justDetail);
        outState.putInt("position", fragmentPosition);
    }

    /**
     * The tag is the class's simple name, which is what later findFragmentByTag lookups use; with
     * backStack set, a later popBackStack returns to the fragment being replaced.
     */
    private void changeFragment(BaseFragment fragment, boolean backStack) {
        FragmentManager fm           = getChildFragmentManager();
        FragmentTransaction transact = fm.beginTransaction();

        transact.replace(R.id.chat_main_container, fragment, fragment.getClass().getSimpleName());

        if (backStack) {
            transact.addToBackStack(fragment.getClass().getSimpleName());
        }

        transact.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can only have one parent, so a reused rootView is detached from its old container
        // before it is returned again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_chat, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();

            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public List<ChatItem> getItems() {
        return this.items;
    }

    @Override
    public ChatItem getItem(int position) {
        // Returns null for any index outside 0 to size minus 1 instead of throwing.
        if (position < items.size() && position >= 0) {
            return items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public void refresh(final ChatRefreshListener listener) {
        refresh(listener, null);
    }

    /**
     * The listener is called without a null check, so callers must pass one; the search is stored
     * even when no callback is present and the method returns early.
     */
    @Override
    public void refresh(final ChatRefreshListener listener, String search) {
        this.search = search;

        if (getCallback() == null) { return; }

        Bundle request = new Bundle();
        // The server gets both a 0 or 1 flag and, for a search only, the search text.
        request.putInt("search", (search != null) ? 1 : 0);

        if (search != null) {
            request.putString("search_people", search);
        }

        request.putString("lang", getCallback().getLanguage());
        request.putLong("id_user", getCallback().getLoggedUser().getId());
        request.putString("hash", getCallback().getLoggedUser().getHash());

        DownloadTask chatListDownload = new DownloadTask(getContext());
        chatListDownload
                .setParameters(request)
                .setCallback(new RestCallback<List<ChatItem>>() {
                    @Override
                    public void onSuccess(List<ChatItem> items_loaded) {
                        // A successful refresh replaces the whole list, and storeItemsToDb then
                        // deletes all cached chats and messages before it writes the new ones.
                        items.clear();
                        items.addAll(items_loaded);
                        listener.onRefresh(items_loaded);
                        storeItemsToDb(items_loaded, true);
                    }

                    @Override
                    public void onError(String error) {
                        listener.onRefresh(null);
                    }
                })
                .execute(new BaseEndpoint[] { new ChatListEndpoint(getCallback().getLanguages(), getCallback().getLoggedUser().getId()) } );

        // The time is stamped when the request is sent, not when it succeeds, so a failed download
        // still delays the next refresh.
        updateDelay();
    }

    private void updateDelay() {
        SharedPreferences.Editor edit = ((PritaNexApp) getContext().getApplicationContext()).preferences.edit();
        edit.putLong("chat_update", System.currentTimeMillis());
        edit.apply();
    }

    @Override
    public void loadNext(final ChatRefreshListener listener) {
        // Paging starts after what is already held; with 20 items loaded, the request asks for
        // offset 20 and the results are added to the end.
        int offset = items.size();
        Bundle request = new Bundle();
        request.putInt("search", (search != null) ? 1 : 0);

        if (search != null) {
            request.putString("search_people", search);
        }

        request.putString("lang", getCallback().getLanguage());
        request.putLong("id_user", getCallback().getLoggedUser().getId());
        request.putString("hash", getCallback().getLoggedUser().getHash());
        request.putInt("offset", offset);
        DownloadTask chatListDownload = new DownloadTask(getContext());
        chatListDownload
                .setParameters(request)
                .setCallback(new RestCallback<List<ChatItem>>() {
                    @Override
                    public void onSuccess(List<ChatItem> items_loaded) {
                        items.addAll(items_loaded);

                        if (listener != null) {
                            listener.onRefresh(items_loaded);
                        }

                        // Pages are added to the database without clearing it, since earlier pages
                        // are still cached.
                        storeItemsToDb(items_loaded, false);
                    }

                    @Override
                    public void onError(String error) {
                        if (listener != null) {
                            listener.onRefresh(null);
                        }
                    }
                })
                .execute(new BaseEndpoint[] { new ChatListEndpoint(getCallback().getLanguages(), offset, getCallback().getLoggedUser().getId()) } );
    }

    @Override
    public void update(ChatItem detail, final int position) {
        if (detail.getLastMessage() != null) {
            if (items.size() <= position) {
                return ;
            }

            Log.d("Chat manager update", detail.getLastMessage().getDateTime());
            items.get(position).setDatetime(detail.getDatetime());
            items.get(position).setLastMessage(detail.getLastMessage());
            List<ChatItem> toDb = new ArrayList<>();
            toDb.add(items.get(position));
            storeItemsToDb(toDb, false);
        }
    }

    @Override
    public boolean onBackPressed() {
        Log.d("BackPress", "Chat fragment");

        if (justDetail) {
            Fragment detail = getChildFragmentManager().findFragmentByTag(ChatDetailFragment.class.getSimpleName());

            if (detail != null) {
                getChildFragmentManager().beginTransaction().remove(detail).commit();
            }

            justDetail       = false;
            // Clearing the view and position makes the next visibility change build a new list.
            rootView         = null;
            fragmentPosition = POSITION_NONE;
            return super.onBackPressed();
        } else if (fragmentPosition == POSITION_DETAIL) {
            getChildFragmentManager().popBackStack();
            // Computed after the pop, so the arrow reflects the list's own back action.
            getMainFragmentManager().showBackArrow(hasBackAction());
            fragmentPosition = POSITION_LIST;
            return false;
        }

        return super.onBackPressed();
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
    }

    @Override
    protected void onVisibilityChange(boolean visible) {
        super.onVisibilityChange(visible);

        if (fragmentPosition == POSITION_NONE) {
            changeFragment(ChatListFragment.newInstance(true), true);
        }

        if (fragmentPosition == POSITION_DETAIL) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag(ChatDetailFragment.class.getSimpleName());

            if (fragment != null && fragment instanceof ChatDetailFragment) {
                ((ChatDetailFragment) fragment).onVisibilityChange(visible);
            }
        }

        if (visible) {
            // The arrow is shown whenever a detail is open or a back action is set.
            getMainFragmentManager().showBackArrow((fragmentPosition == POSITION_DETAIL || hasBackAction()));
        }
    }

    @Override
    protected void bind(Bundle data) {
        if (data != null) {
            int type = data.getInt(BIND_TYPE, BIND_TYPE_NORMAL);

            if (type == BIND_TYPE_DETAIL) {
                changeFragment(ChatDetailFragment.newInstance(data.getLong(DATA_DETAIL_ID), data.getLong(DATA_CHAT_ID)), false);
                justDetail       = true;
                fragmentPosition = POSITION_DETAIL;
            }
        } else if (fragmentPosition == POSITION_LIST) {
            justDetail = false;
            Fragment list = getChildFragmentManager().findFragmentByTag(ChatListFragment.class.getSimpleName());

            if (list != null && list instanceof ChatListFragment) {
                ((ChatListFragment) list).refreshList();
            }
        }

        // Same icon index as getSelectedIconPosition.
        getMainFragmentManager().setSelectedIcon(7);
    }

    @Override
    public void menuIconClicked() {
        switch (fragmentPosition) {
            case POSITION_NONE:
                changeFragment(ChatListFragment.newInstance(), true);
                break;
            case POSITION_LIST:
                ChatListFragment fragment = ((ChatListFragment)getChildFragmentManager().findFragmentByTag(ChatListFragment.class.getSimpleName()));
                fragment.menuIconClick();
                break;
            case POSITION_DETAIL:
                if (justDetail) {
                    justDetail = false;
                    changeFragment(ChatListFragment.newInstance(), false);
                } else {
                    getChildFragmentManager().popBackStack();
                }

                getMainFragmentManager().showBackArrow(false);
                setBackAction(null);
                fragmentPosition = POSITION_LIST;
                break;
        }
    }

    @Override
    public void settingsIconClicked() {
        getCallback().replaceFragment(NotificationsSettingsFragment.newInstance(), true);
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "chat_section";
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        if (fragment instanceof ChatListFragment) {
            fragmentPosition = POSITION_LIST;
        } else if (fragment instanceof ChatDetailFragment) {
            if (isVisible()) {
                getMainFragmentManager().showBackArrow(true);
                // Added while the page shows: told once it is created, as onVisibilityChange does.
                getView().post(() -> ((ChatDetailFragment) fragment).onVisibilityChange(true));
            }
            fragmentPosition = POSITION_DETAIL;
        }
    }

    /**
     * Runs on a new thread so database writes stay off the main thread; the items parameter hides
     * the field of the same name. It returns early once the fragment no longer has a callback, for
     * example after being detached.
     */
    private void storeItemsToDb(final List<ChatItem> items, final boolean clear) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("Insert start:", String.valueOf(items.size()));

                if (getCallback() == null) { return; }

                DaoSession ds       = getCallback().getDaoSession();
                ChatItemDao cDao    = ds.getChatItemDao();
                ChatMessageDao mDao = ds.getChatMessageDao();
                UserInfoDao uDao    = ds.getUserInfoDao();

                // Deletion runs before the transaction, so it is not part of it.
                if (clear) {
                    cDao.deleteAll();
                    mDao.deleteAll();
                }

                ds.runInTx(new Runnable() {
                    @Override
                    public void run() {
                        for (ChatItem item : items) {
                            if (item.getLastMessage() == null) {
                                Log.d("Insert", item.getUserInfo().getDisplayName() + " null");
                            } else {
                                Log.d("Insert", item.getUserInfo().getDisplayName() + " not null");
                            }

                            // User info and message are stored before the chat item, and the
                            // returned message row id is written into both the message and the
                            // item's foreign key, so the stored item refers to the saved message.
                            uDao.insertOrReplace(item.getUserInfo());
                            long mId = mDao.insertOrReplace(item.getLastMessage());
                            item.getLastMessage().setId(mId);
                            item.setLastMessageId(mId);
                            cDao.insertOrReplace(item);
                        }
                        Log.d("Insert end:", "end");
                    }
                });
            }
        }).start();
    }

    @Override
    public void onNewMessage(ChatMessage message) {
        // Cached chat items are only updated while a detail opened from the list is shown
        if (fragmentPosition == POSITION_DETAIL && !justDetail) {
            boolean found = false;

            for (ChatItem item : getItems()) {
                if (item.getUserId() != message.getUserId()) { continue; }

                item.setLastMessage(message);
                item.setUnread(1);
                item.setDatetime(message.getDateTime());

                found = true;
                break;
            }

            if (!found) {
                // addNewChatItem only acts while the list is shown, so in this branch an unknown
                // sender leaves the items as they are.
                addNewChatItem(message);
            }
        } else if (fragmentPosition == POSITION_LIST) {
            // The list updates a known sender's chat itself; only a new sender needs a reload.
            for (ChatItem item : getItems()) {
                if (item.getUserId() == message.getUserId()) { return; }
            }
            addNewChatItem(message);
        }
    }

    /**
     * The new chat is fetched by refreshing the list fragment, found through its tag.
     */
    private void addNewChatItem(final ChatMessage message) {
        if (fragmentPosition == POSITION_LIST) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag(ChatListFragment.class.getSimpleName());

            if (fragment != null && fragment instanceof ChatListFragment) {
                ((ChatListFragment) fragment).refreshList();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is ignored; the field is cleared in every case, so a later pause skips the call.
        if (messageReceiver != null) {
            try {
                getActivity().unregisterReceiver(messageReceiver);
            } catch (IllegalArgumentException ignore) {

            } finally {
                messageReceiver = null;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver is registered on every resume and released in onPause;
        // RECEIVER_NOT_EXPORTED means broadcasts from other apps do not reach it.
        messageReceiver = new ChatMessageReceiver(this);
        ContextCompat.registerReceiver(getActivity(), messageReceiver, new IntentFilter("cz.pritanex.pritanex.CHAT_MESSAGE"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public boolean mayRefresh() {
        PritaNexApp app = (PritaNexApp) getContext().getApplicationContext();
        // With no stored stamp the default of 0 makes delta the full current time, so the first
        // check is always true; a stamp taken 30000 ms earlier gives 30000, which is not more than
        // 60000, so the result is false.
        long last          = app.preferences.getLong("chat_update", 0);
        long delta         = System.currentTimeMillis() - last;

        return (delta > UPDATE_DELAY) ? true : false;
    }

    @Override
    protected int getSelectedIconPosition() {
        return 7;
    }

    @Override
    protected int getToolsIconType() {
        return 3;
    }

    @Override
    protected boolean usesTools() {
        return true;
    }
}
