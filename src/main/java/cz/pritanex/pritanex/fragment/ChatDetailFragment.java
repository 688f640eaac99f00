/*
 * Shows one chat conversation with another user and lets the signed-in user send text and a
 * cropped photo in it. The screen is opened either by a user id (optionally with a chat id) or by
 * a ChatItem handed over from a parent chat list, and justDetail records which mode is active.
 * Messages are kept newest-first in one list that the adapter also holds, shown in a reversed
 * RecyclerView, and fetched page by page through DownloadTask. Incoming broadcasts, successful
 * sends and server checks all update that list, refresh the parent ChatManager entry, mark the
 * chat read and reload the first page. A picked photo goes through the crop activity and
 * BitmapTask, and is held as Base64 until the next send.
 */
package cz.pritanex.pritanex.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.canhub.cropper.CropImage;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.adapter.ChatDetailAdapter;
import cz.pritanex.pritanex.dialog.GalleryPagerDialog;
import cz.pritanex.pritanex.listener.ChatManager;
import cz.pritanex.pritanex.model.ChatItem;
import cz.pritanex.pritanex.model.ChatMessage;
import cz.pritanex.pritanex.model.GalleryItem;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.receiver.ChatMessageReceiver;
import cz.pritanex.pritanex.rest.ChatMarkReadEndpoint;
import cz.pritanex.pritanex.rest.ChatMessagesEndpoint;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.OtherUserInfoEndpoint;
import cz.pritanex.pritanex.rest.RestCallback;
import cz.pritanex.pritanex.rest.SendMessageEndpoint;
import cz.pritanex.pritanex.service.CheckNotifyService;
import cz.pritanex.pritanex.util.AnalyticsUtils;
import cz.pritanex.pritanex.util.ChatConsumeHelper;
import cz.pritanex.pritanex.util.GlideApp;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Receives pushed chat messages through ChatMessageListener and taps on shared items and photos
 * through ChatMessageClickListener from the adapter.
 */
