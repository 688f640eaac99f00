/*
 * Shows users as rows with avatar, display name, country text and a flag image, and passes row
 * taps to a callback. The list, context and callback come from the constructor and are kept as
 * given. The row count follows the list's size.
 */
package cz.pritanex.pritanex.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.util.GlideApp;

import java.util.List;
import java.util.Locale;

public class AmbassadorsAdapter extends RecyclerView.Adapter<AmbassadorsAdapter.ViewHolder> {

    private List<UserInfo> users;
    private AmbassadorsCallback favsCallback;
    private Context context;

    public AmbassadorsAdapter(List<UserInfo> users, Context context, AmbassadorsCallback favsCallback) {
        this.users = users;
        this.context = context;
        this.favsCallback = favsCallback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ambassadors_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        UserInfo user = users.get(position);
        // The default avatar shows while the photo loads and stays if there is nothing to load.
        GlideApp.with(context)
                .load(user.getPhotoURL())
                .placeholder(R.drawable.profile_avatar)
                .into(holder.avatar);

        holder.name.setText(user.getDisplayName());
        holder.address.setText(user.getCountry());
        GlideApp.with(context)
                .load(Uri.parse("file:///android_asset/flags/" + user.getZipCode().toLowerCase(Locale.ROOT) + ".png"))
                .dontAnimate()
                .into(holder.flag);
        holder.root.setOnClickListener(v -> {
            // The position is read when the tap happens, not taken from bind, so it is still right
            // after rows move. NO_POSITION means the holder is leaving the list, and the tap is
            // ignored.
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                favsCallback.onUserClick(users.get(pos));
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Looks up each child view once per inflated row so that binding does not search the layout
     * again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private View root;
        private TextView name;
        private TextView address;
        private ImageView avatar;
        private ImageView flag;

        public ViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.users_map_layout);
            name = itemView.findViewById(R.id.users_item_name);
            address = itemView.findViewById(R.id.users_item_address);
            avatar = itemView.findViewById(R.id.users_item_profile_avatar);
            flag = itemView.findViewById(R.id.users_item_country);
        }
    }

    /**
     * Receives the user whose row was tapped.
     */
    public interface AmbassadorsCallback {
        void onUserClick(UserInfo user);
    }


}
