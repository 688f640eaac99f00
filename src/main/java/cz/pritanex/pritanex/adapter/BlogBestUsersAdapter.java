/*
 * Lists users as fixed-width cards, each with avatar, country flag, name and follow button, and
 * reports taps through FavsCallback. The users list is kept by reference. A follow tap flips the
 * favourite flag on the bound UserInfo object itself and rebinds the row, so the change is visible
 * to anyone else holding those objects.
 */
package cz.pritanex.pritanex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.util.GlideApp;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class BlogBestUsersAdapter extends RecyclerView.Adapter<BlogBestUsersAdapter.ViewHolder> {
    /**
     * Text colour for the button in the following state, parsed once for all instances.
     */
    private static final int followingColor = Color.parseColor("#a7b4cf");
    private List<UserInfo> users;
    private Context context;
    private Set<Integer> visibleSet = new HashSet<>();
    private boolean firstSearch = true;
    private FavsCallback favsCallback;
    /**
     * Pixel width forced on every card's thumb view; BlogAdapter passes the screen width divided
     * by 2.55.
     */
    private int width;

    public BlogBestUsersAdapter(List<UserInfo> users, Context context, FavsCallback favsCallback, int width) {
        this.users = users;
        this.context = context;
        this.favsCallback = favsCallback;
        this.width = width;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.blog_best_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final UserInfo user = users.get(position);
        holder.name.setText(user.getDisplayName());
        // The width comes from the constructor, not the layout, so it is reapplied on every bind,
        // e.g. 423 px for a 1080 px screen.
        ViewGroup.LayoutParams layoutParams = holder.view.getLayoutParams();
        layoutParams.width = width;
        holder.view.setLayoutParams(layoutParams);

        GlideApp.with(context).load(user.getPhotoURL()).placeholder(R.drawable.profile_avatar).into(holder.avatar);
        // The flag asset name is the country code lowercased with Locale.ROOT, e.g. "CZ" loads
        // flags/cz.png.
        GlideApp.with(context)
                .load(Uri.parse(String.format("file:///android_asset/flags/%s.png", user.getCountry().toLowerCase(Locale.ROOT))))
                .dontAnimate()
                .into(holder.flag);
        // Both branches set text, background and colour, so a recycled holder never keeps the
        // other state's look.
        if (user.isFavourite()) {
            holder.follow.setText(context.getString(R.string.following));
            holder.follow.setBackgroundResource(R.drawable.bloggers_folowing_btn);
            holder.follow.setTextColor(followingColor);
        } else {
            holder.follow.setText(context.getString(R.string.follow));
            holder.follow.setBackgroundResource(R.drawable.bloggers_folow_btn);
            holder.follow.setTextColor(Color.WHITE);
        }

        // This adapter always reports openStory as false.
        holder.root.setOnClickListener(v -> {
            // NO_POSITION means the row is being removed or not yet laid out, and the click is
            // ignored then.
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            favsCallback.onUserClick(users.get(adapterPosition), false);
        });
        holder.follow.setOnClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            // The callback runs while isFavourite still holds the state before the tap; the bound
            // user's flag is then flipped from 1 to 0 or 0 to 1, and the row is rebound to restyle
            // the button.
            favsCallback.follow(users.get(adapterPosition));
            user.setFavourite(user.isFavourite() ? 0 : 1);
            notifyItemChanged(adapterPosition);
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public interface FavsCallback {
        void onUserClick(UserInfo user, boolean openStory);

        void follow(UserInfo user);
    }

    /**
     * view is the inner thumb whose width is set, and root is the whole item view that takes the
     * user click.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout view;
        private android.view.View root;
        private ImageView avatar;
        private ImageView flag;
        private TextView name;
        private Button follow;

        public ViewHolder(android.view.View view) {
            super(view);
            this.view = view.findViewById(R.id.users_item_thumb);
            this.root = view;
            this.avatar = view.findViewById(R.id.users_item_profile_avatar);
            this.flag = view.findViewById(R.id.users_item_country);
            this.name = view.findViewById(R.id.users_item_name);
            this.follow = view.findViewById(R.id.follow);
        }
    }
}
