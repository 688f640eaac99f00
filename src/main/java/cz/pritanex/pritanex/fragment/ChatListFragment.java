/*
 * Shows the user's chats in a paged RecyclerView with pull-to-refresh, working on a list owned by
 * a ChatManager that the parent fragment provides in onAttach. The fragment passes itself as the
 * callback for refresh, search and next-page requests, and every reply comes back through
 * onRefresh(List), which clears the loading flag, sets the end-of-data flag and toggles the help
 * view. Scrolling near the bottom requests the next page. A receiver that is registered in
 * onResume and unregistered in onPause feeds onNewMessage. Item clicks open the chat detail with
 * shared-element transitions, while block and delete go through a bottom-sheet confirmation and
 * then a REST call.
 */
package cz.pritanex.pritanex.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.adapter.ChatAdapter;
import cz.pritanex.pritanex.listener.ChatItemClickListener;
import cz.pritanex.pritanex.listener.ChatManager;
import cz.pritanex.pritanex.listener.ChatRefreshListener;
import cz.pritanex.pritanex.listener.ChatSearchChangeListener;
import cz.pritanex.pritanex.model.ChatItem;
import cz.pritanex.pritanex.model.ChatMessage;
import cz.pritanex.pritanex.receiver.ChatMessageReceiver;
import cz.pritanex.pritanex.rest.ChatDeleteEndpoint;
import cz.pritanex.pritanex.rest.DoBlockUserEndpoint;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.RestCallback;

import java.util.List;

