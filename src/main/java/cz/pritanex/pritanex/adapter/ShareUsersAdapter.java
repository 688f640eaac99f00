/*
 * Lists users who can receive a share, each with an avatar, a name, a place line, a country flag
 * and a send button. Tapping send hands that UserInfo to ShareCallback and then shows a progress
 * view in place of the button. The progress state lives only in the row's views, and
 * onBindViewHolder sets the button state again on every bind. The list is the caller's, kept by
 * reference, and the Context is used for Glide loads and string formatting.
 */
package cz.pritanex.pritanex.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.util.GlideApp;

import java.util.List;
import java.util.Locale;

public class ShareUsersAdapter extends RecyclerView.Adapter<ShareUsersAdapter.ViewHolder> {
    private List<UserInfo> users;
    private Context context;
    /**
     * The ShareCallback that receives the user whose send button was tapped.
     */
    private ShareCallback favsCallback;

    public ShareUsersAdapter(List<UserInfo> users, Context context, ShareCallback favsCallback) {
        this.users = users;
        this.context = context;
        this.favsCallback = favsCallback;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_list_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        UserInfo userInfo = users.get(position);
        GlideApp.with(context).load(userInfo.getPhotoURL())
                .placeholder(R.drawable.profile_avatar)
                .into(holder.avatar);
        holder.name.setText(userInfo.getDisplayName());
        // An empty city, a null one or the literal text "null" leaves only the country in the
        // place line; otherwise place_placeholder combines the city and the country.
        if (userInfo.getCity() == null || userInfo.getCity().isEmpty() || "null".equals(userInfo.getCity())) {
            holder.address.setText(userInfo.getCountry());
        } else {
            holder.address.setText(context.getString(R.string.place_placeholder, userInfo.getCity(), userInfo.getCountry()));
        }
        // The country value, lower-cased with Locale.ROOT, names the bundled flag file, e.g. "DE"
        // gives flags/de.png; dontAnimate skips the fade on rebinds.
        GlideApp.with(context)
                .load(Uri.parse("file:///android_asset/flags/" + userInfo.getCountry().toLowerCase(Locale.ROOT) + ".png"))
                .dontAnimate()
                .into(holder.flag);

        // The callback runs first, then the send button is hidden and the progress view shown.
        // Binding a row resets it to the send button.
        holder.send.setVisibility(View.VISIBLE);
        holder.progress.setVisibility(View.GONE);
        holder.send.setOnClickListener(view -> {
            int adapterPosition = holder.getAdapterPosition();
            // Taps while the row has no adapter position, such as during removal, do nothing, so
            // neither the callback nor the view swap runs.
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            // Only the UserInfo is passed, without its position.
            favsCallback.onUserClick(users.get(adapterPosition));
            holder.send.setVisibility(View.GONE);
            holder.progress.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Looks up the row's child views once; binding reads these fields instead of searching the
     * layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private TextView address;
        private ImageView avatar;
        private ImageView flag;
        private Button send;
        private FrameLayout progress;

        public ViewHolder(View view) {
            super(view);

            name = view.findViewById(R.id.users_item_name);
            address = view.findViewById(R.id.users_item_address);
            avatar = view.findViewById(R.id.users_item_profile_avatar);
            flag = view.findViewById(R.id.users_item_country);
            send = view.findViewById(R.id.users_send);
            progress = view.findViewById(R.id.favorites_list_item_progress);
        }
    }

    public interface ShareCallback {
        void onUserClick(UserInfo userInfo);
    }
}
