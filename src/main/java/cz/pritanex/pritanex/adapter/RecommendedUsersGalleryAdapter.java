/*
 * Binds a list of UserInfo objects to horizontal user cards. Each card has an avatar, name,
 * country name with flag, a follow or following button and a story ring. There is one layout and
 * one view type. Each click listener looks up its user through getAdapterPosition() when the tap
 * happens, and ignores taps while the holder has no position. Follow actions and user taps are
 * passed to RecommendedCallback, and the adapter changes no state itself.
 */
package cz.pritanex.pritanex.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.util.GlideApp;

import java.util.List;
import java.util.Locale;

public class RecommendedUsersGalleryAdapter extends RecyclerView.Adapter<RecommendedUsersGalleryAdapter.ViewHolder> {

    private final List<UserInfo> users;
    private final RecommendedCallback callback;

    /**
     * avatar is true for a tap on the avatar and false for a tap on the card. onFollowClick fires
     * from either follow button.
     */
    public interface RecommendedCallback {
        void onUserClick(UserInfo user, boolean avatar);

        void onFollowClick(UserInfo info);
    }

    public RecommendedUsersGalleryAdapter(List<UserInfo> users, RecommendedCallback callback) {
        this.users = users;
        this.callback = callback;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Every row uses the same layout, so viewType is not checked.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommended_users_gallery_list_item_h, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        UserInfo user = users.get(position);
        GlideApp.with(holder.avatar.getContext()).load(user.getPhotoURL()).placeholder(R.drawable.profile_avatar).into(holder.avatar);
        holder.name.setText(user.getDisplayName());
        holder.address.setText(user.getCountryName());
        // Loads the flag from an asset file named by the country code, lowercased with Locale.ROOT
        // so the result does not depend on device language. getCountry() must not be null.
        GlideApp.with(holder.flag.getContext()).load(Uri.parse("file:///android_asset/flags/" + user.getCountry().toLowerCase(Locale.ROOT) + ".png")).dontAnimate().into(holder.flag);

        // Exactly one of the two buttons is visible. isFavourite() shows "following"; otherwise
        // "follow" is shown. Both are set each time because holders are recycled.
        if (user.isFavourite()) {
            holder.follow.setVisibility(View.GONE);
            holder.following.setVisibility(View.VISIBLE);
        } else {
            holder.follow.setVisibility(View.VISIBLE);
            holder.following.setVisibility(View.GONE);
        }

        // A user with a story gets the play button and a ring. The ring uses the "old" drawable
        // once the story is played and the "new" one before that. Without a story, both are
        // hidden.
        if (user.isHasStory()) {
            holder.storyPlay.setVisibility(View.VISIBLE);
            if (user.isPlayedStory()) {
                holder.circle.setBackgroundResource(R.drawable.story_round_old_white);
            } else {
                holder.circle.setBackgroundResource(R.drawable.story_round_new_white);
            }
            holder.circle.setVisibility(View.VISIBLE);
        } else {
            holder.storyPlay.setVisibility(View.GONE);
            holder.circle.setVisibility(View.GONE);
        }

        // The position is read at tap time, so a list change after binding still resolves to the
        // entry now shown in this row.
        holder.avatar.setOnClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            callback.onUserClick(users.get(adapterPosition), true);
        });

        holder.root.setOnClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            callback.onUserClick(users.get(adapterPosition), false);
        });

        // Both buttons call onFollowClick with the same user, so the adapter does not tell follow
        // apart from unfollow. The button shown only swaps after the row is bound again.
        holder.follow.setOnClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            callback.onFollowClick(users.get(adapterPosition));
        });

        holder.following.setOnClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            callback.onFollowClick(users.get(adapterPosition));
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Holds the card's views. follow and following are the two button containers that
     * onBindViewHolder switches between.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final View root;
        private final ImageView avatar;
        private final ImageView flag;
        private final TextView name;
        private final TextView address;
        private final LinearLayout follow;
        private final LinearLayout following;
        private final View circle;
        private final View storyPlay;

        public ViewHolder(@NonNull View view) {
            super(view);
            this.root = view;
            name = view.findViewById(R.id.users_item_name);
            address = view.findViewById(R.id.users_item_address);
            avatar = view.findViewById(R.id.users_item_profile_avatar);
            flag = view.findViewById(R.id.users_item_country);
            follow = view.findViewById(R.id.follow_btn_container);
            following = view.findViewById(R.id.following_btn);
            circle = view.findViewById(R.id.circle);
            storyPlay = view.findViewById(R.id.story_play_btn_container);

        }
    }
}
