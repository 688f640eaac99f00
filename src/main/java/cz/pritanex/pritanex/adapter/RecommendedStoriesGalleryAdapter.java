/*
 * Shows story cards for a list of StoryItem objects, with an extra "add story" tile first when the
 * current user has no story of their own. hasStory() decides whether that tile exists. Its result
 * shifts positions by one in getItemViewType, getItemCount and both the binding and click code, so
 * all of them must agree on the same offset. A null userInfo counts as having a story, so no tile
 * is added in that case. Taps on a tile, an avatar or a card are passed to RecommendedCallback,
 * and the host decides what happens.
 */
package cz.pritanex.pritanex.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.model.StoryItem;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.util.DateHelper;
import cz.pritanex.pritanex.util.GlideApp;

import java.util.List;
import java.util.Locale;

public class RecommendedStoriesGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final RecommendedCallback callback;
    private final List<StoryItem> items;
    private final UserInfo userInfo;

    /**
     * Receives every tap from this adapter. onStoryClick gets an index into items, not an adapter
     * position.
     */
    public interface RecommendedCallback {
        void onUserClick(UserInfo user, boolean avatar);

        void onStoryClick(int position);

        void onAddStory();
    }

    public RecommendedStoriesGalleryAdapter(List<StoryItem> items, RecommendedCallback callback, UserInfo userInfo) {
        this.items = items;
        this.callback = callback;
        this.userInfo = userInfo;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the add tile, used only at position 0 and only when the user has no story.
        // Every other position is a story card of type 2.
        if (position == 0 && !hasStory())
            return 1;
        else
            return 2;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_recommended_stories_list_item, parent, false);
            return new AddViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommended_stories_list_item, parent, false);
            return new ViewHolder(view);
        }

    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            _bindViewHolder((ViewHolder) holder, position);
        } else if (holder instanceof AddViewHolder) {
            bindAddViewHolder((AddViewHolder) holder);
        }
    }

    public void bindAddViewHolder(AddViewHolder holder) {
        // The add tile is only created when userInfo is non-null, so this guard only returns early
        // if that state changes between the two calls.
        if (userInfo == null)
            return;

        GlideApp.with(holder.avatar.getContext()).load(userInfo.getPhotoURL()).placeholder(R.drawable.profile_avatar).into(holder.avatar);
        holder.root.setOnClickListener(view -> {
            callback.onAddStory();
        });
    }

    public void _bindViewHolder(ViewHolder holder, int position) {
        // Skips the add tile when it is present. For example, with no story, adapter position 2
        // maps to items.get(1); with a story, position 2 maps to items.get(2).
        StoryItem item = items.get(position - (hasStory() ? 0 : 1));
        UserInfo user = item.getUser();
        // A story without a user is not bound at all, so none of its views or listeners are set.
        if (user == null)
            return;
        GlideApp.with(holder.bg.getContext()).load(item.getImage()).into(holder.bg);
        GlideApp.with(holder.avatar.getContext()).load(user.getPhotoURL()).placeholder(R.drawable.profile_avatar).into(holder.avatar);
        holder.name.setText(item.getDescription());
        // Shows the raw seconds count with an "s" suffix, so 15 displays as "15s".
        holder.time.setText(item.getSeconds() + "s");
        holder.date.setText(DateHelper.format(item.getDateTime(), holder.date.getContext()));
        // The flag comes from an asset file named by the lowercased country code. Locale.ROOT
        // keeps the lowercasing the same on every device language. getCountry() must not be null
        // here.
        GlideApp.with(holder.flag.getContext())
                .load(Uri.parse("file:///android_asset/flags/" + user.getCountry().toLowerCase(Locale.ROOT) + ".png")).dontAnimate().into(holder.flag);

        holder.avatar.setOnClickListener(v -> {
            callback.onUserClick(user, false);
        });

        holder.root.setOnClickListener(v -> {
            // Uses the position captured at bind time, not getAdapterPosition(). The tile offset
            // is worked out again when the tap happens, from the userInfo state at that moment.
            callback.onStoryClick(position - (hasStory() ? 0 : 1));
        });
    }

    @Override
    public int getItemCount() {
        // Example: 3 stories and a user without a story give 4 rows; with a story, 3 rows.
        return items.size() + (hasStory() ? 0 : 1);
    }

    private boolean hasStory() {
        // A null userInfo counts as "has story", which removes the add tile and the index offset.
        return userInfo == null || userInfo.isHasStory();
    }

    /**
     * Holds the views of a story card: background image, avatar, flag, description, duration and
     * date.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final View root;
        private final ImageView avatar;
        private final ImageView bg;
        private final ImageView flag;
        private final TextView name;
        private final TextView time;
        private final TextView date;

        public ViewHolder(@NonNull View view) {
            super(view);
            this.root = view;
            bg = view.findViewById(R.id.background);
            name = view.findViewById(R.id.users_item_name);
            time = view.findViewById(R.id.users_item_time);
            date = view.findViewById(R.id.users_item_date);
            avatar = view.findViewById(R.id.users_item_profile_avatar);
            flag = view.findViewById(R.id.users_item_country);
        }
    }

    /**
     * Holds only the root view, which takes the add-story click, and the current user's avatar.
     */
    public static class AddViewHolder extends RecyclerView.ViewHolder {

        private final View root;
        private final ImageView avatar;


        public AddViewHolder(@NonNull View view) {
            super(view);
            this.root = view;
            avatar = view.findViewById(R.id.users_item_profile_avatar);
        }
    }
}
