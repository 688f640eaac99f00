/*
 * Turns a list of TopProfile entries into RecyclerView rows. Each row shows a user's avatar, name,
 * location, country flag and story ring, plus a follow or following button, and taps become
 * RecommendedCallback calls. The list belongs to the caller and is changed in place: loading(true)
 * appends a null entry, which getItemViewType maps to a spinner row, and loading(false) removes
 * every null entry again. The orientation given at construction picks the row layout. The id given
 * at construction marks the one user whose follow buttons stay hidden.
 */
package cz.pritanex.pritanex.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.model.TopProfile;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.util.GlideApp;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class RecommendedAmbassadros2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Orientation values for the four-argument constructor; the three-argument constructor passes
     * VERTICAL.
     */
    public static final int VERTICAL = 1;
    public static final int HORIZONTAL = 2;
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_LOADING = 2;

    /**
     * The caller's list is stored by reference, so loading() writes placeholders into that same
     * list, and entries the caller changes appear here.
     */
    private final List<TopProfile> users;
    private final RecommendedCallback callback;
    /**
     * Compared with each bound user's getId(); the matching row shows neither the follow nor the
     * following button.
     */
    private final long id;
    private final int orientation;
    /**
     * Last value given to loading(); a repeated call with the same value returns at once.
     */
    private boolean loading = false;

    public RecommendedAmbassadros2Adapter(List<TopProfile> users, RecommendedCallback callback, long id) {
        this(users, callback, id, VERTICAL);
    }

    public RecommendedAmbassadros2Adapter(List<TopProfile> users, RecommendedCallback callback, long id, int orientation) {
        this.users = users;
        this.callback = callback;
        this.id = id;
        this.orientation = orientation;
    }

    @Override
    public int getItemViewType(int position) {
        if (users.get(position) == null) {
            return VIEW_TYPE_LOADING;
        }
        return VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if ( viewType == VIEW_TYPE_LOADING){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gallery_item_loading, parent, false);
            return new LoadingViewHolder(view);
        }
        // Only VERTICAL selects the vertical layout; any other value, not just HORIZONTAL, falls
        // through to the horizontal layout.
        if (orientation == VERTICAL) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recommended_followers_list_item, parent, false);
            return new ViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recommended_amb_list_item_h, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading holders skip binding, so only real profile rows reach
        // users.get(position).getUser().
        if ( holder instanceof RecommendedAmbassadros2Adapter.ViewHolder){
            ViewHolder viewHolder = (ViewHolder) holder;
            final UserInfo user = users.get(position).getUser();

            GlideApp.with(viewHolder.avatar.getContext())
                    .load(user.getPhotoURL())
                    .placeholder(R.drawable.profile_avatar)
                    .into(viewHolder.avatar);
            viewHolder.name.setText(user.getDisplayName());

            // A city that is null, empty or the literal text "null" counts as missing, and
            // getCountryName() is shown instead; otherwise place_placeholder is formatted with the
            // city and getCountry().
            if (user.getCity() == null || user.getCity().isEmpty() || user.getCity().equals("null")) {
                viewHolder.address.setText(user.getCountryName());
            } else {
                viewHolder.address.setText(
                        viewHolder.address.getContext().getString(
                                R.string.place_placeholder,
                                user.getCity(),
                                user.getCountry())
                );
            }
            GlideApp.with(viewHolder.flag.getContext())
                    .load(Uri.parse("file:///android_asset/flags/" + user.getCountry().toLowerCase(Locale.ROOT) + ".png"))
                    .dontAnimate()
                    .into(viewHolder.flag);

            // Each listener reads the holder's adapter position when the click happens rather than
            // capturing position, because the row may have moved since binding. NO_POSITION means
            // the holder no longer maps to an entry, so the click is dropped. The boolean is true
            // for an avatar tap and false for a tap on the rest of the row.
            viewHolder.avatar.setOnClickListener(view -> {
                int adapterPosition = viewHolder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                callback.onUserClick(users.get(adapterPosition).getUser(), true);
            });

            viewHolder.root.setOnClickListener(view -> {
                int adapterPosition = viewHolder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                callback.onUserClick(users.get(adapterPosition).getUser(), false);
            });

            // A non-favourite user shows follow and hides following, and a favourite shows the
            // reverse. The user matching id gets both buttons INVISIBLE, which keeps their space
            // in the row.
            boolean isCurrent = false;

            if (user.getId() == id) {
                isCurrent = true;
            }

            viewHolder.follow.setVisibility((!user.isFavourite() && !isCurrent) ? View.VISIBLE : View.INVISIBLE);
            viewHolder.follow.setOnClickListener(view -> {
                int adapterPosition = viewHolder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                callback.onFollow(users.get(adapterPosition).getUser(), adapterPosition);
            });

            viewHolder.following.setVisibility((user.isFavourite() && !isCurrent) ? View.VISIBLE : View.INVISIBLE);
            viewHolder.following.setOnClickListener(view -> {
                int adapterPosition = viewHolder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                callback.onUnFollow(users.get(adapterPosition).getUser(), adapterPosition);
            });

            // Both branches set the play icon and ring, so a recycled holder never keeps the
            // previous user's story state. A played story gets the old ring background and an
            // unplayed one the new ring.
            if (user.isHasStory()) {
                viewHolder.storyPlay.setVisibility(View.VISIBLE);
                if (user.isPlayedStory()) {
                    viewHolder.circle.setBackgroundResource(R.drawable.story_round_old_white);
                } else {
                    viewHolder.circle.setBackgroundResource(R.drawable.story_round_new_white);
                }

                viewHolder.circle.setVisibility(View.VISIBLE);
            } else {
                viewHolder.storyPlay.setVisibility(View.GONE);
                viewHolder.circle.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * With 10 profiles, loading(true) appends null at index 10 and reports one insertion there. If
     * the list is empty or already ends in null, only the flag changes. loading(false) removes
     * every null entry.
     */
    public void loading(boolean loading){
        if ( this.loading == loading){
            return;
        }
        this.loading = loading;
        if ( loading && users.size() > 0 && users.get(users.size() - 1) != null){
            addLoadings();
        } else if ( !loading ){
            removeLoadings();
        }
    }

    private void removeLoadings(){
        Iterator<TopProfile> iter = users.iterator();
        while (iter.hasNext()) {
            TopProfile photo = iter.next();
            if (photo == null) {
                iter.remove();
            }
        }
    }

    private void addLoadings(){
        int pos = getItemCount();
        users.add(null);
        notifyItemRangeInserted( pos, 1);
    }

    /**
     * Looks up the row's child views once per inflated layout; both row layouts need every id
     * looked up here.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final View root;
        private final TextView name;
        private final TextView address;
        private final ImageView avatar;
        private final LinearLayout follow;
        private final LinearLayout following;
        private final ImageView flag;
        private final View circle;
        private final View storyPlay;

        public ViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            name = itemView.findViewById(R.id.users_item_name);
            address = itemView.findViewById(R.id.users_item_address);
            avatar = itemView.findViewById(R.id.users_item_profile_avatar);
            follow = itemView.findViewById(R.id.follow_btn);
            following = itemView.findViewById(R.id.following_btn);
            flag = itemView.findViewById(R.id.users_item_country);
            circle = itemView.findViewById(R.id.circle);
            storyPlay = itemView.findViewById(R.id.story_play);
        }
    }

    private static class LoadingViewHolder extends RecyclerView.ViewHolder {

        ProgressBar progressBar;

        private LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.gallery_list_item_loading);
        }
    }

    /**
     * onUserClick tells avatar taps from row taps; onFollow and onUnFollow also receive the row's
     * current adapter position.
     */
    public interface RecommendedCallback {
        void onUserClick(UserInfo user, boolean avatar);

        void onFollow(UserInfo user, int position);

        void onUnFollow(UserInfo user, int position);

    }

}
