/*
 * Lists recommended profiles. Each row shows the avatar, name, country name and flag, plus gallery
 * and blog counts with plural labels. A count block is hidden when its count is zero. Clicks on
 * the avatar or anywhere on the row report the user through RecommendedCallback.onUserClick.
 * Clicks on the gallery or blog block report onGoToGallery or onGoToBlog. The list passed in is
 * stored by reference and only read.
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

public class RecommendedAmbassadorsAdapter extends RecyclerView.Adapter<RecommendedAmbassadorsAdapter.ViewHolder> {

	/**
	 * Stored as given; rows and click handlers index into this same list.
	 */
	private final List<TopProfile> users;
	private final RecommendedCallback callback;

	public RecommendedAmbassadorsAdapter(List<TopProfile> users, RecommendedCallback callback) {
		this.users = users;
		this.callback = callback;
	}

	@NonNull
	@Override
	public RecommendedAmbassadorsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new RecommendedAmbassadorsAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recommended_amb_list_item, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull RecommendedAmbassadorsAdapter.ViewHolder holder, int position) {

		TopProfile profileInfo = users.get(position);

		// Every displayed field except the two counts comes from the nested user object.
		UserInfo ambassador = profileInfo.getUser();

		GlideApp.with(holder.avatar.getContext()).load(ambassador.getPhotoURL())
				.placeholder(R.drawable.profile_avatar)
				.into(holder.avatar);

		holder.name.setText(ambassador.getDisplayName());
		holder.address.setText(ambassador.getCountryName());

		// The flag is loaded from the app's assets by the lowercased country code; for example,
		// country "CZ" loads flags/cz.png. Locale.ROOT keeps the lowercasing the same on every
		// device locale.
		GlideApp.with(holder.flag.getContext())
				.load(Uri.parse("file:///android_asset/flags/" + ambassador.getCountry().toLowerCase(Locale.ROOT) + ".png"))
				.dontAnimate()
				.into(holder.flag);

		holder.galleryCount.setText(String.valueOf(profileInfo.getGalleryCount()));
		holder.blogCount.setText(String.valueOf(profileInfo.getBlogCount()));

		// getQuantityString picks the plural form matching the count, e.g. the "one" form for 1
		// and "other" for 5 in English. No format arguments are passed, so the chosen string is
		// used as written.
		holder.galleryTitle.setText(holder.galleryTitle.getContext().getResources().getQuantityString(R.plurals.guide_count_photos_s
				, profileInfo.getGalleryCount()));

		holder.blogTitle.setText(holder.galleryTitle.getContext().getResources().getQuantityString(R.plurals.guide_count_blogs_s
				, profileInfo.getBlogCount()));

		// A zero count hides the whole block, and with it that block's click target.
		if (profileInfo.getGalleryCount() == 0) {
			holder.galleryContainer.setVisibility(View.GONE);
		} else {
			holder.galleryContainer.setVisibility(View.VISIBLE);
		}

		if (profileInfo.getBlogCount() == 0) {
			holder.blogContainer.setVisibility(View.GONE);
		} else {
			holder.blogContainer.setVisibility(View.VISIBLE);
		}

		// Listeners are set again on each bind. They read the position at click time and ignore
		// NO_POSITION, which a holder reports while its item is removed or pending layout.
		holder.avatar.setOnClickListener(v -> {
			int adapterPosition = holder.getAdapterPosition();
			if (adapterPosition == RecyclerView.NO_POSITION) {
				return;
			}
			callback.onUserClick(users.get(adapterPosition).getUser());
		});

		holder.root.setOnClickListener(v -> {
			int adapterPosition = holder.getAdapterPosition();
			if (adapterPosition == RecyclerView.NO_POSITION) {
				return;
			}
			callback.onUserClick(users.get(adapterPosition).getUser());
		});

		holder.galleryContainer.setOnClickListener(v -> {
			int adapterPosition = holder.getAdapterPosition();
			if (adapterPosition == RecyclerView.NO_POSITION) {
				return;
			}
			callback.onGoToGallery(users.get(adapterPosition).getUser());
		});

		holder.blogContainer.setOnClickListener(v -> {
			int adapterPosition = holder.getAdapterPosition();
			if (adapterPosition == RecyclerView.NO_POSITION) {
				return;
			}
			callback.onGoToBlog(users.get(adapterPosition).getUser());
		});
	}

	@Override
	public int getItemCount() {
		return users.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {

		/**
		 * The whole item view, used so a tap anywhere on the row opens the user.
		 */
		private final View root;
		private final TextView name;
		private final TextView address;
		private final ImageView avatar;
		private final TextView galleryCount;
		private final TextView blogCount;
		private final TextView galleryTitle;
		private final TextView blogTitle;
		private final ImageView flag;
		private final LinearLayout galleryContainer;
		private final LinearLayout blogContainer;

		public ViewHolder(final View itemView) {
			super(itemView);
			root = itemView;
			name = itemView.findViewById(R.id.users_item_name);
			address = itemView.findViewById(R.id.users_item_address);
			avatar = itemView.findViewById(R.id.users_item_profile_avatar);
			galleryCount = itemView.findViewById(R.id.users_gallery_count);
			blogCount = itemView.findViewById(R.id.users_blog_count);
			galleryTitle = itemView.findViewById(R.id.users_gallery_title);
			blogTitle = itemView.findViewById(R.id.users_blog_title);
			flag = itemView.findViewById(R.id.users_item_country);
			galleryContainer = itemView.findViewById(R.id.gallery_container);
			blogContainer = itemView.findViewById(R.id.blog_container);
		}
	}

	/**
	 * Implemented by the screen hosting the list; each method receives the clicked row's user.
	 */
	public interface RecommendedCallback {
		void onUserClick(UserInfo user);
		void onGoToGallery(UserInfo user);
		void onGoToBlog(UserInfo user);
	}
}