public class ChatListFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener,
        ChatItemClickListener,
        ChatRefreshListener,
        ChatSearchChangeListener, ChatMessageReceiver.ChatMessageListener {
    /**
     * Read from the "first_instance" argument. When true, onCreateView skips the initial load if
     * the manager already holds items.
     */
    private boolean firstInstance;

    private RecyclerView recycler;
    private ChatAdapter adapter;
    /**
     * Set while a refresh, search or page request is in flight so a second request is not started.
     * It is cleared only in onRefresh(List).
     */
    private boolean loading = false;
    /**
     * Set when a reply brings no items, which stops scroll paging until a refresh or search resets
     * it.
     */
    private boolean end = false;

    @BindView(R.id.help) protected ConstraintLayout helpLayout;

    protected SwipeRefreshLayout refreshLayout;
    private ChatManager chatManager;

    /**
     * Caches the inflated view so later onCreateView calls return it instead of building a new
     * recycler, adapter and scroll listener.
     */
    private View rootView = null;

    public static ChatListFragment newInstance() {
        return new ChatListFragment();
    }
    public static ChatListFragment newInstance(boolean firstInstance) {
        ChatListFragment fragment = new ChatListFragment();
        Bundle args = new Bundle();
        args.putBoolean("first_instance", firstInstance);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstInstance = getArguments() != null && getArguments().getBoolean("first_instance", false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            View mainView = inflater.inflate(R.layout.fragment_chat_list, container, false);

            recycler = mainView.findViewById(R.id.chat_recycler);
            recycler.setHasFixedSize(true);

            recycler.setLayoutManager(new LinearLayoutManager(getContext()));

            // The adapter works on the manager's own list, so any change to getItems() must be
            // followed by a notify call.
            adapter = new ChatAdapter(chatManager.getItems(), getContext(), this, this);
            recycler.setAdapter(adapter);

            recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Load the next page when the list is scrolled near its end
                    if (!loading && !end) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        // Triggers three items before the end. With 20 items, a load starts once
                        // position 17 or later is fully visible.
                        if (layoutManager.findLastCompletelyVisibleItemPosition() >= recyclerView.getLayoutManager().getItemCount() - 3) {
                            chatManager.loadNext(ChatListFragment.this);
                            loading = true;
                            // Posted rather than called directly, because RecyclerView rejects
                            // adapter changes made inside a scroll callback.
                            new Handler().post(() -> {
                                adapter.loading(true);
                            });
                        }
                    }
                }
            });

            refreshLayout = mainView.findViewById(R.id.chat_refresh);
            refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
            refreshLayout.setOnRefreshListener(this);

            // Loads on first creation only, not when restoring state. A first instance reuses the
            // manager's items when it already has some.
            if (savedInstanceState == null && (!firstInstance || chatManager.getItems().size() == 0)) {
                loading = true;
                refreshLayout.setRefreshing(true);
                chatManager.refresh(this);
            }

            rootView = mainView;
        }

        return rootView;
    } 

    public void refreshList() {
        Log.d("chat list", "refresh list ()");
        // Ignored while a request is running or before the view and manager exist.
        if (!loading)
            if (refreshLayout != null && chatManager != null) {
                loading = true;
                refreshLayout.setRefreshing(true);
                chatManager.refresh(this);
            }
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onNewMessage(ChatMessage message) {
        Log.d("chatlist", "on new message");
        if (chatManager != null) {
            int position = 0;
            for (ChatItem item : chatManager.getItems()) {
                if (item.getUserId().equals(message.getUserId())) {
                    ChatItem itemNew = new ChatItem();
                    itemNew.setLastMessage(message);
                    itemNew.setUnread(1);
                    itemNew.setDatetime(message.getDateTime());

                    itemNew.setUserInfo(item.getUserInfo());
                    itemNew.setId(item.getId());
                    itemNew.setUserId(item.getUserId());

                    // The slot is replaced in the shared list before the manager is told, so both
                    // hold the new item.
                    chatManager.getItems().set(position, itemNew);
                    chatManager.update(itemNew, position);

                    break;
                }
                position++;
            }

            if (adapter != null) {
                adapter.sort();
            }
        }
    }

    private String search;

    @Override
    public void onSearchChange(String search) {
        if (chatManager != null) {
            this.search = search;
            end = false;
            loading = true;
            chatManager.refresh(this, search);
        }
    }

    @Override
    public void onRefresh(List<ChatItem> items) {
        if (adapter != null) {
            adapter.loading(false);
            adapter.notifyDataSetChanged();
        }

        loading = false;

        if (items == null || items.size() == 0) {
            end = true;
        } else if (adapter != null) {
            end = false;
        }

        // Help is shown only for an empty list with no active search; an empty search result hides
        // it.
        if (chatManager.getItems() == null || chatManager.getItems().isEmpty())
            if (search == null || search.isEmpty())
                helpLayout.setVisibility(View.VISIBLE);
            else
                helpLayout.setVisibility(View.GONE);
        else
            helpLayout.setVisibility(View.GONE);

        refreshLayout.setRefreshing(false);
    }
    
    @Override
    public void onRefresh() {
        end = false;
        loading = true;
        chatManager.refresh(this, search);
    }

    @Override
    public void onChatItemClick(ChatItem item, List<View> elements, int position) {
        ChatDetailFragment chatDetailFragment = ChatDetailFragment.newInstance(item, new ChatDetailFragment.SharedElements(ViewCompat.getTransitionName(elements.get(0)), ViewCompat.getTransitionName(elements.get(1))), position);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        for (View element : elements) {
            transaction.addSharedElement(element, ViewCompat.getTransitionName(element));
        }
        transaction.addToBackStack(chatDetailFragment.getClass().getSimpleName())
                .replace(R.id.chat_main_container, chatDetailFragment, chatDetailFragment.getClass().getSimpleName())
                .commit();
    }

    @Override
    public void onActionUserClick(ChatItem item, boolean openStory) {
        // Does nothing without user info or with a user id of 0. Opens the profile activity unless
        // a story was asked for and the user has one, in which case the story screen is opened
        // instead.
        if (item.getUserInfo() != null && item.getUserInfo().getId() != 0) {
            if (!openStory || item.getUserInfo() == null || !item.getUserInfo().isHasStory()) {
                Bundle args = new Bundle();
                args.putLong("id", item.getUserInfo().getId());
                getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_PROFILE, args, true), MainActivity.MAIN_REQUEST_CODE);
            } else {
                getCallback().replaceFragment(StoryDetailFragment.newInstanceUser(item.getUserInfo().getId()), true);
            }
        }
    }

    @Override
    public void onBlock(ChatItem item, int position) {
        BottomSheetDialog dialog = new BottomSheetDialog(getContext());

        @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.edit_about_block_dialog, null);
        ImageButton delete = view.findViewById(R.id.delete_about_d_delete);
        ImageButton cancel = view.findViewById(R.id.delete_about_d_cancel);

        dialog.setContentView(view);
        dialog.show();

        cancel.setOnClickListener(v -> dialog.dismiss());

        delete.setOnClickListener(v -> {
            Bundle args = new Bundle();
            args.putString("hash", getCallback().getLoggedUser().getHash());
            args.putLong("id_user", getCallback().getLoggedUser().getId());
            args.putLong("id_user_other", item.getUserId());

            args.putString("lang", getCallback().getLanguage());

            new DownloadTask(getContext())
                    .setData(args)
                    .setCallback(new RestCallback() {
                        @Override
                        public void onSuccess(Object model) {
                            doDelete(item, position);
                        }

                        @Override
                        public void onError(String error) {
                            Toast.makeText(getContext(), error != null ? error : "Error", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .execute(new DoBlockUserEndpoint());


            dialog.dismiss();
        });
    }

    @Override
    public void onDelete(ChatItem item, final int position) {
        BottomSheetDialog dialog = new BottomSheetDialog(getContext());

        @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.edit_about_delete_dialog, null);
        ImageButton delete = view.findViewById(R.id.delete_about_d_delete);
        ImageButton cancel = view.findViewById(R.id.delete_about_d_cancel);

        dialog.setContentView(view);
        dialog.show();

        cancel.setOnClickListener(v -> dialog.dismiss());

        delete.setOnClickListener(v -> {
            doDelete(item, position);
            dialog.dismiss();
        });
    }
    
    /**
     * Locates the chat by id with indexOfChat when the reply arrives instead of trusting position,
     * because the list may have changed in the meantime. The chat is removed locally on success
     * and on error, but helpLayout is updated only on success.
     */
    final void doDelete(ChatItem item, final int position) {
        Bundle args = new Bundle();
        args.putString("hash", getCallback().getLoggedUser().getHash());
        args.putLong("id_user", getCallback().getLoggedUser().getId());
        args.putLong("id_chat", item.getId());
        args.putString("lang", getCallback().getLanguage());

        new DownloadTask(getContext())
                .setData(args)
                .setCallback(new RestCallback() {
                    @Override
                    public void onSuccess(Object model) {
                        int index = indexOfChat(item);
                        if (index >= 0) {
                            chatManager.getItems().remove(index);
                            // Adapter positions are one higher than list indexes, so list index 3
                            // is reported as adapter position 4.
                            adapter.notifyItemRemoved(index + 1);
                        }
                        if (chatManager.getItems() == null || chatManager.getItems().isEmpty()) {
                            if (search == null || search.isEmpty())
                                helpLayout.setVisibility(View.VISIBLE);
                            else
                                helpLayout.setVisibility(View.GONE);
                        } else
                            helpLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(String error) {
                        int index = indexOfChat(item);
                        if (index >= 0) {
                            chatManager.getItems().remove(index);
                            adapter.notifyItemRemoved(index + 1);
                        }
                    }
                })
                .execute(new ChatDeleteEndpoint());
    }

    /**
     * Compares ids as long values and returns -1 when no chat has the id. The casts make the
     * comparison by value even if getId returns a boxed type.
     */
    private int indexOfChat(ChatItem item) {
        List<ChatItem> items = chatManager.getItems();
        for (int i = 0; i < items.size(); i++) {
            if ((long) items.get(i).getId() == (long) item.getId())
                return i;
        }
        return -1;
    }

    /**
     * Scrolls back to the top and reloads, unless a request is already running.
     */
    public void menuIconClick() {
        recycler.smoothScrollToPosition(0);
        refreshList();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (getParentFragment() instanceof ChatManager) {
            chatManager = (ChatManager) getParentFragment();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (messageReceiver != null)
            try {
                getActivity().unregisterReceiver(messageReceiver);
            } catch (IllegalArgumentException iae) {
                // receiver is not registered
            } finally {
                messageReceiver = null;
            }
    }

    private ChatMessageReceiver messageReceiver;

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.sort();
            adapter.notifyDataSetChanged();
        }

        messageReceiver = new ChatMessageReceiver(this);
        ContextCompat.registerReceiver(getActivity(), messageReceiver, new IntentFilter("cz.pritanex.pritanex.CHAT_MESSAGE"), ContextCompat.RECEIVER_NOT_EXPORTED);

        if (chatManager.mayRefresh()) {
            refreshLayout.setRefreshing(true);
            onRefresh();
        }
    }
}
