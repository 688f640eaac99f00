/*
 * Shows the chosen friends as rows built from the UserInfo inside each TopProfile: an avatar, the
 * display name, a place line, a country flag and a tick icon. A tap on the tick hands the whole
 * TopProfile and its current position to RemoveUserListener. The list is kept by reference and
 * never changed by the adapter. Glide loads are started from each view's own context, so no
 * Context is passed in.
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
import cz.pritanex.pritanex.model.TopProfile;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.util.GlideApp;

import java.util.List;
import java.util.Locale;

public class SelectedFriendsAdapter extends RecyclerView.Adapter<SelectedFriendsAdapter.ViewHolder> {

    private final List<TopProfile> users;
    private final RemoveUserListener listener;

    public SelectedFriendsAdapter(List<TopProfile> users, RemoveUserListener listener) {
        this.users = users;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.remove_tag_friends_list_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        UserInfo userInfo = users.get(position).getUser();
        // The placeholder avatar shows until the photo loads.
        GlideApp.with(holder.avatar.getContext()).load(userInfo.getPhotoURL())
                .placeholder(R.drawable.profile_avatar)
                .into(holder.avatar);
        holder.name.setText(userInfo.getDisplayName());
        // A city counts as missing when it is null, empty or the literal text "null". The row then
        // shows only the country; otherwise both go into the place_placeholder format string.
        if (userInfo.getCity() == null || userInfo.getCity().isEmpty() || "null".equals(userInfo.getCity())) {
            holder.address.setText(userInfo.getCountry());
        } else {
            holder.address.setText(holder.address.getContext().getString(R.string.place_placeholder, userInfo.getCity(), userInfo.getCountry()));
        }
        // The same country value shown in the place line names the flag asset after lower-casing,
        // e.g. "PL" gives flags/pl.png. Locale.ROOT keeps that independent of the device language.
        GlideApp.with(holder.flag.getContext())
                .load(Uri.parse("file:///android_asset/flags/" + userInfo.getCountry().toLowerCase(Locale.ROOT) + ".png"))
                .dontAnimate()
                .into(holder.flag);

        holder.tick.setOnClickListener(view -> {
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            // The listener gets the TopProfile, not the UserInfo shown in the row.
            listener.removeUser(users.get(adapterPosition), adapterPosition);
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView name;
        private final TextView address;
        private final ImageView avatar;
        private final ImageView flag;
        private final ImageView tick;

        private ViewHolder(View view) {
            super(view);

            name = view.findViewById(R.id.users_item_name);
            address = view.findViewById(R.id.users_item_address);
            avatar = view.findViewById(R.id.users_item_profile_avatar);
            flag = view.findViewById(R.id.users_item_country);
            tick = view.findViewById(R.id.country_tick);
        }
    }

    /**
     * Gets the tapped TopProfile and its adapter position.
     */
    public interface RemoveUserListener {
        void removeUser(TopProfile user, int position);
    }
}
