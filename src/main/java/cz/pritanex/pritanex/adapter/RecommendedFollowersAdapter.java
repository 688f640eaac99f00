/*
 * Shows recommended users as RecyclerView rows with avatar, name, location, flag, story ring and a
 * follow or following button, and reports taps through RecommendedCallback. The caller's list is
 * edited directly: a trailing null entry becomes a spinner row while loading(true) is in effect,
 * and loading(false) strips all nulls. The orientation picks between two row layouts, and the
 * constructor id hides both follow buttons on that user's row.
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

public class RecommendedFollowersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * VERTICAL is what the three-argument constructor uses.
     */
    public static final int VERTICAL = 1;
    public static final int HORIZONTAL = 2;
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_LOADING = 2;

    /**
     * Shared with the caller; no copy is made, so placeholder entries added by loading() live in
     * the caller's list too.
     */
    private final List<TopProfile> users;
    private final RecommendedCallback callback;
    /**
     * Rows whose user has this id get neither follow button.
     */
    private final long id;
    private final int orientation;
    /**
     * Guards loading() against acting twice for the same state.
     */
    private boolean loading = false;

    public RecommendedFollowersAdapter(List<TopProfile> users, RecommendedCallback callback, long id) {
        this(users, callback, id, VERTICAL);
    }

    public RecommendedFollowersAdapter(List<TopProfile> users, RecommendedCallback callback, long id, int orientation) {
        this.users = users;
        this.callback = callback;
        this.id = id;
        this.orientation = orientation;
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries are the spinner placeholders from addLoadings.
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
        // Any orientation other than VERTICAL inflates the horizontal layout.
        if (orientation == VERTICAL) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recommended_followers_list_item, parent, false);
            return new ViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recommended_followers_list_item_h, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Spinner holders have nothing to bind, so the profile lookup below runs only for real
        // rows.
        if ( holder instanceof ViewHolder){
            ViewHolder viewHolder = (ViewHolder) holder;
            final UserInfo user = users.get(position).getUser();

            GlideApp.with(viewHolder.avatar.getContext())
                    .load(user.getPhotoURL())
                    .placeholder(R.drawable.profile_avatar)
                    .into(viewHolder.avatar);
            viewHolder.name.setText(user.getDisplayName());

            // A city that is null, blank-length or the string "null" falls back to
            // getCountryName(); otherwise the city and getCountry() fill place_placeholder.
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

            // Lowercasing with Locale.ROOT maps a country value such as "FR" to flags/fr.png
            // whatever the device language; dontAnimate makes recycled rows show the new flag
            // without a transition.
            GlideApp.with(viewHolder.flag.getContext())
                    .load(Uri.parse("file:///android_asset/flags/" + user.getCountry().toLowerCase(Locale.ROOT) + ".png"))
                    .dontAnimate()
                    .into(viewHolder.flag);

            // Positions are read at click time, because inserts and removals can move a row after
            // it is bound. NO_POSITION clicks are ignored. true marks an avatar tap; the row
            // listener below passes false.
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

            // Visibility table: favourite and not current shows following; not favourite and not
            // current shows follow; current shows neither. Hidden buttons use INVISIBLE, so they
            // keep their layout space.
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

            // The story views are set on every bind so recycled rows are reset; played stories use
            // the old ring and new stories the new ring.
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
     * Example: 5 profiles and loading(true) adds null at index 5 and notifies one insertion.
     * Calling it again does nothing. With an empty list, or a list already ending in null, only
     * the flag flips. loading(false) removes all null entries.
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

    /**
     * Appends exactly one placeholder and reports it as an insertion at the size before adding.
     */
    private void addLoadings(){
        int pos = getItemCount();
        users.add(null);
        notifyItemRangeInserted( pos, 1);
    }

    /**
     * Child views are looked up once per inflated row; both row layouts must define these ids.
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
     * Callback for row taps; the follow callbacks get the current adapter position along with the
     * user.
     */
    public interface RecommendedCallback {
        void onUserClick(UserInfo user, boolean avatar);

        void onFollow(UserInfo user, int position);

        void onUnFollow(UserInfo user, int position);

    }

}
