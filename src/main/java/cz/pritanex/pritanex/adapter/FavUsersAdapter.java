/*
 * Binds a list of users into rows showing avatar, name, place and flag, where a tap on the row
 * expands or collapses a tools panel holding gallery and blog counts. Expanded rows are tracked by
 * adapter position in visibleSet, which both the bind step and the row click listener read and
 * change; the first bind of position 0 expands that row once. Expanding goes through onShow, which
 * asks FavsCallback.getUserStats for the counts and fills them in only if the holder still shows
 * the same user. Taps on the avatar, star, gallery and blog buttons are forwarded to the
 * FavsCallback, and the star also flips the user's favourite flag in place.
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

import androidx.annotation.NonNull;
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

public class FavUsersAdapter extends RecyclerView.Adapter<FavUsersAdapter.ViewHolder>{
    private List<UserInfo> users;
    private Context context;
    private FavsCallback favsCallback;
    /**
     * Holds adapter positions, not users, of rows whose tools panel is expanded; an entry stays
     * with its position until that row is tapped again.
     */
    private Set<Integer> visibleSet = new HashSet<>();
    /**
     * Cleared the first time position 0 is bound, so the automatic expansion happens once per
     * adapter instance.
     */
    private boolean firstSearch = true;

    /**
     * The list is kept as given and read directly on every bind and click, so position lookups see
     * whatever the caller has put in it.
     */
    public FavUsersAdapter(List<UserInfo> users,Context context, FavsCallback callback) {
        this.users = users;
        this.context = context;
        this.favsCallback = callback;
    }

    @NonNull
    @Override
    public FavUsersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.favourites_list_item, parent, false);
        return new FavUsersAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FavUsersAdapter.ViewHolder holder, int position) {
        UserInfo user = users.get(position);
        boolean isVisible = visibleSet.contains(position);
        GlideApp.with(context).load(user.getPhotoURL()).placeholder(R.drawable.profile_avatar).into(holder.avatar);
        holder.name.setText(user.getDisplayName());
        // Spinners are shown and counts hidden on every bind because the holder may be recycled
        // from another user; this reset is also what lets onShow, which only asks while
        // galleryLoad is visible, request fresh stats.
        holder.galleryLoad.setVisibility(View.VISIBLE);
        holder.galleryCount.setVisibility(View.GONE);
        holder.blogLoad.setVisibility(View.VISIBLE);
        holder.blogCount.setVisibility(View.GONE);

        // A city that is null, empty or the literal text "null" falls back to the country alone;
        // for example city "null" with country "CZ" shows just "CZ".
        if (user.getCity() == null || user.getCity().isEmpty() || user.getCity().equals("null")) {
            holder.address.setText(user.getCountry());
        } else {
            holder.address.setText(context.getString(R.string.place_placeholder, user.getCity(), user.getCountry()));
        }
        // The asset name is the country code lowercased with Locale.ROOT so device locale rules
        // cannot change the file name, e.g. "CZ" loads flags/cz.png; dontAnimate stops Glide from
        // fading the flag in.
        GlideApp.with(context).load(Uri.parse("file:///android_asset/flags/" + user.getCountry().toLowerCase(Locale.ROOT) + ".png")).dontAnimate().into(holder.flag);

        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens rather than taken from bind, because
                // the row may have moved since; NO_POSITION means the holder is no longer tied to
                // an item, so the tap is ignored.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                favsCallback.onUserClick(users.get(adapterPosition));
            }
        });
        holder.star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                // The favourite flag is stored as 1 or 0 and read back through isFavourite; it is
                // flipped, the callback gets the new value, and the star icon is updated directly
                // without a rebind.
                users.get(adapterPosition).setFavourite(users.get(adapterPosition).isFavourite() ? 0 : 1);
                favsCallback.onFavChange(users.get(adapterPosition),users.get(adapterPosition).isFavourite());
                holder.star.setImageResource(users.get(adapterPosition).isFavourite() ? R.drawable.fav_user_active : R.drawable.fav_user_deactive);
            }
        });
        holder.star.setImageResource(users.get(holder.getAdapterPosition()).isFavourite() ? R.drawable.fav_user_active : R.drawable.fav_user_deactive);

        // the first item is expanded on the first bind
        if (position == 0 && firstSearch) {
            firstSearch = false;
            visibleSet.add(position);
            isVisible = true;
        }
        // Because the bind above has just made the spinner visible again, every bind of an
        // expanded row sends a new stats request.
        if (isVisible) {
            onShow(holder);
        }
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                // visible is the state after this tap; collapsing only removes the position and
                // hides the panel, leaving any loaded counts in place.
                boolean visible = !visibleSet.contains(pos);
                if (visible) {
                    visibleSet.add(pos);
                    onShow(holder);
                } else {
                    visibleSet.remove(pos);
                }
                // Must run before the visibility change below so the framework animates the panel
                // appearing or disappearing.
                TransitionManager.beginDelayedTransition(holder.tools);
                holder.tools.setVisibility(visible ? View.VISIBLE : View.GONE);
                holder.root.setBackgroundColor(visible ? Color.WHITE : Color.TRANSPARENT);
                holder.name.setTextColor(visible ? Color.parseColor("#104988") : Color.WHITE);
                holder.address.setTextColor(visible ? Color.parseColor("#104988") : Color.WHITE);
            }
        });
        // Applies the bound state: expanded rows get a white background with dark text, collapsed
        // rows a transparent background with white text, matching what the click listener sets
        // when toggling.
        holder.tools.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        holder.root.setBackgroundColor(isVisible ? Color.WHITE : Color.TRANSPARENT);
        holder.name.setTextColor(isVisible ? Color.parseColor("#104988") : Color.WHITE);
        holder.address.setTextColor(isVisible ? Color.parseColor("#104988") : Color.WHITE);

        holder.galleryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                favsCallback.onGoToGallery(users.get(adapterPosition));
            }
        });
        holder.blogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                favsCallback.onGoToBlog(users.get(adapterPosition));
            }
        });
    }

    /**
     * Stats are requested only while the gallery spinner is still visible. After a success the
     * spinner is hidden until the holder is bound again, so later expands of this row do not ask
     * again. An error leaves the spinner up, so the next expand retries.
     */
    private void onShow(ViewHolder holder) {
        if (holder.galleryLoad.getVisibility() == View.VISIBLE) {
            // The user is captured so onSuccess can check that the holder still shows the same
            // user; the position passed to the callback is the one at request time.
            final UserInfo requested = users.get(holder.getAdapterPosition());
            favsCallback.getUserStats(requested, holder.getAdapterPosition(),new RestCallback<List<Stats>>() {
                // A failure changes nothing, so the spinners stay and the next expand asks again.
                @Override
                public void onError(String message) {

                }

                @Override
                public void onSuccess(List<Stats> result) {
                    int pos = holder.getAdapterPosition();
                    // Identity comparison: if the holder was recycled for another user, or the
                    // list entry was replaced by a different object, the late result is dropped.
                    if (pos == RecyclerView.NO_POSITION || users.get(pos) != requested) {
                        return;
                    }
                    holder.galleryLoad.setVisibility(View.GONE);
                    // The result is read as gallery stats at index 0 and blog stats at index 1; a
                    // list with fewer than two entries would throw IndexOutOfBoundsException.
                    holder.galleryCount.setText(String.valueOf(result.get(0).getTotal()));
                    holder.galleryCount.setVisibility(View.VISIBLE);
                    holder.blogLoad.setVisibility(View.GONE);
                    holder.blogCount.setText(String.valueOf(result.get(1).getTotal()));
                    holder.blogCount.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Looks up each child view once per inflated row so binds reuse the references.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
                                        private View root;
        private TextView                name;
        private TextView                address;
        private ImageView               avatar;
        private ImageView               flag;
        private LinearLayout tools;
        private ImageView star;
        private LinearLayout galleryBtn;
        private LinearLayout blogBtn;
        private TextView galleryCount;
        private TextView blogCount;
        private ProgressBar galleryLoad;
        private ProgressBar blogLoad;

        public ViewHolder(View v) {
            super(v);
            this.root = v;
            this.name = v.findViewById(R.id.users_item_name);
            this.address = v.findViewById(R.id.users_item_address);
            this.avatar = v.findViewById(R.id.users_item_profile_avatar);
            this.flag = v.findViewById(R.id.users_item_country);
            this.tools = v.findViewById(R.id.users_tools);
            this.star = v.findViewById(R.id.users_fav_icon);
            this.galleryBtn = v.findViewById(R.id.users_gallery);
            this.blogBtn = v.findViewById(R.id.users_blog);
            this.galleryCount = v.findViewById(R.id.users_gallery_count);
            this.blogCount = v.findViewById(R.id.users_blog_count);
            this.galleryLoad = v.findViewById(R.id.users_gallery_load);
            this.blogLoad = v.findViewById(R.id.users_blog_load);
        }
    }

    /**
     * Implemented by the hosting screen; getUserStats is expected to answer through the given
     * RestCallback with gallery stats first and blog stats second.
     */
    public interface FavsCallback {
        void getUserStats(UserInfo user, int position, RestCallback<List<Stats>> callback);
        void onUserClick(UserInfo user);
        void onFavChange(UserInfo user,boolean fav);
        void onGoToGallery(UserInfo user);
        void onGoToBlog(UserInfo user);
    }
}
