/*
 * Lists users with avatar, name, location text and a country flag, plus an icon that toggles
 * whether the user is blocked. Tapping the avatar or the row reports the user through onUserClick.
 * Tapping the block icon flips the block flag on the UserInfo in the list, reports the new value
 * through onBlockChange and swaps the icon. Every click handler reads the holder's current adapter
 * position first, so the entry it acts on is the one now at that position.
 */
package cz.pritanex.pritanex.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.util.GlideApp;

import java.util.List;
import java.util.Locale;

public class BlockUsersAdapter extends RecyclerView.Adapter<BlockUsersAdapter.ViewHolder> {

    private List<UserInfo> users;
    private Context context;
    /**
     * Receives both user clicks and block toggles.
     */
    private BlockCallback favsCallback;

    public BlockUsersAdapter(List<UserInfo> users, Context context, BlockCallback favsCallback) {
        this.users = users;
        this.context = context;
        this.favsCallback = favsCallback;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.blocked_list_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        UserInfo user = users.get(position);
        // The placeholder avatar shows while the photo loads.
        GlideApp.with(context)
                .load(user.getPhotoURL())
                .placeholder(R.drawable.profile_avatar)
                .into(holder.avatar);
        holder.name.setText(user.getDisplayName());
        // City plus country via place_placeholder only when the city is non-null, non-empty and
        // not the literal text "null"; otherwise the country alone is shown.
        if (user.getCity() != null && !user.getCity().isEmpty() && !user.getCity().equals("null")) {
            holder.address.setText(context.getString(R.string.place_placeholder, user.getCity(), user.getCountry()));
        } else {
            holder.address.setText(user.getCountry());
        }
        GlideApp.with(context)
                .load(Uri.parse("file:///android_asset/flags/" + user.getCountry().toLowerCase(Locale.ROOT) + ".png"))
                .dontAnimate()
                .into(holder.flag);

        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int adapterPosition = holder.getAdapterPosition();
                // NO_POSITION means the holder no longer maps to an entry, for example after
                // removal, so the click is ignored.
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                favsCallback.onUserClick(users.get(adapterPosition));
            }
        });

        holder.block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                // Toggles the flag: setBlock(1) when isBlocked() is false and setBlock(0) when it
                // is true, changing the shared UserInfo in the list.
                users.get(adapterPosition).setBlock(!users.get(adapterPosition).isBlocked() ? 1 : 0);
                // The callback gets the value read back after the change, and the icon below is
                // set from the same value.
                favsCallback.onBlockChange(users.get(adapterPosition), users.get(adapterPosition).isBlocked());
                holder.block.setImageResource(users.get(adapterPosition).isBlocked()
                        ? R.drawable.block_user_active
                        : R.drawable.block_user_deactive);
            }
        });

        // The icon is reset on every bind so a recycled view shows this user's block state rather
        // than the previous user's.
        holder.block.setImageResource(users.get(holder.getAdapterPosition()).isBlocked()
                ? R.drawable.block_user_active
                : R.drawable.block_user_deactive);

        // Tapping anywhere on the row has the same effect as tapping the avatar.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                favsCallback.onUserClick(users.get(adapterPosition));
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View root;
        private TextView name, address;
        private ImageView avatar, flag, block;

        public ViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            name = itemView.findViewById(R.id.users_item_name);
            address = itemView.findViewById(R.id.users_item_address);
            avatar = itemView.findViewById(R.id.users_item_profile_avatar);
            flag = itemView.findViewById(R.id.users_item_country);
            block = itemView.findViewById(R.id.users_fav_icon);
        }
    }

    /**
     * Implemented by the screen hosting the list; the adapter only calls it and does not decide
     * what a click or block change does.
     */
    public interface BlockCallback {
        void onUserClick(UserInfo user);

        void onBlockChange(UserInfo user, boolean blocked);
    }
}
