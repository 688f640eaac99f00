/*
 * Shows followed users as swipeable rows with avatar, name, location, flag, story ring and a
 * photo/blog count, and reveals a delete action on long press. Null entries in the caller's list
 * act as the loading spinner and are added or removed by loading(). activeLayout records the
 * single row whose delete action is open. Opening another row closes it, tapping any row while one
 * is open closes it instead of opening a profile, and dismissDelete closes it from outside. Taps
 * reach RecommendedCallback along with the row's current adapter position.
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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.model.TopProfile;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.util.GlideApp;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class RecommendedFollowingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_LOADING = 2;

    /**
     * The caller's list, used in place; loading() appends and removes null placeholders in it.
     */
    private final List<TopProfile> users;
    private final RecommendedCallback callback;
    private boolean loading = false;
    /**
     * The open SwipeRevealLayout, or null when no row is open; the swipe listener, container taps
     * and dismissDelete keep it current.
     */
    private SwipeRevealLayout activeLayout = null;

    public RecommendedFollowingAdapter(List<TopProfile> users, RecommendedCallback callback) {
        this.users = users;
        this.callback = callback;
    }

    @Override
    public int getItemViewType(int position) {
        // Null marks the spinner placeholder appended by addLoadings.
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
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recommended_following_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Spinner holders skip binding; only real profiles are read below.
        if ( holder instanceof ViewHolder){
            ViewHolder viewHolder = (ViewHolder) holder;
            // The profile is kept alongside the user because the gallery and blog counts come from
            // TopProfile.
            final TopProfile profile = users.get(position);
            final UserInfo user = profile.getUser();

            GlideApp.with(viewHolder.avatar.getContext())
                    .load(user.getPhotoURL())
                    .placeholder(R.drawable.profile_avatar)
                    .into(viewHolder.avatar);
            viewHolder.name.setText(user.getDisplayName());

            // A null, empty or "null" city shows getCountryName(); otherwise place_placeholder
            // gets the city and getCountry().
            if ( user.getCity() == null || user.getCity().isEmpty() || user.getCity().equals("null")){
                viewHolder.address.setText(user.getCountryName());
            } else {
                viewHolder.address.setText(
                        viewHolder.address.getContext().getString(
                                R.string.place_placeholder,
                                user.getCity(),
                                user.getCountry())
                );
            }
            // The asset name is the country value lowercased with Locale.ROOT, for example "IT"
            // loads flags/it.png; dontAnimate skips the load transition.
            GlideApp.with(viewHolder.flag.getContext())
                    .load(Uri.parse("file:///android_asset/flags/" + user.getCountry().toLowerCase(Locale.ROOT) + ".png"))
                    .dontAnimate()
                    .into(viewHolder.flag);

            if ( profile.getBlogCount() == 0 ){
                viewHolder.blogContainer.setVisibility(View.GONE);
            } else {
                viewHolder.blogContainer.setVisibility(View.VISIBLE);
            }

            // blogContainer stays hidden only when both counts are zero. With gallery 3 and blog
            // 0, the title is the photos plural for 3 and the count is "3". Blogs only uses the
            // blogs plural the same way. With gallery 2 and blog 5, the title is the photos plural
            // and the blogs plural joined by "/" and the count is "2/5".
            if ( (profile.getGalleryCount() == 0) && (profile.getBlogCount() == 0)) {
                viewHolder.blogContainer.setVisibility(View.GONE);
            } else {
                viewHolder.blogContainer.setVisibility(View.VISIBLE);
                if ( (profile.getGalleryCount() != 0) && (profile.getBlogCount() == 0)) {
                    viewHolder.blogTitle.setText(viewHolder.blogTitle.getContext().getResources().getQuantityString(R.plurals.guide_count_photos_s, profile.getGalleryCount()));
                    viewHolder.blogCount.setText(String.valueOf(profile.getGalleryCount()));
                } else if ( (profile.getBlogCount() != 0) && (profile.getGalleryCount() == 0)) {
                    viewHolder.blogTitle.setText(viewHolder.blogTitle.getContext().getResources().getQuantityString(R.plurals.guide_count_blogs_s, profile.getBlogCount()));
                    viewHolder.blogCount.setText(String.valueOf(profile.getBlogCount()));
                } else {
                    viewHolder.blogTitle.setText(
                            viewHolder.blogTitle.getContext().getResources().getQuantityString(R.plurals.guide_count_photos_s, profile.getGalleryCount()) +
                                    "/" +
                                    viewHolder.blogTitle.getContext().getResources().getQuantityString(R.plurals.guide_count_blogs_s, profile.getBlogCount())
                    );
                    viewHolder.blogCount.setText(
                            String.valueOf(profile.getGalleryCount()) +
                                    "/" +
                                    String.valueOf(profile.getBlogCount())
                    );
                }
            }

            // Set on every bind so a recycled row drops the previous user's story state; played
            // stories get the old ring and unplayed stories the new ring.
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

            // The position is read at click time because rows can shift after binding; NO_POSITION
            // means the holder is detached, so the tap is ignored.
            viewHolder.avatar.setOnClickListener(view -> {
                int adapterPosition = viewHolder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                callback.onUserClick(users.get(adapterPosition).getUser(), true);
            });

            // A row tap first closes an open delete action, whether it is activeLayout or this
            // row's own layout, and returns. Only when nothing is open does the tap open the
            // profile, so a tap that closes a swipe never also navigates.
            viewHolder.container.setOnClickListener(view -> {
                if (activeLayout != null) {
                    activeLayout.close(true);
                    activeLayout = null;
                    return;
                }
                if (viewHolder.swipeLayout.isOpened()) {
                    viewHolder.swipeLayout.close(true);
                    return;
                }
                int adapterPosition = viewHolder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                callback.onUserClick(users.get(adapterPosition).getUser(), false);
            });

            // Returning true consumes the long press, so no normal click follows the reveal.
            viewHolder.container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    viewHolder.swipeLayout.open(true);
                    return true;
                }
            });

            // Tapping the counts reports the same row tap as the container, with avatar false.
            viewHolder.blogContainer.setOnClickListener(view -> {
                int adapterPosition = viewHolder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                callback.onUserClick(users.get(adapterPosition).getUser(), false);
            });

            // Passes the user and current adapter position to onDelete.
            viewHolder.delete.setOnClickListener(view -> {
                int adapterPosition = viewHolder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                callback.onDelete(users.get(adapterPosition).getUser(), adapterPosition);
            });

            // Drag is locked, so the long press above reveals the delete action. close(false)
            // shuts a recycled holder without animation, so it never shows up already open.
            viewHolder.swipeLayout.setLockDrag(true);
            viewHolder.swipeLayout.close(false);

            // Keeps at most one row open. onOpened closes the earlier row and records the new one.
            // onClosed clears activeLayout only when the closed layout is the recorded one, so
            // closing a stale row does not forget a newer open row.
            viewHolder.swipeLayout.setSwipeListener(new SwipeRevealLayout.SimpleSwipeListener() {
                @Override
                public void onClosed(SwipeRevealLayout view) {
                    super.onClosed(view);
                    if (activeLayout == view) {
                        if (activeLayout != null)
                            activeLayout = null;
                    }
                }

                @Override
                public void onOpened(SwipeRevealLayout view) {
                    super.onOpened(view);
                    if (activeLayout != view) {
                        if (activeLayout != null)
                            activeLayout.close(true);
                        activeLayout = view;
                    }
                }
            });
        }

    }

    /**
     * Closes the open row with animation and forgets it; does nothing when no row is open.
     */
    public void dismissDelete() {
        if (activeLayout != null) {
            activeLayout.close(true);
            activeLayout = null;
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Example: with 8 profiles, loading(true) appends null at index 8 and notifies one insertion;
     * a repeat call returns early. With an empty list, or one already ending in null, only the
     * flag changes. loading(false) removes every null entry.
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
     * Adds one placeholder at the end and reports it as an insertion at the old size.
     */
    private void addLoadings(){
        int pos = getItemCount();
        users.add(null);
        notifyItemRangeInserted( pos, 1);
    }

    /**
     * Caches the row's views once per inflation. swipeLayout wraps the row, container is the
     * tappable front, and delete is the action the swipe reveals.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final View root;
        private final TextView name;
        private final TextView address;
        private final ImageView avatar;
        private final TextView blogCount;
        private final TextView blogTitle;
        private final ImageView flag;
        private final LinearLayout blogContainer;
        private final SwipeRevealLayout swipeLayout;
        private final LinearLayout delete;
        private final ConstraintLayout container;
        private final View circle;
        private final View storyPlay;

        public ViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            name = itemView.findViewById(R.id.users_item_name);
            address = itemView.findViewById(R.id.users_item_address);
            avatar = itemView.findViewById(R.id.users_item_profile_avatar);
            blogCount = itemView.findViewById(R.id.users_blog_count);
            blogTitle = itemView.findViewById(R.id.users_blog_title);
            flag = itemView.findViewById(R.id.users_item_country);
            blogContainer = itemView.findViewById(R.id.blog_container);
            swipeLayout = itemView.findViewById(R.id.swipe_layout);
            delete = itemView.findViewById(R.id.chat_delete);
            container = itemView.findViewById(R.id.container);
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
     * onUserClick gets true for avatar taps and false for row or count taps; onDelete also gets
     * the row's current adapter position.
     */
    public interface RecommendedCallback {
        void onUserClick(UserInfo user, boolean avatar);
        void onDelete(UserInfo user, int postion);
        void onGoToGallery(UserInfo user);
        void onGoToBlog(UserInfo user);

    }

}
