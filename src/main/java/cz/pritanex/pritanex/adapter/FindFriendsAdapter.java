/*
 * Shows users either as recommended rows or as history rows, optionally preceded by a search box
 * header or a history title header. When search or history is set, position 0 is the header and
 * realPos shifts every later position back by one into users. The search header forwards the full
 * text after each edit to RecommendedCallback.onSearch and shows its spinner from the public
 * loading field at bind time. Recommended rows offer follow and unfollow plus a story ring,
 * history rows offer only unfollow, and all taps report list indices, not adapter positions, to
 * the callback.
 */
package cz.pritanex.pritanex.adapter;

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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.util.GlideApp;

import java.util.List;
import java.util.Locale;

public class FindFriendsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<UserInfo> users;
    private final RecommendedCallback callback;
    /**
     * Fixed at construction; when true position 0 is the search header, and that takes priority
     * over the history title.
     */
    private final boolean search;
    /**
     * Read only when the search header is bound, so a change shows after that item is rebound.
     */
    public boolean loading = false;
    /**
     * Switches every row's type: 3 for the title at position 0 when search is off, 2 for all other
     * rows.
     */
    private boolean history;

    public FindFriendsAdapter(List<UserInfo> users, RecommendedCallback callback, boolean search) {
        this.users = users;
        this.callback = callback;
        this.search = search;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && search)
            return 0;
        if (position == 0 && history)
            return 3;
        if (history)
            return 2;
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 0, 2 or 3 is inflated as a recommended row.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_find_friends_search_header, parent, false);
            return new HeaderViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommended_followers_list_item_history, parent, false);
            return new ViewHolderHistory(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommended_followers_list_item_history_title, parent, false);
            return new HistoryHeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommended_followers_list_item, parent, false);
            return new ViewHolder(view);
        }
    }

    // skips the header row when one is shown
    private int realPos(int position) {
        return search || history ? position - 1 : position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ViewHolder h = (ViewHolder) holder;
            // With a header shown, adapter position 1 maps to users[0]; without one the position
            // is used as is.
            UserInfo user = users.get(realPos(position));
            GlideApp.with(h.avatar.getContext()).load(user.getPhotoURL())
                    .placeholder(R.drawable.profile_avatar)
                    .into(h.avatar);
            h.name.setText(user.getDisplayName());

            if (user.getCity() == null || user.getCity().isEmpty() || user.getCity().equals("null")) {
                // Without a city the full country name is shown, but with a city the placeholder
                // is given the country code instead.
                h.address.setText(user.getCountryName());
            } else {
                h.address.setText(h.address.getContext().getString(R.string.place_placeholder, user.getCity(), user.getCountry()));
            }
            GlideApp.with(h.flag.getContext()).load(Uri.parse("file:///android_asset/flags/" + user.getCountry().toLowerCase(Locale.ROOT) + ".png")).dontAnimate().into(h.flag);

            // The avatar passes true and the rest of the row false, so the callback can tell the
            // two taps apart.
            h.avatar.setOnClickListener(v -> callback.onUserClick(users.get(realPos(h.getAdapterPosition())), true));
            h.root.setOnClickListener(v -> callback.onUserClick(users.get(realPos(h.getAdapterPosition())), false));

            // follow/following
            h.follow.setVisibility(user.isFavourite() ? View.INVISIBLE : View.VISIBLE);
            // INVISIBLE rather than GONE keeps space for both buttons, so the row layout does not
            // shift when the state flips.
            h.following.setVisibility(user.isFavourite() ? View.VISIBLE : View.INVISIBLE);

            // The position handed back is the index in users after the header offset, e.g. users
            // index 2 is adapter position 3 when a header is shown; the caller must add the offset
            // back before notifying.
            h.follow.setOnClickListener(v -> callback.onFollow(users.get(realPos(h.getAdapterPosition())), realPos(h.getAdapterPosition())));
            h.following.setOnClickListener(v -> callback.onUnFollow(users.get(realPos(h.getAdapterPosition())), realPos(h.getAdapterPosition())));

            // A story ring is shown only for users with a story, using the old-style drawable once
            // the story has been played and the new-style one otherwise.
            if (user.isHasStory()) {
                h.storyPlay.setVisibility(View.VISIBLE);
                if (user.isPlayedStory())
                    h.circle.setBackgroundResource(R.drawable.story_round_old_white);
                else
                    h.circle.setBackgroundResource(R.drawable.story_round_new_white);
                h.circle.setVisibility(View.VISIBLE);
            } else {
                h.storyPlay.setVisibility(View.GONE);
                h.circle.setVisibility(View.GONE);
            }
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder h = (HeaderViewHolder) holder;
            // The text watcher is attached once in the constructor; binding only refreshes the
            // spinner.
            h.bind();
        } else if (holder instanceof ViewHolderHistory) {
            ViewHolderHistory h = (ViewHolderHistory) holder;
            UserInfo user = users.get(realPos(position));
            GlideApp.with(h.avatar.getContext()).load(user.getPhotoURL())
                    .placeholder(R.drawable.profile_avatar)
                    .into(h.avatar);
            h.name.setText(user.getDisplayName());

            if (user.getCity() == null || user.getCity().isEmpty() || user.getCity().equals("null")) {
                h.address.setText(user.getCountryName());
            } else {
                h.address.setText(h.address.getContext().getString(R.string.place_placeholder, user.getCity(), user.getCountry()));
            }
            GlideApp.with(h.flag.getContext()).load(Uri.parse("file:///android_asset/flags/" + user.getCountry().toLowerCase(Locale.ROOT) + ".png")).dontAnimate().into(h.flag);

            // In history rows both the avatar and the row report false, unlike recommended rows.
            h.avatar.setOnClickListener(v -> callback.onUserClick(users.get(realPos(h.getAdapterPosition())), false));
            h.root.setOnClickListener(v -> callback.onUserClick(users.get(realPos(h.getAdapterPosition())), false));
            h.following.setOnClickListener(v -> callback.onUnFollow(users.get(realPos(h.getAdapterPosition())), realPos(h.getAdapterPosition())));

        }
    }

    @Override
    public int getItemCount() {
        // One extra item for the header when either flag is set; e.g. 5 users with history on
        // gives 6 items.
        return users.size() + (search || history ? 1 : 0);
    }

    public boolean isHistory() {
        if (history) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does not notify the adapter; since every row's type changes, the caller has to trigger a
     * full refresh.
     */
    public void setHistory(boolean history) {
        this.history = history;
    }

    /**
     * Every position argument is an index into the users list, not an adapter position.
     */
    public interface RecommendedCallback {
        void onFollow(UserInfo userInfo, int position);

        void onUnFollow(UserInfo userInfo, int position);

        void onUserClick(UserInfo userInfo, boolean fromAvatar);

        void onSearch(String keyWord);

    }

    /**
     * Non-static so it can reach callback and the loading flag of the outer adapter.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final View root;
        private final EditText input;
        private final ProgressBar progress;

        public HeaderViewHolder(View v) {
            super(v);
            this.root = v;
            this.input = v.findViewById(R.id.input);
            this.progress = v.findViewById(R.id.progress);
            // onTextChanged fires on every edit, so onSearch receives the whole current text each
            // time, including an empty string when cleared; any throttling is left to the
            // callback.
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    callback.onSearch(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        public void bind() {
            progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Has no views to bind; its layout is shown as inflated.
     */
    public class HistoryHeaderViewHolder extends RecyclerView.ViewHolder {


        public HistoryHeaderViewHolder(View v) {
            super(v);
        }
    }

    /**
     * History rows hold only the following button, so they can unfollow but not follow.
     */
    public static class ViewHolderHistory extends RecyclerView.ViewHolder {
        private final View root;
        private final TextView name;
        private final TextView address;
        private final ImageView avatar;
        private final ImageButton following;
        private final ImageView flag;

        public ViewHolderHistory(View v) {
            super(v);
            this.root = v;
            this.name = v.findViewById(R.id.users_item_name);
            this.address = v.findViewById(R.id.users_item_address);
            this.avatar = v.findViewById(R.id.users_item_profile_avatar);
            this.following = v.findViewById(R.id.following_btn);
            this.flag = v.findViewById(R.id.users_item_country);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final View root;
        private final TextView name;
        private final TextView address;
        private final ImageView avatar;
        private final LinearLayout follow;
        private final LinearLayout following;
        private final ImageView flag;
        private final View circle;
        private final View storyPlay;

        public ViewHolder(View v) {
            super(v);
            this.root = v;
            this.name = v.findViewById(R.id.users_item_name);
            this.address = v.findViewById(R.id.users_item_address);
            this.avatar = v.findViewById(R.id.users_item_profile_avatar);
            this.follow = v.findViewById(R.id.follow_btn);
            this.following = v.findViewById(R.id.following_btn);
            this.flag = v.findViewById(R.id.users_item_country);
            this.circle = v.findViewById(R.id.circle);
            this.storyPlay = v.findViewById(R.id.story_play);
        }
    }

}
