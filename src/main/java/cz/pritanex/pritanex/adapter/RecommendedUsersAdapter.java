/*
 * Binds a list of TopProfile entries to user cards in one of two layouts, chosen once by the
 * orientation passed to the constructor. Both layouts show avatar, name and story ring. The
 * vertical layout shows either "city, country" text or a flag, plus a single counter for photos
 * and blogs. The horizontal layout shows separate gallery and blog counters, each with its own
 * callback. Every click listener looks up the user through getAdapterPosition() when the tap
 * happens. It ignores taps while the holder has no position, so a recycled or removed row never
 * reports a stale entry.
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
import cz.pritanex.pritanex.model.TopProfile;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.util.GlideApp;

import java.util.List;
import java.util.Locale;

public class RecommendedUsersAdapter extends RecyclerView.Adapter<RecommendedUsersAdapter.ViewHolder> {

    /**
     * Only VERTICAL is tested for. Any other orientation value, not just HORIZONTAL, gets the
     * horizontal layout and binding.
     */
    public final static int VERTICAL = 1;
    public final static int HORIZONTAL = 2;

    private final List<TopProfile> users;
    private final RecommendedCallback callback;
    private final int orientation;
    /**
     * Only read for VERTICAL. When true, the vertical card shows a flag and country name instead
     * of city text.
     */
    private final boolean withIcon;

    public interface RecommendedCallback {
        void onGoToBlog(UserInfo user);

        void onGoToGallery(UserInfo user);

        void onUserClick(UserInfo user, boolean avatar);
    }

    public RecommendedUsersAdapter(List<TopProfile> users, RecommendedCallback callback, int orientation, boolean withIcon) {
        this.users = users;
        this.callback = callback;
        this.orientation = orientation;
        this.withIcon = withIcon;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // The layout depends only on the adapter's orientation, so viewType is ignored and every
        // row uses the same layout.
        if (orientation == VERTICAL) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommended_list_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommended_list_item_h, parent, false);
        }
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TopProfile topProfile = users.get(position);
        UserInfo user = topProfile.getUser();
        GlideApp.with(holder.avatar.getContext()).load(user.getPhotoURL()).placeholder(R.drawable.profile_avatar).into(holder.avatar);
        holder.name.setText(user.getDisplayName());
        if (orientation == VERTICAL && !withIcon) {
            // A city that is null, empty or the literal text "null" counts as missing. In that
            // case only the country name is shown. Otherwise place_placeholder is filled with the
            // city and the country code from getCountry().
            if (user.getCity() == null || user.getCity().isEmpty() || user.getCity().equals("null")) {
                holder.address.setText(user.getCountryName());
            } else {
                holder.address.setText(holder.address.getContext().getString(R.string.place_placeholder, user.getCity(), user.getCountry()));
            }
        } else {
            // Reached in horizontal mode and in vertical mode with withIcon. The flag asset is
            // named by the lowercased country code, which must not be null.
            GlideApp.with(holder.flag.getContext()).load(Uri.parse("file:///android_asset/flags/" + user.getCountry().toLowerCase(Locale.ROOT) + ".png")).dontAnimate().into(holder.flag);
            holder.address.setText(user.getCountryName());
        }

        if (orientation == VERTICAL) {
            if (topProfile.getBlogCount() == 0) {
                holder.blogContainer.setVisibility(View.GONE);
            } else {
                holder.blogContainer.setVisibility(View.VISIBLE);
            }

            // The single container is hidden only when both counts are zero. Otherwise it shows
            // one of three forms. Gallery 4 and blogs 0 give "4" with the photos plural. Blogs 2
            // and gallery 0 give "2" with the blogs plural. Gallery 3 and blogs 2 give "3/2" with
            // both plural titles joined by "/".
            if (topProfile.getGalleryCount() == 0 && topProfile.getBlogCount() == 0) {
                holder.blogContainer.setVisibility(View.GONE);
            } else {
                holder.blogContainer.setVisibility(View.VISIBLE);
                if (topProfile.getGalleryCount() != 0 && topProfile.getBlogCount() == 0) {
                    // getQuantityString picks the plural form of the title that matches the count.
                    holder.blogTitle.setText(holder.blogTitle.getContext().getResources().getQuantityString(R.plurals.guide_count_photos_s, topProfile.getGalleryCount()));
                    holder.blogCount.setText(String.valueOf(topProfile.getGalleryCount()));
                } else if (topProfile.getBlogCount() != 0 && topProfile.getGalleryCount() == 0) {
                    holder.blogTitle.setText(holder.blogTitle.getContext().getResources().getQuantityString(R.plurals.guide_count_blogs_s, topProfile.getBlogCount()));
                    holder.blogCount.setText(String.valueOf(topProfile.getBlogCount()));
                } else {
                    holder.blogTitle.setText(holder.blogTitle.getContext().getResources().getQuantityString(R.plurals.guide_count_photos_s, topProfile.getGalleryCount()) + "/" +
                            holder.blogTitle.getContext().getResources().getQuantityString(R.plurals.guide_count_blogs_s, topProfile.getBlogCount()));
                    holder.blogCount.setText(String.valueOf(topProfile.getGalleryCount()) + "/" + String.valueOf(topProfile.getBlogCount()));
                }
            }


            // In the vertical layout the counter opens the user, through onUserClick with avatar
            // false, rather than the blog or gallery callbacks.
            holder.blogContainer.setOnClickListener(view -> {
                // The position is read when the tap happens because the holder may now show a
                // different entry than at bind time. NO_POSITION occurs while the row is being
                // removed or laid out.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                callback.onUserClick(users.get(adapterPosition).getUser(), false);
            });
        } else {
            // Horizontal cards show the two counts separately, each with its own plural title.
            holder.galleryCount.setText(String.valueOf(topProfile.getGalleryCount()));
            holder.blogCount.setText(String.valueOf(topProfile.getBlogCount()));

            holder.galleryTitle.setText(holder.galleryTitle.getContext().getResources().getQuantityString(R.plurals.guide_count_photos_s, topProfile.getGalleryCount()));
            holder.blogTitle.setText(holder.galleryTitle.getContext().getResources().getQuantityString(R.plurals.guide_count_blogs_s, topProfile.getBlogCount()));
            // Only the gallery container's visibility is set here, based on its count.
            if (topProfile.getGalleryCount() == 0) {
                holder.galleryContainer.setVisibility(View.GONE);
            } else {
                holder.galleryContainer.setVisibility(View.VISIBLE);
            }

            // Opens the user's gallery through the callback; the blog container below opens the
            // blog.
            holder.galleryContainer.setOnClickListener(view -> {
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                callback.onGoToGallery(users.get(adapterPosition).getUser());
            });

            holder.blogContainer.setOnClickListener(view -> {
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                callback.onGoToBlog(users.get(adapterPosition).getUser());
            });
        }

        // Holders are recycled, so both branches set the ring and play button explicitly. The ring
        // drawable depends on whether the story has already been played.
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

        // The avatar passes true and the whole row passes false, so the callback can tell the two
        // taps apart.
        holder.avatar.setOnClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            callback.onUserClick(users.get(adapterPosition).getUser(), true);
        });

        holder.root.setOnClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            callback.onUserClick(users.get(adapterPosition).getUser(), false);
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * The same id lookups serve both layouts. Binding only touches the views used by the branch
     * for the current orientation.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final View root;
        private final ImageView avatar;
        private final ImageView flag;
        private final TextView name;
        private final TextView address;
        private final TextView galleryCount;
        private final TextView blogCount;
        private final TextView blogTitle;
        private final TextView galleryTitle;
        private final LinearLayout galleryContainer;
        private final LinearLayout blogContainer;
        private final View circle;
        private final View storyPlay;

        public ViewHolder(@NonNull View view) {
            super(view);
            this.root = view;
            name = view.findViewById(R.id.users_item_name);
            address = view.findViewById(R.id.users_item_address);
            avatar = view.findViewById(R.id.users_item_profile_avatar);
            galleryCount = view.findViewById(R.id.users_gallery_count);
            blogCount = view.findViewById(R.id.users_blog_count);
            galleryTitle = view.findViewById(R.id.users_gallery_title);
            blogTitle = view.findViewById(R.id.users_blog_title);
            flag = view.findViewById(R.id.users_item_country);
            galleryContainer = view.findViewById(R.id.gallery_container);
            blogContainer = view.findViewById(R.id.blog_container);
            circle = view.findViewById(R.id.circle);
            storyPlay = view.findViewById(R.id.story_play_btn_container);

        }
    }
}
