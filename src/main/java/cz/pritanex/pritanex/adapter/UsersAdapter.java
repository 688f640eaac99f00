/*
 * Shows a list of users with avatar, name, location and country flag, and reports a tap on a row
 * to the click listener with the user at that row's current position. The location line shows the
 * country alone when the city is missing, and city with country otherwise.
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
import cz.pritanex.pritanex.listener.UserClickListener;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.util.GlideApp;

import java.util.List;
import java.util.Locale;

public class UsersAdapter extends RecyclerView.Adapter<UsersAdapter.ViewHolder>{

    private Context context;
    private List<UserInfo> users;
    private UserClickListener clickListener;

    public UsersAdapter(List<UserInfo> users, Context context, UserClickListener clickListener){
        this.users = users;
        this.context = context;
        this.clickListener = clickListener;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.users_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        UserInfo userInfo = users.get(position);
        GlideApp.with(context)
                .load(userInfo.getPhotoURL())
                .placeholder(R.drawable.profile_avatar)
                .into(holder.avatar);
        holder.name.setText(userInfo.getDisplayName());
        // The city counts as missing when it is null, empty or the literal text "null"; only then
        // is the country shown alone. City "Prague" with country "CZ" goes through
        // place_placeholder, while city "null" shows just "CZ".
        if(userInfo.getCity() == null || userInfo.getCity().isEmpty() || userInfo.getCity().equals("null")){
            holder.address.setText(userInfo.getCountry());
        }else{
            holder.address.setText(context.getString(R.string.place_placeholder, userInfo.getCity(), userInfo.getCountry()));
        }
        GlideApp.with(context)
                .load(Uri.parse("file:///android_asset/flags/" + userInfo.getCountry().toLowerCase(Locale.ROOT) + ".png"))
                .dontAnimate()
                .into(holder.flag);

        // A new listener replaces the old one on every bind, so a recycled row never reports its
        // previous user.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is taken at tap time; rows being removed report NO_POSITION and the
                // tap is dropped.
                int adapterPosition = holder.getAdapterPosition();
                if(adapterPosition == RecyclerView.NO_POSITION){
                    return;
                }
                clickListener.onUserClick(users.get(adapterPosition));
            }
        });

    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        private View root;
        private TextView name;
        private TextView address;
        private ImageView avatar;
        private ImageView flag;

        public ViewHolder(View itemView) {
            super(itemView);
            // The whole item view is the tap target.
            this.root = itemView;
            name = itemView.findViewById(R.id.users_item_name);
            address = itemView.findViewById(R.id.users_item_address);
            avatar = itemView.findViewById(R.id.users_item_profile_avatar);
            flag = itemView.findViewById(R.id.users_item_country);
        }
    }
}
