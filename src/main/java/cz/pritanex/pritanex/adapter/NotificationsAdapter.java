/*
 * Shows notifications in a RecyclerView and can narrow them by type. Each row is built from the
 * notification's acting user, type, section, attached image, reaction and timestamp. Two list
 * references are kept: `original` is the full list from the constructor, and `notifications` is
 * the list currently shown. Both start as the same list, and the filter later replaces
 * `notifications` with its result. Binding and clicks read only `notifications`, while each filter
 * pass starts again from `original`, so filters never stack. Clicking a row, or the avatar of a
 * "user"-section notification, reports an unread item as read before the click listener is called.
 */
package cz.pritanex.pritanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.listener.NotificationClickListener;
import cz.pritanex.pritanex.listener.NotificationsReadListener;
import cz.pritanex.pritanex.model.Notification;
import cz.pritanex.pritanex.util.GlideApp;
import cz.pritanex.pritanex.util.Reactions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NotificationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

	private final Context context;
	/**
	 * Full list passed in; it is never reassigned, so every filter pass starts from all
	 * notifications.
	 */
	private final List<Notification> original;
	/**
	 * Currently displayed list. It is the same object as `original` until a filter publishes a new
	 * list.
	 */
	private List<Notification> notifications;
	private final NotificationClickListener clickListener;
	private final NotificationsReadListener readListener;
	/**
	 * Shared by every row's attached photo, so the transformation is built once rather than per
	 * bind.
	 */
	private RequestOptions photoOptions;
	private final NotificationFilter notificationFilter = new NotificationFilter();

	public NotificationsAdapter(final List<Notification> notifications, final Context context, final NotificationClickListener clickListener, final NotificationsReadListener readListener) {
		this.original = notifications;
		this.notifications = notifications;
		this.context = context;
		this.clickListener = clickListener;
		this.readListener = readListener;

		// Crop comes before the 16-pixel corner rounding, so the corners are rounded on the
		// cropped bounds.
		photoOptions = new RequestOptions();
		photoOptions = photoOptions.transform(new CenterCrop(),
				new RoundedCorners(16));
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notifications_item, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
		final Notification notification = notifications.get(position);
		final ViewHolder viewHolder = (ViewHolder) holder;

		// Holders are recycled, so a row without an acting user resets every user-dependent view;
		// otherwise it would keep the previous row's avatar, texts and photo.
		if (notification.getActionUser() != null) {
			GlideApp.with(context).load(notification.getActionUser().getPhotoURL()).placeholder(R.drawable.profile_avatar).into(viewHolder.image);

			// Bazaar-expiry notices show a fixed title in place of the acting user's name.
			if (notification.getType().equals("expiring_1_day")) {
				viewHolder.name.setText(context.getString(R.string.notify_bazzar_expiration_title));
			} else {
				viewHolder.name.setText(notification.getActionUser().getDisplayName());
			}

			viewHolder.action.setText(getActionText(notification));

			// A null or empty image string hides the photo view entirely.
			if (notification.getImage() != null && !notification.getImage().isEmpty()) {
				viewHolder.photo.setVisibility(View.VISIBLE);
				GlideApp.with(context).load(notification.getImage()).apply(photoOptions).into(viewHolder.photo);
			} else {
				viewHolder.photo.setVisibility(View.GONE);
			}
		} else {
			// Clearing cancels any pending Glide load, so a late result for an earlier item cannot
			// land in this recycled view.
			GlideApp.with(context).clear(viewHolder.image);
			viewHolder.image.setImageResource(R.drawable.profile_avatar);
			viewHolder.name.setText("");
			viewHolder.action.setText("");
			GlideApp.with(context).clear(viewHolder.photo);
			viewHolder.photo.setVisibility(View.GONE);
		}

		// The stored timestamp is parsed as year-month-day with a 24-hour time and re-printed by
		// getDateStr as day.month.year hours:minutes. If parsing fails, the raw string is shown
		// unchanged.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		try {
			Date date = formatter.parse(notification.getDateTime());
			viewHolder.date.setText(getDateStr(date));
		} catch (ParseException e) {
			viewHolder.date.setText(notification.getDateTime());
		}

		// The position is read at click time through getAdapterPosition, not captured at bind
		// time, because items can move after binding.
		viewHolder.container.setOnClickListener((v) -> {
			// Only an unread item triggers the read callback, so repeated clicks report it once.
			// The click listener below is called either way.
			if (!notifications.get(viewHolder.getAdapterPosition()).isReaded()) {
				readListener.onReadNotification(notifications.get(viewHolder.getAdapterPosition()));
				notifications.get(viewHolder.getAdapterPosition()).setReaded(true);
				notifyItemChanged(viewHolder.getAdapterPosition());
				viewHolder.container.setBackgroundResource(notification.isReaded() ? 0 : R.drawable.unread_notification);
			}

			clickListener.onNotificationClick(notifications.get(viewHolder.getAdapterPosition()));
		});

		viewHolder.imageContainer.setOnClickListener((v) -> {
			// The avatar click marks an item read only when its section is "user";
			// onActionUserClick is still called for every section.
			if (notifications.get(viewHolder.getAdapterPosition()).getSection().equals("user") && !notifications.get(viewHolder.getAdapterPosition()).isReaded()) {
				readListener.onReadNotification(notifications.get(viewHolder.getAdapterPosition()));
				notifications.get(viewHolder.getAdapterPosition()).setReaded(true);
				notifyItemChanged(viewHolder.getAdapterPosition());
				viewHolder.container.setBackgroundResource(notification.isReaded() ? 0 : R.drawable.unread_notification);
			}

			clickListener.onActionUserClick(notifications.get(viewHolder.getAdapterPosition()), true);
		});

		// Set on every bind: resource 0 removes the background for read items, and unread items
		// get the highlight drawable.
		viewHolder.container.setBackgroundResource(notification.isReaded() ? 0 : R.drawable.unread_notification);

		// A positive reaction code shows its drawable. Otherwise "tag_user" shows the tag icon,
		// and any other type hides the badge.
		if (notification.getReaction() > 0) {
			viewHolder.reaction.setVisibility(View.VISIBLE);
			viewHolder.reaction.setImageResource(Reactions.drawable(notification.getReaction()));
		} else {
			if (notification.getType().equals("tag_user")) {
				viewHolder.reaction.setVisibility(View.VISIBLE);
				viewHolder.reaction.setImageResource(R.drawable.ic_notify_tagged);
			} else {
				viewHolder.reaction.setVisibility(View.GONE);
			}
		}

		// The story ring and play button appear only when the acting user has a story. The ring
		// drawable is "old" once the story has been played and "new" otherwise.
		if (notification.getActionUser() != null && notification.getActionUser().isHasStory()) {
			viewHolder.storyPlay.setVisibility(View.VISIBLE);

			if (notification.getActionUser().isPlayedStory()) {
				viewHolder.circle.setBackgroundResource(R.drawable.story_round_old);
			} else {
				viewHolder.circle.setBackgroundResource(R.drawable.story_round_new);
			}

			viewHolder.circle.setVisibility(View.VISIBLE);
		} else {
			viewHolder.storyPlay.setVisibility(View.GONE);
			viewHolder.circle.setVisibility(View.GONE);
		}
	}

	/**
	 * Maps the notification type to its action sentence. Types not listed here leave the text
	 * empty.
	 */
	private String getActionText(Notification notification) {
		String action = "";

		switch (notification.getType()) {
			case "fav":
				action = getActionTextFav(notification);
				break;
			case "like":
				action = getActionTextLike(notification);
				break;
			case "dislike":
				action = getActionTextDislike(notification);
				break;
			case "new":
				action = getActionTextNew(notification);
				break;
			case "expiring_1_day":
				action = getActionTextExpiring(notification);
				break;
			case "tag_user":
				action = getActionTextTagged(notification);
				break;
		}

		return action;
	}

	private String getActionTextFav(Notification notification) {
		String text = this.context.getString(R.string.notify_add_to_fav);
		return text;
	}

	/**
	 * The like text depends on the section. Sections other than gallery, blog or guide give an
	 * empty string.
	 */
	private String getActionTextLike(Notification notification) {
		String text = "";
		switch (notification.getSection()) {
			case "gallery":
				text = this.context.getString(R.string.notify_section_gallery_like);
				break;
			case "blog":
				text = this.context.getString(R.string.notify_section_blog_like);
				break;
			case "guide":
				text = this.context.getString(R.string.notify_section_guide_like);
				break;
		}
		return text;
	}

	private String getActionTextDislike(Notification notification) {
		String text = "";
		switch (notification.getSection()) {
			case "gallery":
				text = this.context.getString(R.string.notify_section_gallery_dislike);
				break;
			case "blog":
				text = this.context.getString(R.string.notify_section_blog_dislike);
				break;
			case "guide":
				text = this.context.getString(R.string.notify_section_guide_dislike);
				break;
		}
		return text;
	}

	/**
	 * The "gallery" section uses the new-posts string and every other section uses the new-blogs
	 * string. Both are formatted with the acting user's display name.
	 */
	private String getActionTextNew(Notification notification) {
		boolean isGallery = notification.getSection().equals("gallery");

		String text = this.context.getString(isGallery ? R.string.catch_new_posts_notify : R.string.catch_new_blogs_notify, notification.getActionUser().getDisplayName());
		return text;
	}

	private String getActionTextTagged(Notification notification) {
		String text = this.context.getString(R.string.notify_tagged_desc);
		return text;
	}

	private String getActionTextExpiring(Notification notification) {
		String text = this.context.getString(R.string.notify_bazzar_expiration_desc);
		return text;
	}

	/**
	 * Builds a new formatter on each call with the device's default locale.
	 */
	private String getDateStr(Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
		return formatter.format(date);
	}

	@Override
	public int getItemCount() {
		return notifications.size();
	}

	/**
	 * Returns the same value as getItemCount: the size of the currently shown (possibly filtered)
	 * list.
	 */
	public int getFilteredCount() {
		return this.notifications.size();
	}

	@Override
	public Filter getFilter() {
		return notificationFilter;
	}

	/**
	 * Android's Filter runs performFiltering on a worker thread and publishResults on the main
	 * thread, so the list swap and refresh happen on the UI thread.
	 */
	private class NotificationFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			String filterPattern = constraint.toString().toLowerCase();
			FilterResults results = new FilterResults();
			final List<Notification> list = original;
			final List<Notification> result = new ArrayList<>(list.size());

			// A pattern of "all", in any case, copies the whole list. Any other pattern keeps the
			// notifications whose type matches it ignoring case; for example, "LIKE" keeps every
			// "like" item.
			if (filterPattern.equalsIgnoreCase("all")) {
				result.addAll(list);
			} else {
				for (Notification val : list) {
					if (val.getType().equalsIgnoreCase(filterPattern)) {
						result.add(val);
					}
				}
			}

			results.values = result;
			results.count = result.size();
			return results;
		}

		@SuppressWarnings ("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Only the displayed list is replaced and `original` stays intact. All rows are then
			// rebound.
			notifications = (List<Notification>) results.values;
			notifyDataSetChanged();
		}
	}

	/**
	 * Holds the row's child views, looked up once per inflated layout.
	 */
	private static class ViewHolder extends RecyclerView.ViewHolder {

		private final CircleImageView image;
		private final TextView name;
		private final TextView action;
		private final TextView date;
		private final ImageView photo;
		private final ImageView reaction;
		private final ConstraintLayout container;
		private final FrameLayout imageContainer;
		private final View storyPlay;
		private final View circle;

		private ViewHolder(final View v) {
			super(v);
			container = v.findViewById(R.id.notification_item_container);
			imageContainer = v.findViewById(R.id.notification_item_image_holder);
			image = v.findViewById(R.id.notification_item_image);
			name = v.findViewById(R.id.notification_item_name);
			date = v.findViewById(R.id.notification_item_date);
			photo = v.findViewById(R.id.notification_item_photo);
			action = v.findViewById(R.id.notification_item_action);
			reaction = v.findViewById(R.id.notification_item_reaction);
			circle = v.findViewById(R.id.circle);
			storyPlay = v.findViewById(R.id.story_play_button);
		}
	}
}