public class ChatDetailFragment extends BaseFragment implements ChatMessageReceiver.ChatMessageListener,
        ChatDetailAdapter.ChatMessageClickListener {
    /**
     * Argument keys for the ChatItem-based factory; the literal "chat_item" used when reading
     * arguments and saved state has the same value as ARG_CHAT_ITEM.
     */
    private static final String ARG_CHAT_ITEM = "chat_item";
    private static final String ARG_POSITION = "position";
    private static final String ARG_ELEMENT_NAME = "shared_element_name";
    private static final String ARG_ELEMENT_AVATAR = "shared_element_avatar";

    /**
     * Id of the other user in user-id mode; also used as the notification id to cancel, after a
     * cast to int.
     */
    private long userId;
    /**
     * Optional chat id for user-id mode; null means the server identifies the chat from the two
     * user ids alone.
     */
    private Long chatId;
    private UserInfo userInfo;
    private ChatItem chatItem;
    /**
     * True when opened with a user id rather than a ChatItem; every request and header bind
     * branches on it.
     */
    private boolean justDetail = false;
    /**
     * Set once a page comes back empty, which stops the scroll listener from asking for older
     * pages.
     */
    private boolean end = false;
    /**
     * Raised at the start of load and cleared in its callbacks, so scrolling cannot start a second
     * page request while one is running.
     */
    private boolean loading = false;
    /**
     * Last value passed to onVisibilityChange; it is kept apart from Fragment.isVisible(), and
     * both must be true before the chat is marked read.
     */
    private boolean isVisible = true;
    private RecyclerView recycler;
    private ChatDetailAdapter adapter;
    /**
     * Newest message at index 0; the same list instance is given to the adapter, so any change
     * here needs a matching adapter notify call.
     */
    private List<ChatMessage> messages = new ArrayList<>();
    @BindView(R.id.chat_detail_status) protected TextView statusLabel;
    @BindView(R.id.chat_detail_progress) protected ProgressBar progressBar;
    @BindView(R.id.chat_detail_edittext) protected EditText editInput;
    @BindView(R.id.chat_detail_photo_container) protected RelativeLayout containerPhoto;
    @BindView(R.id.chat_detail_photo_preview) protected ImageView previewPhoto;
    @BindView(R.id.chat_detail_photo) protected ImageButton choosePhoto;
    @BindView(R.id.chat_detail_friend_avatar) protected ImageView friendAvatar;
    @BindView(R.id.chat_detail_friend_name) protected TextView friendName;
    private LinearLayout input;
    /**
     * Base64 JPEG of the photo waiting to be sent, or null when none is attached; sendMsg reads it
     * and then clears it.
     */
    private String image;
    private ChatManager chatManager;
    /**
     * Index of this chat in the parent ChatManager's item list, replaced whenever a message
     * arrives or is sent.
     */
    private int position;
    private ChatMessageReceiver messageReceiver;
    /**
     * Transition names for the avatar and name views, present only when the ChatItem factory was
     * used.
     */
    private SharedElements elementsNames;
    /**
     * Set to true when a send starts and back to false when the server answers either way.
     */
    private boolean uploading = false;
    private static final int REQUEST_PHOTO = 1;
    private static final int REQUEST_STORAGE = 2;

    /**
     * Builds the user-id variant; when chatId is null the "chat_id" key is left out, and onCreate
     * then reads its default of -1 and turns it back into null.
     */
    public static ChatDetailFragment newInstance(long userId, Long chatId){
        ChatDetailFragment fragment = new ChatDetailFragment();
        Bundle args = new Bundle();
        args.putLong("user_id", userId);
        if (chatId != null) {
            args.putLong("chat_id", chatId);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the list-driven variant, carrying the chat, the shared-element transition names and
     * the chat's index in the parent list.
     */
    public static ChatDetailFragment newInstance(ChatItem chatItem, SharedElements sharedElements, int position){
        ChatDetailFragment fragment = new ChatDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CHAT_ITEM, chatItem);
        args.putString(ARG_ELEMENT_NAME, sharedElements.userName);
        args.putString(ARG_ELEMENT_AVATAR, sharedElements.userAvatar);
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Only the ChatItem factory omits "user_id", so its presence tells the two modes apart.
        if (arguments != null && !arguments.containsKey("user_id")) {
            elementsNames = new SharedElements(arguments.getString(ARG_ELEMENT_NAME),
                    arguments.getString(ARG_ELEMENT_AVATAR));
            position = arguments.getInt(ARG_POSITION);
        }

        // Saved state takes precedence over arguments, so a recreated fragment keeps the fetched
        // userInfo and avoids another profile request.
        if (savedInstanceState != null) {
            isVisible = savedInstanceState.getBoolean("is_visible", true);
            // Assigns justDetail from the saved state and branches on the assigned value in the
            // same step.
            if ( justDetail = savedInstanceState.getBoolean("just_detail") ) {
                userId = savedInstanceState.getLong("user_id");
                userInfo = savedInstanceState.getParcelable("user_info");
            } else {
                chatItem = savedInstanceState.getParcelable("chat_item");
            }
        } else if (arguments != null) {
            if (arguments.containsKey("user_id")) {
                userId = arguments.getLong("user_id");
                // Example: with no chat id stored, getLong returns -1, so chatId becomes null and
                // load sends no "id_chat".
                chatId = arguments.getLong("chat_id", -1);
                if (chatId == -1) {
                    chatId = null;
                }
                justDetail = true;
            } else {
                chatItem = arguments.getParcelable("chat_item");
            }
        }

        // Holds the enter transition until onViewCreated has set transition names and bound the
        // header, so shared elements can be matched.
        postponeEnterTransition();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition move = TransitionInflater.from(this.getContext()).inflateTransition(android.R.transition.move);
            setSharedElementEnterTransition(move);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("just_detail", justDetail);
        outState.putBoolean("is_visible", isVisible);
        // Saves only the identity of the current mode: the user id and profile, or the whole
        // ChatItem.
        if (justDetail) {
            outState.putLong("user_id", userId);
            outState.putParcelable("user_info", userInfo);
        } else {
            outState.putParcelable("chat_item", chatItem);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_detail, container, false);

        recycler = view.findViewById(R.id.chat_detail_recycler);
        final LinearLayoutManager manager = new LinearLayoutManager(getContext());
        // With reverse layout, index 0 (the newest message) sits at the bottom and older messages
        // stack upward.
        manager.setStackFromEnd(false);
        manager.setReverseLayout(true);
        recycler.setLayoutManager(manager);
        // The adapter receives the signed-in user's id together with the shared list.
        adapter = new ChatDetailAdapter(messages, getContext(), getCallback().getLoggedUser().getId());
        recycler.setAdapter(adapter);
        adapter.setClickListener(this);

        input = view.findViewById(R.id.chat_detail_input_container);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Posting the slide-in until the container has been laid out lets the delayed
            // transition animate from hidden to visible.
            input.post(new Runnable() {
                @Override
                public void run() {
                    TransitionManager.beginDelayedTransition(input, new Slide(Gravity.BOTTOM));
                    input.setVisibility(View.VISIBLE);
                }
            });
        } else { input.setVisibility(View.VISIBLE); }

        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Reaching the top in a reversed list means nearing the oldest loaded item, which
                // pages in older messages.
                if (!loading && !end) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                    // Example: with 20 items loaded, a last fully visible position of 17 satisfies
                    // 17 >= 20-3 and triggers load(true).
                    if (lastVisibleItem >= recyclerView.getLayoutManager().getItemCount()-3) {
                        load(true);
                        // Posting defers the adapter change until after the current scroll
                        // callback has returned.
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.loading(true);
                            }
                        });
                    }
                }
            }
        });

        return view;
    }

    @Override
    public boolean onBackPressed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Sets a return transition that slides the input bar down, so it leaves the way it
            // entered before the base class handles the back press.
            TransitionSet transition = new TransitionSet();
            Slide slideBottom = new Slide(Gravity.BOTTOM);
            slideBottom.addTarget(input);
            transition.addTransition(slideBottom);
            setReturnTransition(transition);
        }
        return super.onBackPressed();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Transition names must match those used on the list row for the shared avatar and name
        // animation to link up.
        if (elementsNames != null) {
            ViewCompat.setTransitionName(friendAvatar, elementsNames.userAvatar);
            ViewCompat.setTransitionName(friendName, elementsNames.userName);
        }

        bindHeader();

        startPostponedEnterTransition();

        Log.d("ChatDetailFragment", "onViewCreated");
        // Fetches the first page; in user-id mode it also triggers the profile request for the
        // header.
        load(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        ((NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(justDetail ? (int) userId : chatItem.getUserId().intValue());
        Log.d("ChatDetailFragment", "onStart");
        // Catches messages that arrived while the fragment was stopped by comparing the newest
        // server message with the shown one.
        checkMayLoad();
    }

    private void bindHeader(){
        // Returns early when detached, since Glide and the view updates need a live context.
        if(getContext() == null || getActivity() == null ) {
            return;
        }

        // ChatItem data is preferred; in user-id mode the header waits until loadUser has filled
        // userInfo.
        if (chatItem != null && chatItem.getUserInfo() != null){
            friendName.setText(chatItem.getUserInfo().getDisplayName());
            GlideApp.with(this)
                    .load(chatItem.getUserInfo().getPhotoURL())
                    .placeholder(R.drawable.profile_avatar)
                    .into(friendAvatar);
        } else if (justDetail && userInfo != null) {
            friendName.setText(userInfo.getDisplayName());
            GlideApp.with(this)
                    .load(userInfo.getPhotoURL())
                    .placeholder(R.drawable.profile_avatar)
                    .into(friendAvatar);
        }
    }

    @Override
    public void onNewMessage(ChatMessage message) {
        Log.d("ChatDetailFramgnet", "onNewMessage");
        // Drops broadcasts from any other conversation by comparing the sender with the other
        // user's id for the current mode.
        if(message.getUserId() != (justDetail ? userId : chatItem.getUserId())) {
            return;
        }

        // Inserting at 0 puts the message at the bottom of the reversed list, and scrolling to 0
        // keeps it in view.
        messages.add(0, message);
        if(adapter != null){
            adapter.notifyItemInserted(0);
            recycler.scrollToPosition(0);
        }

        // Replaces the parent list entry with a fresh ChatItem carrying the new last message and
        // zero unread, then tells the manager to redraw that index.
        if (!justDetail && chatManager != null) {
            chatItem.setUnread(0);
            chatItem.setLastMessage(message);
            ChatItem newItem = new ChatItem();
            newItem.setLastMessage(message);
            newItem.setUnread(0);
            newItem.setDatetime(message.getDateTime());
            newItem.setUserInfo(chatItem.getUserInfo());
            newItem.setId(chatItem.getId());
            newItem.setUserId(chatItem.getUserId());
            chatManager.getItems().set(position, newItem);
            chatManager.update(newItem, position);
        }

        // The chat is marked read only when both the fragment and its tab or page are visible.
        if(isVisible && isVisible()) {
            markAsRead();
        }

        // Reloads the first page so the local entry is replaced by the server's copy.
        load(false);
    }

    private void load(final boolean next){
        Log.d("ChatDetailFragment", "load(" + next + ")");
        // Set before the callback check, so a scroll cannot queue another page while this call is
        // in progress.
        loading = true;
        if (getCallback() == null) {
            return;
        }

        if(justDetail) {
            loadUser();
        }

        // A fresh first-page load clears the end flag, so paging can resume after new messages
        // arrive.
        if (!next) {
            end = false;
        }

        Bundle data = new Bundle();
        data.putString("lang", getCallback().getLanguage());
        data.putLong("id_user", getCallback().getLoggedUser().getId());
        data.putString("hash", getCallback().getLoggedUser().getHash());
        if (justDetail) {
            data.putLong("id_user_find", userId);
            if (chatId != null) {
                data.putLong("id_chat", chatId);
            }
        } else {
            data.putLong("id_chat", chatItem.getId());
        }
        // Paging uses the number of messages already held as the offset; example: with 40 shown,
        // the server is asked for messages after the first 40.
        if (next) {
            data.putInt("offset", messages.size());
            end = false;
        }

        new DownloadTask(getContext())
            .setParameters(data)
            .setCallback(new RestCallback<List<ChatMessage>>() {
                @Override
                public void onSuccess(List<ChatMessage> data) {
                    // A first-page load replaces the whole list, while a next-page load appends
                    // older messages after the existing ones.
                    if (!next) {
                        messages.clear();
                    }
                    // An empty page marks the end of the history for both the fragment and the
                    // adapter's footer.
                    if (data == null || data.size() == 0) {
                        end = true;
                        adapter.end = true;
                    } else {
                        adapter.end = false;
                    }
                    messages.addAll(data);
                    adapter.loading(false);
                    adapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.INVISIBLE);
                    recycler.setVisibility(View.VISIBLE);
                    loading = false;

                    // Opening or refreshing the chat zeroes its unread count in the parent list.
                    if (!justDetail && chatManager != null) {
                        chatItem.setUnread(0);
                        chatManager.update(chatItem, position);
                    }

                    // After a first-page load, CheckNotifyService is started with type 2 so the
                    // unread badge is recomputed.
                    if (!next) {
                        getContext().startService(new Intent(getContext(), CheckNotifyService.class).putExtra("type", 2));
                    }
                }

                @Override
                public void onError(String errorCode) {
                    loading = false;
                    adapter.loading(false);
                    adapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.INVISIBLE);
                    recycler.setVisibility(View.VISIBLE);
                }
            })
            .execute(new ChatMessagesEndpoint(callback.getCountries()));
    }

    // Reloads the conversation if the newest message on the server differs from the shown one
    private void checkMayLoad(){
        // Sends the same first-page request as load but only compares results, leaving the list
        // unchanged.
        if (getCallback() == null) {
            return;
        }
        Bundle data = new Bundle();
        data.putString("lang", getCallback().getLanguage());
        data.putLong("id_user", getCallback().getLoggedUser().getId());
        data.putString("hash", getCallback().getLoggedUser().getHash());
        if (justDetail) {
            data.putLong("id_user_find", userId);
            if (chatId != null) {
                data.putLong("id_chat", chatId);
            }
        } else {
            data.putLong("id_chat", chatItem.getId());
        }
        new DownloadTask(getContext())
            .setParameters(data)
            .setCallback(new RestCallback<List<ChatMessage>>() {
                @Override
                public void onSuccess(List<ChatMessage> data) {
                    // Skips when either side is empty, so an empty conversation never triggers a
                    // reload from here.
                    if (data != null && data.size() > 0 && messages.size() > 0) {
                        if (data.get(0).getMessageId() != messages.get(0).getMessageId()) {
                            Log.d("ChatDetailFragment", "mayLoad");
                            load(false);
                        }
                    }
                }

                @Override
                public void onError(String errorCode) {

                }
            })
            .execute(new ChatMessagesEndpoint(callback.getCountries()));
    }

    private void loadUser(){
        // The profile is fetched at most once; a restored or earlier-loaded userInfo skips the
        // request.
        if(userInfo != null) {
            return;
        }

        Bundle data = new Bundle();
        data.putString("lang", getCallback().getLanguage());
        data.putLong("id_user", getCallback().getLoggedUser().getId());
        data.putString("hash", getCallback().getLoggedUser().getHash());
        data.putLong("id_user_other", userId);

        new DownloadTask(getContext())
                .setParameters(data)
                .setCallback(new RestCallback<UserInfo>() {
                    @Override
                    public void onSuccess(UserInfo data) {
                        // The header is rebound only while attached, although userInfo is kept
                        // either way.
                        userInfo = data;
                        if (getContext() != null) {
                            bindHeader();
                        }
                    }

                    @Override
                    public void onError(String errorCode) {}
                })
                .execute(new OtherUserInfoEndpoint(
                        getCallback().getLanguages(),
                        getCallback().getCountries()
                ));
    }

    @OnClick(R.id.chat_detail_send)
    protected void sendMsg(){
        // Nothing is sent when the text is blank and no photo is attached; a photo alone with
        // empty text is allowed.
        if (editInput.getText().toString().trim().isEmpty() && image == null) return;

        uploading = true;

        final ChatMessage message = new ChatMessage();
        // The message is shown right away with done false and switched to done only when the
        // server confirms it.
        message.setDone(false);
        // Example: a typed newline is stored as backslash-n by escapeJava, and the "text" field
        // then doubles that backslash to two backslashes followed by n.
        message.setMessage(StringEscapeUtils.escapeJava(editInput.getText().toString()));
        message.setUserId(getCallback().getLoggedUser().getId());
        message.setDateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));

        Bundle data = new Bundle();
        data.putString("hash", getCallback().getLoggedUser().getHash());
        data.putString("lang", getCallback().getLanguage());
        data.putLong("id_user", getCallback().getLoggedUser().getId());
        // The Base64 photo is copied into the request here, so clearing image below does not
        // affect this send.
        data.putString("image_data", image);
        data.putString("text", message.getMessage().replace("\\","\\\\"));
        Log.d("message", message.getMessage().replace("\\","\\\\"));
        // In user-id mode the recipient is addressed directly; in list mode both the chat id and
        // the recipient's id are sent.
        if (justDetail) {
            data.putLong("id_user_to", userId);
        } else {
            data.putLong("id_chat", chatItem.getId());
            data.putLong("id_user_to", chatItem.getUserInfo().getId());
        }

        // The input, photo preview and pending image are cleared before the request finishes, so a
        // failed send does not restore them.
        messages.add(0, message);
        adapter.notifyItemInserted(0);
        recycler.scrollToPosition(0);
        editInput.setText("");
        containerPhoto.setVisibility(View.GONE);
        choosePhoto.setVisibility(View.VISIBLE);
        previewPhoto.setImageResource(0);
        image = null;

        new DownloadTask(getContext())
            .setData(data)
            .setCallback(new RestCallback<Integer>() {
                @Override
                public void onSuccess(Integer data) {
                    // Mirrors onNewMessage: the parent list entry is replaced with the sent
                    // message as its last message.
                    if(!justDetail && chatManager != null) {
                        chatItem.setUnread(0);
                        chatItem.setLastMessage(message);
                        ChatItem newItem = new ChatItem();
                        newItem.setLastMessage(message);
                        newItem.setUnread(0);
                        newItem.setDatetime(message.getDateTime());
                        newItem.setUserInfo(chatItem.getUserInfo());
                        newItem.setId(chatItem.getId());
                        newItem.setUserId(chatItem.getUserId());
                        chatManager.getItems().set(position, newItem);
                        chatManager.update(newItem, position);
                    }
                    message.setDone(true);
                    // Looks the message up by identity again, since loads may have shifted its
                    // index since it was inserted.
                    adapter.notifyItemChanged(messages.indexOf(message));
                    uploading = false;

                    // The reload replaces the local placeholder with the server's version of the
                    // conversation.
                    load(false);
                }

                @Override
                public void onError(String errorCode) {
                    // Removes the unconfirmed message; the index is read before removal so the
                    // adapter is told which row disappeared.
                    int position = messages.indexOf(message);
                    messages.remove(message);
                    adapter.notifyItemRemoved(position);
                    uploading = false;
                }
            })
            .execute(new SendMessageEndpoint());
            
        // The analytics event is logged as soon as the request starts, whatever its result; the
        // visited user is included only in list mode.
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", getCallback().getLoggedUser().getId());
        if(chatItem != null) {
            bundle.putLong("visited_user_id", chatItem.getUserId());
        }
        AnalyticsUtils.logEvent(getContext(), "send_message", bundle);

        dismissKeyboard();
    }


    @OnClick(R.id.chat_detail_photo)
    protected void addPhoto(){
        // From Android 10 on, cropping starts without asking; on older versions the storage
        // permission is requested first and onRequestPermissionsResult resumes the flow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            choosePhoto();
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_STORAGE);
        }
    }

    @OnClick(R.id.chat_detail_photo_remove)
    protected void removePhoto(){
        containerPhoto.setVisibility(View.GONE);
        choosePhoto.setVisibility(View.VISIBLE);
        previewPhoto.setImageResource(0);
        image = null;
    }

    private void choosePhoto(){
        // A padding ratio of 0 makes the initial crop window cover the whole image; the result
        // comes back to onActivityResult under the crop request code.
        CropImage.activity()
                .setInitialCropWindowPaddingRatio(0)
                .start(getContext(), this);
    }

    @OnClick({R.id.chat_detail_friend_avatar, R.id.chat_detail_friend_name})
    protected void gotoProfile() {
        // An id of 0 or missing profile data means the user is not known yet, and nothing is
        // opened.
        long userId = 0;
        if(justDetail) {
            if(userInfo == null || userInfo.getId() == 0){
                return;
            }
            userId = userInfo.getId();
        } else {
            if(chatItem == null || chatItem.getUserInfo() == null || chatItem.getUserInfo().getId() == 0){
                return;
            }
            userId = chatItem.getUserInfo().getId();
        }
        Bundle bundle = new Bundle();
        bundle.putLong("id", userId);
        // Opens the profile in a new MainActivity started for a result, rather than inside this
        // fragment's container.
        getActivity().startActivityForResult(
                MainActivity.createIntent(getContext(), MainActivity.START_POINT_PROFILE, bundle, true),
                MainActivity.MAIN_REQUEST_CODE);
    }

    @Override
    public void onVisibilityChange(boolean isVisible) {
        super.onVisibilityChange(isVisible);
        this.isVisible = isVisible;

        if(isVisible) {
            // Registers the receiver only when none is held, since onResume registers the same
            // one.
            if (messageReceiver == null) {
                messageReceiver = new ChatMessageReceiver(this);
                ContextCompat.registerReceiver(getActivity(), messageReceiver,
                        new IntentFilter("cz.pritanex.pritanex.CHAT_MESSAGE"),
                        ContextCompat.RECEIVER_NOT_EXPORTED);
            }
            ChatConsumeHelper.getInstance().setChatOpen(true);
            // The helper records that a chat is open and with which user; in list mode that id
            // comes from the chat's user info.
            long userId = justDetail ? this.userId : chatItem.getUserInfo().getId();
            ChatConsumeHelper.getInstance().setOpenUserId(userId);
            ((NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE))
                    .cancel(justDetail ? (int) this.userId : chatItem.getUserId().intValue());
            markAsRead();
        } else {
            // Only the open flag is cleared when hidden; the receiver stays registered until
            // onStop.
            ChatConsumeHelper.getInstance().setChatOpen(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onStop; the null check prevents a second
        // registration after onVisibilityChange.
        if (messageReceiver == null) {
            messageReceiver = new ChatMessageReceiver(this);
            ContextCompat.registerReceiver(getActivity(), messageReceiver,
                    new IntentFilter("cz.pritanex.pritanex.CHAT_MESSAGE"),
                    ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        if (isVisible() && isVisible) {
            ChatConsumeHelper.getInstance().setChatOpen(true);
            long userId = justDetail ? this.userId : chatItem.getUserInfo().getId();
            ChatConsumeHelper.getInstance().setOpenUserId(userId);
            // In list mode the chat notification keyed by chat id is cancelled too.
            if (chatItem != null) {
                ChatConsumeHelper.cancelChatNotification(chatItem.getId().intValue(), getContext());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared on every pause, so the chat counts as open only between onResume and onPause.
        ChatConsumeHelper.getInstance().setChatOpen(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (messageReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the exception is ignored and the field is nulled so onResume registers
            // again.
            try {
                getActivity().unregisterReceiver(messageReceiver);
            } catch (IllegalArgumentException ignored) {} finally {
                messageReceiver = null;
            }
        }
    }

    private void dismissKeyboard(){
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when something in the activity has focus, because the token is
        // taken from the focused view.
        if(getActivity() != null && getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().
                    getApplicationWindowToken(), 0);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The manager is set only when the parent fragment implements ChatManager; otherwise every
        // list-sync step in this class is skipped.
        if (getParentFragment() instanceof ChatManager) {
            chatManager = (ChatManager) getParentFragment();
        }
    }

    private void markAsRead(){
        Bundle data = new Bundle();
        data.putString("lang", getCallback().getLanguage());
        data.putLong("id_user", getCallback().getLoggedUser().getId());
        data.putString("hash", getCallback().getLoggedUser().getHash());
        // The read request identifies the chat by the other user's id in user-id mode and by chat
        // id otherwise.
        if (justDetail) {
            data.putLong("id_user_find", userId);
        } else {
            data.putLong("id_chat", chatItem.getId());
        }

        new DownloadTask(getContext())
            .setParameters(data)
            .setCallback(new RestCallback<Integer>() {
                @Override
                public void onSuccess(final Integer unread) {
                    // A null count or a detached fragment ends the callback without broadcasting.
                    if (unread == null || getContext() == null) {
                        return;
                    }

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Broadcasts the new unread total with type 2; the send runs on a new
                            // background thread.
                            Intent intent = new Intent("cz.pritanex.pritanex.NOTIFY_COUNT");
                            intent.putExtra("unread", unread);
                            intent.putExtra("type", 2);
                            getContext().sendBroadcast(intent);
                        }
                    }).start();
                }

                @Override
                public void onError(String errorCode) {
                    // When marking fails, CheckNotifyService is asked to recompute the unread
                    // count instead.
                    if(getContext() != null) {
                        getContext().startService(
                                new Intent(getContext(), CheckNotifyService.class).putExtra("type", 2));
                    }
                }
            })
        .execute(new ChatMarkReadEndpoint());
    }

    @Override
    public void onShareClick(ChatMessage message) {
        // A share id of -1 means the message carries no shared item.
        if (message.getShareId() == -1) {
            return;
        }
        // The section string picks the destination: gallery opens a dialog here, blog, user and
        // bazzar open MainActivity at those screens, and any other value is passed on as a GPS
        // category.
        if (message.getShareSection().equals("gallery")) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            GalleryPagerDialog dialog = GalleryPagerDialog.newInstanceId(message.getShareId());
            ft.add(dialog, dialog.getClass().getSimpleName());
            ft.commitAllowingStateLoss();
            
            Bundle bundle = new Bundle();
            bundle.putString("place", "chat");
            bundle.putLong("gallery_id", message.getShareId());
            bundle.putLong("user_id", getCallback().getLoggedUser().getId());
            bundle.putLong("visited_user_id", message.getUserId());
            AnalyticsUtils.logEvent(getContext(), "gallery_detail", bundle);
        } else if (message.getShareSection().equals("blog")) {
            Bundle bundle = new Bundle();
            bundle.putLong("detail_id", message.getShareId());
            bundle.putInt("bind_type", BlogFragment.BIND_TYPE_DETAIL);

            getActivity().startActivityForResult(
                    MainActivity.createIntent(
                            getContext(),
                            MainActivity.START_POINT_BLOG,
                            bundle,
                            true
                    ),
                    MainActivity.MAIN_REQUEST_CODE
            );
            Bundle ab = new Bundle();
            ab.putString("place", "chat");
            ab.putLong("blog_id", message.getShareId());
            ab.putLong("user_id", getCallback().getLoggedUser().getId());
            ab.putLong("visited_user_id", message.getUserId());
            AnalyticsUtils.logEvent(getContext(), "blog_detail", ab);
        } else if (message.getShareSection().equals("user")) {
            Bundle bundle = new Bundle();
            bundle.putLong("id", message.getShareId());
            getActivity().startActivityForResult(
                    MainActivity.createIntent(
                            getContext(),
                            MainActivity.START_POINT_PROFILE,
                            bundle,
                            true
                    ),
                    MainActivity.MAIN_REQUEST_CODE
            );
        } else if (message.getShareSection().equals("bazzar")) {
            Bundle bundle = new Bundle();
            bundle.putLong("detail_id", message.getShareId());
            bundle.putInt("bind_type", MarketplaceFragment.BIND_TYPE_DETAIL);

            getActivity().startActivityForResult(
                    MainActivity.createIntent(
                            getContext(),
                            MainActivity.START_POINT_MARKETPLACE,
                            bundle,
                            true
                    ),
                    MainActivity.MAIN_REQUEST_CODE
            );
        } else {
            Bundle bundle = new Bundle();
            bundle.putLong("id", message.getShareId());
            bundle.putString("category", message.getShareSection());
            bundle.putInt("bind_type", GPSFragment.BIND_TYPE_DETAIL);
            getActivity().startActivityForResult(
                    MainActivity.createIntent(
                            getContext(),
                            MainActivity.START_POINT_GPS,
                            bundle,
                            true
                    ),
                    MainActivity.MAIN_REQUEST_CODE
            );
        }
    }

    @Override
    public void onPhotoClick(ChatMessage message) {
        // Wraps the message photo in a GalleryItem so the gallery pager dialog can show it.
        GalleryItem item = new GalleryItem();
        item.setImage(message.getImage());

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        GalleryPagerDialog dialog = GalleryPagerDialog.newInstance(item, false);
        ft.add(dialog, dialog.getClass().getSimpleName());
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onTranslate() {
        // Records only an analytics event.
        Bundle bundle = new Bundle();
        bundle.putString("section", "chat");
        bundle.putLong("user_id", getCallback().getLoggedUser().getId());
        AnalyticsUtils.logEvent(getContext(), "translate", bundle);
    }

    /**
     * Holds the transition names for the avatar and name views, passed in from the list row so the
     * shared-element animation can pair them.
     */
    public static class SharedElements {
        public final String userName, userAvatar;
        public SharedElements(String userName, String userAvatar) {
            this.userName = userName;
            this.userAvatar = userAvatar;
        }
        public String getUserName() {
            return userName;
        }
        public String getUserAvatar() {
            return userAvatar;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts cropping only when exactly one result came back and it grants the storage
        // permission.
        if (requestCode == REQUEST_STORAGE && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            choosePhoto();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bitmap = null;
        // Tries the small bitmap in the "data" extra first and falls back to loading the image
        // from the returned URI; failures are only printed.
        if (requestCode == REQUEST_PHOTO && resultCode == Activity.RESULT_OK){
            if (data.getExtras() != null) {
                try {
                    bitmap = (Bitmap) data.getExtras().get("data");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bitmap == null) {
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), data.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (bitmap != null) {
                new BitmapTask().execute(bitmap);
            }
        }
        // The crop result is read from its URI and passed through the same BitmapTask as the
        // direct photo path.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                try {
                    Bitmap resultBitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), result.getUri());
                    new BitmapTask().execute(resultBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Scales the picked image to fit 1024 px, stores it as Base64 for upload and returns a preview bitmap
    private class BitmapTask extends AsyncTask<Bitmap, Void, Bitmap> {

        /**
         * Maximum width of the preview bitmap, applied after the upload copy has already been
         * encoded.
         */
        private final static int WIDTH = 1000;
        @Override
        protected Bitmap doInBackground(Bitmap... data) {
            Bitmap bitmap = data[0];
            float ratio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
            int targetWidth = 1024, targetHeight = 1024;
            // Example: a 2000x1000 image has ratio 2, so the height becomes 1024/2 = 512 and the
            // upload is 1024x512; a square image takes the else branch and stays 1024x1024.
            if(ratio > 1){
                // The compound assignment computes in float and truncates back to int.
                targetHeight /= ratio;
            } else {
                targetWidth *= ratio;
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // The scaled image is encoded at JPEG quality 100 and Base64 text, and the result is
            // written straight into the fragment's image field.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] b = byteArrayOutputStream.toByteArray();
            image = Base64.encodeToString(b, Base64.DEFAULT);

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Example: a 1024x512 upload copy gives a 1000x500 preview, since 512*1000/1024 = 500.
            if(width > WIDTH) {
                width = WIDTH;
                height = height * width / bitmap.getWidth();
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null result resets the input to its no-photo state and drops any pending image.
            if(bitmap != null){
                containerPhoto.setVisibility(View.VISIBLE);
                choosePhoto.setVisibility(View.GONE);
                previewPhoto.setImageBitmap(bitmap);
            } else {
                containerPhoto.setVisibility(View.GONE);
                choosePhoto.setVisibility(View.VISIBLE);
                previewPhoto.setImageResource(0);
                image = null;
            }
        }
    }
}
