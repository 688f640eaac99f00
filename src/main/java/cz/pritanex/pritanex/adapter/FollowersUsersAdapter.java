/*
 * Shows a list of UserInfo entries, each row with an avatar, name, place, country flag and
 * favourite star. Tapping a row expands a tools panel with gallery and blog counts. Expanded rows
 * are tracked by adapter position in visibleSet, which bind reads to restore each row's look, and
 * the first bind of position 0 expands that row once. Expanding a row asks the FavsCallback for
 * the user's stats and fills both counts when they arrive, while avatar, star, gallery and blog
 * taps are forwarded to the same callback. Click handlers read the list through the holder's
 * current adapter position, not the position it was bound with.
 */
package cz.pritanex.pritanex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.model.Stats;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.rest.RestCallback;
import cz.pritanex.pritanex.util.GlideApp;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class FollowersUsersAdapter extends RecyclerView.Adapter<FollowersUsersAdapter.ViewHolder>{

    private List<UserInfo> users;
    private Context context;
    private FavsCallback favsCallback;
    /**
     * Adapter positions of expanded rows. Only the row tap handler and the first bind of row 0
     * change this set, so entries are not shifted when items move.
     */
    private Set<Integer> visibleSet = new HashSet<>();
    /**
     * Cleared after the first bind of position 0, so the automatic expansion happens only once per
     * adapter.
     */
    private boolean firstSearch = true;

    public FollowersUsersAdapter(List<UserInfo> users, Context context, FavsCallback favsCallback){
        this.users = users;
        this.context = context;
        this.favsCallback = favsCallback;
    }


    @Override
    public FollowersUsersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View contactView = inflater.inflate(R.layout.followers_list_item, parent, false);

        FollowersUsersAdapter.ViewHolder viewHolder = new FollowersUsersAdapter.ViewHolder(contactView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(FollowersUsersAdapter.ViewHolder holder, int position) {
        UserInfo u = this.users.get(position);
        boolean isVisible = visibleSet.contains(position);

        // Every bind shows the spinners and hides the counts, so onShow fetches again for
        // whichever user this holder now shows.
        holder.galleryLoad.setVisibility(View.VISIBLE);
        holder.galleryCount.setVisibility(View.GONE);
        holder.blogLoad.setVisibility(View.VISIBLE);
        holder.blogCount.setVisibility(View.GONE);

        GlideApp.with(context)
                .load(u.getPhotoURL())
                .placeholder(R.drawable.profile_avatar)
                .into(holder.avatar);

        holder.name.setText(u.getDisplayName());

        // A city that is null, empty or the text "null" leaves just the country. Otherwise
        // place_placeholder is formatted with the city and the country.
        if (u.getCity() == null || u.getCity().isEmpty() || u.getCity().equals("null")) {
            holder.address.setText(u.getCountry());
        }else{
            holder.address.setText(context.getString(R.string.place_placeholder, u.getCity(), u.getCountry()));
        }

        GlideApp.with(context)
                .load(Uri.parse("file:///android_asset/flags/" + u.getCountry().toLowerCase(Locale.ROOT) + ".png"))
                .dontAnimate()
                .into(holder.flag);

        holder.avatar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick (View view){
                        int adapterPosition = holder.getAdapterPosition();
                        if (adapterPosition == RecyclerView.NO_POSITION) {
                            return;
                        }
                        favsCallback.onUserClick(users.get(adapterPosition));
                    }
                }
        );

        holder.star.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int adapterPosition = holder.getAdapterPosition();
                        if (adapterPosition == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // Flips the favourite flag, stored as 1 or 0, then reports the new value
                        // and redraws the star from the updated record.
                        users.get(adapterPosition).setFavourite(!users.get(adapterPosition).isFavourite() ? 1 : 0);
                        favsCallback.onFavChange(users.get(adapterPosition), users.get(adapterPosition).isFavourite());
                        holder.star.setImageResource(users.get(adapterPosition).isFavourite() ? R.drawable.fav_user_active : R.drawable.fav_user_deactive);
                    }
                }
        );

        holder.star.setImageResource(users.get(holder.getAdapterPosition()).isFavourite() ? R.drawable.fav_user_active : R.drawable.fav_user_deactive);

        // The first bind of row 0 marks it expanded, so it shows the tools panel and starts a
        // stats fetch.
        if (position == 0 && firstSearch) {
            firstSearch = false;
            visibleSet.add(position);
            isVisible = true;
        }
        if (isVisible) {
            onShow(holder);
        }

        holder.root.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        int position = holder.getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // A collapsed row expands and fetches stats, while an expanded row
                        // collapses without any request.
                        boolean show = !visibleSet.contains(position);
                        if (show) {
                            visibleSet.add(position);
                            onShow(holder);
                        } else {
                            visibleSet.remove(position);
                        }

                        // beginDelayedTransition animates the visibility change of the tools panel
                        // made on the next line.
                        TransitionManager.beginDelayedTransition(holder.tools);
                        holder.tools.setVisibility(show ? View.VISIBLE : View.GONE);
                        holder.root.setBackgroundColor(show ? Color.WHITE : Color.TRANSPARENT);
                        int blue = Color.parseColor("#104988");
                        holder.name.setTextColor(show ? blue : Color.WHITE);
                        holder.address.setTextColor(show ? blue : Color.WHITE);
                    }
                }
        );

        // Applies the same look as the tap handler: blue text on white when expanded, white text
        // on transparent when collapsed. This way a recycled holder shows the state stored for its
        // new position.
        holder.tools.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        holder.root.setBackgroundColor(isVisible ? Color.WHITE : Color.TRANSPARENT);
        int blue = Color.parseColor("#104988");
        holder.name.setTextColor(isVisible ? blue : Color.WHITE);
        holder.address.setTextColor(isVisible ? blue : Color.WHITE);

        holder.galleryBtn.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        int adapterPosition = holder.getAdapterPosition();
                        if (adapterPosition == RecyclerView.NO_POSITION) {
                            return;
                        }
                        favsCallback.onGoToGallery(users.get(adapterPosition));
                    }
                }
        );
        holder.blogBtn.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        int adapterPosition = holder.getAdapterPosition();
                        if (adapterPosition == RecyclerView.NO_POSITION) {
                            return;
                        }
                        favsCallback.onGoToBlog(users.get(adapterPosition));
                    }
                }
        );
    }

    /**
     * Fetches only while the gallery spinner is visible. A success hides it until the holder is
     * bound again, so later expansions of the row skip the request.
     */
    private void onShow(FollowersUsersAdapter.ViewHolder holder) {
        if (holder.galleryLoad.getVisibility() == View.VISIBLE) {
            final UserInfo user = users.get(holder.getAdapterPosition());
            // The position passed is the one at request time; onSuccess checks the holder's
            // position again when the answer arrives.
            favsCallback.getUserStats(user, holder.getAdapterPosition(), new RestCallback<List<Stats>>() {
                @Override
                public void onSuccess(List<Stats> items) {
                    int current = holder.getAdapterPosition();
                    // While the request ran, the holder may have been detached or rebound to
                    // another user. Comparing the record by reference drops answers that no longer
                    // belong to this row.
                    if (current == RecyclerView.NO_POSITION || users.get(current) != user) {
                        return;
                    }
                    holder.galleryLoad.setVisibility(View.GONE);
                    // Index 0 fills the gallery count and index 1 the blog count, so a successful
                    // answer needs at least two entries.
                    holder.galleryCount.setText(String.valueOf(items.get(0).getTotal()));
                    holder.galleryCount.setVisibility(View.VISIBLE);

                    holder.blogLoad.setVisibility(View.GONE);
                    holder.blogCount.setText(String.valueOf(items.get(1).getTotal()));
                    holder.blogCount.setVisibility(View.VISIBLE);
                }

                // On error the spinners stay visible, so the next expansion of the row requests
                // the stats again.
                @Override
                public void onError(String message) {

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return this.users.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View root;
        private TextView name;
        private TextView address;
        private ImageView avatar;
        private ImageView flag;
        private LinearLayout tools;
        private ImageView star;
        private LinearLayout galleryBtn;
        private LinearLayout blogBtn;
        private TextView galleryCount;
        private TextView blogCount;
        private ProgressBar galleryLoad;
        private ProgressBar blogLoad;

        public ViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            this.name = itemView.findViewById(R.id.users_item_name);
            this.address = itemView.findViewById(R.id.users_item_address);
            this.avatar = itemView.findViewById(R.id.users_item_profile_avatar);
            this.flag = itemView.findViewById(R.id.users_item_country);
            this.tools = itemView.findViewById(R.id.users_tools);
            this.star = itemView.findViewById(R.id.users_fav_icon);
            this.galleryBtn = itemView.findViewById(R.id.users_gallery);
            this.blogBtn = itemView.findViewById(R.id.users_blog);
            this.galleryCount = itemView.findViewById(R.id.users_gallery_count);
            this.blogCount = itemView.findViewById(R.id.users_blog_count);
            this.galleryLoad = itemView.findViewById(R.id.users_gallery_load);
            this.blogLoad = itemView.findViewById(R.id.users_blog_load);
        }
    }

    /**
     * Implemented by the host screen. getUserStats must answer through the given RestCallback,
     * with the gallery total at index 0 and the blog total at index 1.
     */
    public interface FavsCallback {
        public void onUserClick(UserInfo u);
        public void onFavChange(UserInfo user, boolean newFav);
        public void onGoToBlog(UserInfo user);
        public void onGoToGallery(UserInfo user);
        public void getUserStats(UserInfo user, int position, RestCallback<List<Stats>> restCallback);
    }
}
