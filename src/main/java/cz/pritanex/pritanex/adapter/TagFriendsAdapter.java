/*
 * Lists user profiles that can be tagged, plus an optional trailing loading row, which is a null
 * entry in users. Each profile row shows avatar, name, city and country, a country flag from
 * assets and a tag button. Tapping the tag button of a user not yet in selectedUsers, while the
 * adapter is enabled, passes a one-element list with that user to the callback. loading(true)
 * appends a null row at the end, and loading(false) strips every null row.
 */
package cz.pritanex.pritanex.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.model.TopProfile;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.util.GlideApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class TagFriendsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_LOADING = 2;
    /**
     * The caller's list; null entries stand for loading rows, and getItemViewType relies on that.
     */
    private final List<TopProfile> users;
    /**
     * Users already tagged; matched with contains, so by TopProfile.equals.
     */
    private final List<TopProfile> selectedUsers;
    private final TagFriendsCallback callback;
    /**
     * Adapter-wide switch for tagging, read only while binding, so setEnabled takes effect on rows
     * as they are next bound.
     */
    private boolean enabled = true;
    /**
     * Tracks whether a loading row was requested, so repeated loading(true) calls add no second
     * row.
     */
    private boolean loading = false;

    public TagFriendsAdapter(List<TopProfile> users, List<TopProfile> selectedUsers, TagFriendsCallback callback) {
        this.users = users;
        this.selectedUsers = selectedUsers;
        this.callback = callback;
    }

    @Override
    public int getItemViewType(int position) {
        if (users.get(position) == null) {
            return VIEW_TYPE_LOADING;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LOADING) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gallery_item_loading, parent, false);
            return new LoadingViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.tag_friends_list_item, parent, false);
            return new ViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            TopProfile topProfile = users.get(position);
            UserInfo userInfo = topProfile.getUser();

            GlideApp
                    .with(viewHolder.avatar.getContext())
                    .load(userInfo.getPhotoURL())
                    .placeholder(R.drawable.profile_avatar)
                    .into(viewHolder.avatar);

            viewHolder.name.setText(userInfo.getDisplayName());

            // The city can arrive as the literal text "null"; then, as when it is empty, only the
            // country is shown.
            if (userInfo.getCity() != null && !userInfo.getCity().isEmpty() && !userInfo.getCity().equals("null")) {
                viewHolder.address.setText(viewHolder.address.getContext().getString(R.string.place_placeholder, userInfo.getCity(), userInfo.getCountry()));
            } else {
                viewHolder.address.setText(userInfo.getCountry());
            }

            // The flag is read from assets/flags/ as the lowercase country code plus ".png";
            // Locale.ROOT keeps the lowercasing the same on every device locale.
            GlideApp
                    .with(viewHolder.flag.getContext())
                    .load(Uri.parse("file:///android_asset/flags/" + userInfo.getCountry().toLowerCase(Locale.ROOT) + ".png"))
                    .dontAnimate()
                    .into(viewHolder.flag);

            // Worked out at bind time and captured by the listener, so a later setEnabled or
            // selection change only counts after a rebind; this local shadows the field.
            boolean enabled = this.enabled && !selectedUsers.contains(topProfile);
            viewHolder.tag.setOnClickListener(v -> {
                // The position is read again at click time because rows may have moved since
                // binding; NO_POSITION means the row is being removed or laid out.
                if (enabled && viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    List<TopProfile> selectedUsers = new ArrayList<>();
                    selectedUsers.add(users.get(viewHolder.getAdapterPosition()));
                    callback.onMultipleSelectUsers(selectedUsers);
                }
            });

            if (enabled) {
                viewHolder.tag.setBackgroundResource(R.drawable.rec_follow_btn);
            } else {
                viewHolder.tag.setBackgroundResource(R.drawable.rec_follow_disable_btn);
            }
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Example: users [a, b] and loading(true) give [a, b, null] with an insert notified at 2. With
     * an empty list, or a null already last, the flag is set but no row is added.
     */
    public void loading(boolean isLoading) {
        if (loading == isLoading) return;
        loading = isLoading;

        if (isLoading && users.size() > 0 && users.get(users.size() - 1) != null) {
            addLoadings();
        } else if (!isLoading) {
            removeLoadings();
        }
    }

    /**
     * Removes every null without any notify call, so the RecyclerView only learns of the change
     * when the caller notifies it.
     */
    private void removeLoadings() {
        Iterator<TopProfile> iterator = users.iterator();
        while (iterator.hasNext()) {
            TopProfile item = iterator.next();
            if (item == null) {
                iterator.remove();
            }
        }
    }

    private void addLoadings() {
        // The count before the add is the index the new loading row lands on.
        int pos = getItemCount();
        users.add(null);
        notifyItemRangeInserted(pos, 1);
    }

    public interface TagFriendsCallback {
        void onMultipleSelectUsers(List<TopProfile> users);
    }

    /**
     * Holder for a profile row; tag is the clickable layout whose background shows whether tagging
     * is available.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView name;
        private final TextView address;
        private final ImageView avatar;
        private final LinearLayout tag;
        private final ImageView flag;

        public ViewHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.users_item_name);
            address = itemView.findViewById(R.id.users_item_address);
            avatar = itemView.findViewById(R.id.users_item_profile_avatar);
            tag = itemView.findViewById(R.id.tag_btn);
            flag = itemView.findViewById(R.id.users_item_country);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Holder for the loading row; it only shows a progress bar and is never bound.
     */
    private static class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        private LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.gallery_list_item_loading);
        }
    }
}
