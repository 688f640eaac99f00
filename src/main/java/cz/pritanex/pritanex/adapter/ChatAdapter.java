/*
 * Shows a chat list in a RecyclerView with a search header at adapter position 0 and one row per
 * chat after it, so the chat at list index i sits at adapter position i + 1. A null entry in the
 * list is drawn as a loading spinner row, and loading() adds or removes that entry. Chat rows bind
 * date, last message, name, avatar, country flag and story ring, and send taps, long presses and
 * the swipe-revealed block and delete buttons to ChatItemClickListener. Only one swipe layout is
 * left open at a time, tracked in activeLayout. The header's text watcher passes each search
 * change to ChatSearchChangeListener and shows the clear button only while the trimmed text is
 * non-empty.
 */
package cz.pritanex.pritanex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.listener.ChatItemClickListener;
import cz.pritanex.pritanex.listener.ChatSearchChangeListener;
import cz.pritanex.pritanex.model.ChatItem;
import cz.pritanex.pritanex.model.ChatMessage;
import cz.pritanex.pritanex.util.DateHelper;
import cz.pritanex.pritanex.util.GlideApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringEscapeUtils;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ChatItem> chatItems;
    private Context context;

    private ChatItemClickListener clickListener;
    private ChatSearchChangeListener searchChangeListener;

    private static final int TYPE_HEADER = -1;
    private static final int TYPE_LEFT = 0;
    private static final int TYPE_RIGHT = 1;
    private static final int TYPE_NORMAL = 1;
    private final int VIEW_TYPE_LOADING = 2;
    /**
     * List index (not adapter position) of the null loading entry, or -1 when no spinner is shown.
     */
    private int loadingPosition= -1;

    /**
     * The swipe layout that is currently open, shared by all row listeners so opening one row can
     * close another.
     */
    private SwipeRevealLayout activeLayout = null;
    /**
     * Clear button of the most recently bound header, read by the text watcher to toggle its
     * visibility.
     */
    private ImageButton clear;

    public ChatAdapter(List<ChatItem> chatItems, Context context, ChatItemClickListener clickListener, ChatSearchChangeListener searchChangeListener) {
        this.chatItems = chatItems;
        this.context = context;
        this.clickListener = clickListener;
        this.searchChangeListener = searchChangeListener;
    }

    @Override
    public int getItemViewType(final int position) {
        // Position 0 is the header, and every other position reads the list one index lower; for
        // example, position 3 reads chatItems.get(2).
        if(position == 0)
            return TYPE_HEADER;

        // A null entry is the placeholder added by loading(true).
        if(chatItems.get(position - 1) == null) {
            return VIEW_TYPE_LOADING;
        }

        return TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if(viewType == TYPE_HEADER){
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            // Inflate the custom layout
            View userView = inflater.inflate(R.layout.chat_list_header, parent, false);

            // Return a new holder instance
            return new HeaderHolder(userView);
        }else if(viewType == TYPE_NORMAL) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            // Inflate the custom layout
            View userView = inflater.inflate(R.layout.chat_list_item, parent, false);

            // Return a new holder instance
            return new ViewHolder(userView);
        }else if(viewType == VIEW_TYPE_LOADING) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            // Inflate the custom layout
            View userView = inflater.inflate(R.layout.chat_item_loading, parent, false);

            // Return a new holder instance
            return new LoadingViewHolder(userView);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder.getItemViewType() == TYPE_NORMAL){
            ViewHolder h = (ViewHolder) holder;
            // Set item views based on your views and data model
            ChatItem item = chatItems.get(position - 1);

            //set transition names
            ViewCompat.setTransitionName(h.image, "chat_avatar" + item.getId());
            ViewCompat.setTransitionName(h.name, "chat_name_" + item.getId());

            h.date.setText(DateHelper.format(item.getDatetime(), context));

            // Both branches set colour and style because holders are reused; the else branch
            // builds a non-bold typeface with Typeface.create so a bold style left by an earlier
            // unread row does not carry over.
            if(item.getUnread() > 0){
                h.date.setTextColor(Color.BLACK);
                h.date.setTypeface(h.date.getTypeface(), Typeface.BOLD);
            }else{
                h.date.setTextColor(Color.GRAY);
                h.date.setTypeface(Typeface.create(h.date.getTypeface(), Typeface.NORMAL));
            }

            if(item.getLastMessage() != null){
                // A shared item is one with a shareId other than -1 and a share section; its
                // preview comes from getSharedText, and plain messages are unescaped with
                // unescapeJava so escape sequences become real characters.
                if(item.getLastMessage().getShareId() != -1 && item.getLastMessage().getShareSection() != null){
                    h.message.setText(getSharedText(item.getLastMessage(), context));
                }else {
                    h.message.setText(StringEscapeUtils.unescapeJava(item.getLastMessage().getMessage()));
                }

                if(item.getUnread() > 0){
                    h.message.setTextColor(Color.BLACK);
                    h.message.setTypeface(h.message.getTypeface(), Typeface.BOLD);
                }else{
                    h.message.setTextColor(Color.GRAY);
                    h.message.setTypeface(Typeface.create(h.message.getTypeface(), Typeface.NORMAL));
                }
            }

            if(item.getUserInfo() != null){
                h.name.setText(item.getUserInfo().getDisplayName());

                GlideApp.with(context).load(item.getUserInfo().getPhotoURL()).placeholder(R.drawable.profile_avatar).into(h.image);
                // Country code is lowercased with Locale.ROOT so "CZ" loads flags/cz.png whatever
                // the device locale.
                GlideApp.with(h.flag.getContext()).load(Uri.parse("file:///android_asset/flags/" + item.getUserInfo().getCountry().toLowerCase(Locale.ROOT) + ".png")).dontAnimate().into(h.flag);
            }

            // Closed without animation so a reused holder does not show the previous row's open
            // state.
            h.swipeLayout.close(false);

            // A tap on an open row only closes it; otherwise the chat opens with name and avatar
            // passed as shared views.
            h.actionContainer.setOnClickListener(v -> {
                if(h.swipeLayout.isOpened()){
                    h.swipeLayout.close(true);
                }else {
                    final List<View> sharedViews = new ArrayList<>(2);
                    sharedViews.add(h.name);
                    sharedViews.add(h.image);

                    // Converts the current adapter position, read at click time, back to a list
                    // index.
                    int clickedItemPosition = h.getAdapterPosition() - 1;
                    clickListener.onChatItemClick(chatItems.get(clickedItemPosition), sharedViews, clickedItemPosition);
                }
            });

            h.imageContainer.setOnClickListener(v -> {
                ChatItem i = chatItems.get(h.getAdapterPosition() - 1);
                clickListener.onActionUserClick(i, true);
            });

            // Long press opens the swipe menu instead, and returning true stops the tap from also
            // firing.
            h.actionContainer.setOnLongClickListener(v -> {
                h.swipeLayout.open(true);
                return true;
            });

            // Block and delete both pass the chat and its list index, derived from the adapter
            // position at click time.
            h.block.setOnClickListener(v -> clickListener.onBlock(chatItems.get(h.getAdapterPosition() - 1), h.getAdapterPosition() - 1));

            h.delete.setOnClickListener(v -> clickListener.onDelete(chatItems.get(h.getAdapterPosition() - 1), h.getAdapterPosition() - 1));

            h.swipeLayout.setSwipeListener(new SwipeRevealLayout.SimpleSwipeListener() {
                @Override
                public void onOpened(SwipeRevealLayout view) {
                    super.onOpened(view);

                    // Opening a new row closes the one tracked before it, so at most one stays
                    // open.
                    if(activeLayout != view) {
                        if (activeLayout != null)
                            activeLayout.close(true);

                        activeLayout = view;
                    }
                }

                @Override
                public void onClosed(SwipeRevealLayout view) {
                    super.onClosed(view);

                    // Only clears the tracked layout when the row that closed is the tracked one,
                    // so closing an old row while a newer one is open keeps the newer one tracked.
                    if(activeLayout == view) {
                        if (activeLayout != null)
                            activeLayout = null;
                    }
                }
            });

            // The play button and ring show only when the user has a story; the ring drawable
            // depends on whether it was already played.
            if(item.getUserInfo() != null && item.getUserInfo().isHasStory()){
                h.storyPlay.setVisibility(View.VISIBLE);

                if(item.getUserInfo().isPlayedStory()) {
                    h.circle.setBackgroundResource(R.drawable.story_round_old_white);
                }else{
                    h.circle.setBackgroundResource(R.drawable.story_round_new_white);
                }
                h.circle.setVisibility(View.VISIBLE);
            }else{
                h.storyPlay.setVisibility(View.GONE);
                h.circle.setVisibility(View.GONE);
            }
        }else if(holder.getItemViewType() == TYPE_HEADER){
            HeaderHolder h = (HeaderHolder) holder;

            // Removing before adding keeps one watcher on the field when the header is rebound, so
            // each keystroke reaches the listener once.
            h.input.removeTextChangedListener(textWatcher);
            h.input.addTextChangedListener(textWatcher);

            // Remember this header's clear button for the watcher.
            clear = h.clear;
        }
    }

    @Override
    public int getItemCount() {
        // One extra for the header; a loading entry counts as a list item and so gets its own row.
        return chatItems.size() + 1;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView image;
        private final ImageView flag;
        private RelativeLayout imageContainer;
        private LinearLayout actionContainer;
        private TextView name;
        private TextView date;
        private TextView message;

        private SwipeRevealLayout swipeLayout;
        private ImageButton block;
        private ImageButton delete;

        private final View storyPlay;
        private final View circle;

        private ViewHolder(@NonNull View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.chat_item_image);
            flag = itemView.findViewById(R.id.users_item_country);
            imageContainer = itemView.findViewById(R.id.chat_item_image_holder);
            actionContainer = itemView.findViewById(R.id.chat_item_action_holder);
            name = itemView.findViewById(R.id.chat_item_name);
            date = itemView.findViewById(R.id.chat_item_date);
            message = itemView.findViewById(R.id.chat_item_message);
            swipeLayout = itemView.findViewById(R.id.swipe_layout);
            block = itemView.findViewById(R.id.chat_block);
            delete = itemView.findViewById(R.id.chat_delete);

            storyPlay = itemView.findViewById(R.id.story_play_button);
            circle = itemView.findViewById(R.id.circle);
        }
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {
        private EditText input;
        private ImageButton clear;

        private HeaderHolder(View itemView) {
            super(itemView);
            input = itemView.findViewById(R.id.chat_search_edittext);
            clear = itemView.findViewById(R.id.clear_search);

            // Emptying the input fires the text watcher, which reports an empty search and hides
            // this button.
            clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    input.setText("");
                }
            });
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Sends the whole current text on every change, not just the edited part.
            searchChangeListener.onSearchChange(s.toString());
            if(clear != null){
                if(s.toString().trim().isEmpty()){
                    clear.setVisibility(View.GONE);
                }else{
                    clear.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    //progressbar
    private static class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        private LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.chat_list_item_loading);
        }
    }

    /**
     * Shows a spinner only when the list is non-empty and its last entry is not already null, so
     * repeated calls add one spinner. With 5 chats, loadingPosition becomes 5, the list grows to
     * 6, and adapter position 6 is inserted. Hiding removes list index loadingPosition and
     * notifies adapter position loadingPosition + 1.
     */
    public void loading(boolean show) {
        // progressbar item
        if(show && chatItems.size() > 0 && chatItems.get(chatItems.size() - 1) != null){
            loadingPosition = chatItems.size();
            chatItems.add(null);
            notifyItemInserted(chatItems.size());
        }else if(!show && chatItems.size() > 0 && loadingPosition != -1 && loadingPosition < chatItems.size()){
            chatItems.remove(loadingPosition);
            notifyItemRemoved(loadingPosition + 1);
        }

        // Reset even when nothing was removed, so a later hide finds no stale index.
        if(!show)
            loadingPosition = -1;
    }

    /**
     * Orders chats by ChatItem's natural ordering and redraws every row, the header included.
     */
    public void sort(){
        if(chatItems != null){
            try {
                Collections.sort(chatItems);

                notifyDataSetChanged();
            }catch (NullPointerException e){
            }
        }
    }

    /**
     * Maps the share section name to a number, then picks the preview text by side 0 or 1. For
     * example "guide" gives 2 and returns chat_shared_guide_you for either side. A side other than
     * 0 or 1 ends with "".
     */
    private String getSharedText(ChatMessage letter, Context context){
        int side = letter.getSide();

        if(letter.getShareSection() == null)
            return "";

        int section = -1;
        switch (letter.getShareSection()){
            case "gallery":
                section = 0;
                break;
            case "blog":
                section = 1;
                break;
            case "guide":
                section = 2;
                break;
            case "user":
                section = 3;
                break;
            case "my_spots":
                section = 4;
                break;
        }

        switch (section){
            case 0:
                if(side == 0){
                    return context.getString(R.string.chat_shared_gallery, letter.getUser().getFirstName());
                }else if(side == 1){
                    return context.getString(R.string.chat_shared_gallery_you);
                }
                break;
            case 1:
                if(side == 0){
                    return context.getString(R.string.chat_shared_gallery, letter.getUser().getFirstName());
                }else if(side == 1){
                    return context.getString(R.string.chat_shared_blog_you);
                }
                break;
            case 2:
                if(side == 0){
                    return context.getString(R.string.chat_shared_guide_you);
                }else if(side == 1){
                    return context.getString(R.string.chat_shared_guide_you);
                }
                break;
            case 3:
                if(side == 0){
                    return "Shared user";
                }else if(side == 1){
                    return "You share user";
                }
                break;
            case 4:
                if(side == 0){
                    return "Shared their spot";
                }else if(side == 1){
                    return "You share your spot";
                }
                break;
        }

        // Reached for section names not listed above, where sides 0 and 1 both get the GPS string.
        if(side == 0){
            return context.getString(R.string.chat_shared_gps_you);
        }else if(side == 1){
            return context.getString(R.string.chat_shared_gps_you);
        }

        return "";
    }
}
