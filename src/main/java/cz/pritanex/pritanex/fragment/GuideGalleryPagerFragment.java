/*
 * Renders one gallery item as a pager page. newInstance stores the GalleryItem as a Parcelable
 * together with its position, and onCreate reads both back. onCreateView shows the rank badge and
 * loads the item's image with Glide. Taps on the image and on the avatar view go to the parent
 * fragment when it implements GuideGalleryCallback, as checked in onAttach.
 */
package cz.pritanex.pritanex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.model.GalleryItem;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.util.GlideApp;

public class GuideGalleryPagerFragment extends Fragment {
	private static final String ARG_GALLERY_ITEM = "gallery_item";
	private static final String ARG_POSITION = "position";

	private GalleryItem galleryItem;
	private int position;

	private GuideGalleryCallback callback;

	public static GuideGalleryPagerFragment newInstance(GalleryItem galleryItem, int position) {
		GuideGalleryPagerFragment fragment = new GuideGalleryPagerFragment();
		Bundle args = new Bundle();
		args.putParcelable(ARG_GALLERY_ITEM, galleryItem);
		args.putInt(ARG_POSITION, position);
		fragment.setArguments(args);
		return fragment;
	}

	public GuideGalleryPagerFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			galleryItem = getArguments().getParcelable(ARG_GALLERY_ITEM);
			position = getArguments().getInt(ARG_POSITION);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_guide_gallery_pager, container, false);

		FrameLayout positionContainer = root.findViewById(R.id.guide_gallery_position_container);
		TextView positionTextView = root.findViewById(R.id.guide_gallery_position);
		ImageView trophy = root.findViewById(R.id.guide_gallery_trophy);

		// position is zero-based. The first item shows a trophy, and any other item shows position
		// + 1, so position 4 reads "5".
		if(position == 0) {
			trophy.setVisibility(View.VISIBLE);
			positionContainer.setVisibility(View.GONE);
		} else {
			trophy.setVisibility(View.GONE);
			positionContainer.setVisibility(View.VISIBLE);
			positionTextView.setText(String.valueOf(position + 1));
		}

		ImageView image = root.findViewById(R.id.guide_gallery_image);

		GlideApp.with(getContext()).load(galleryItem.getImage()).into(image);

		// This view only gets a click listener; no image is loaded into it here.
		ImageView userAvatar = root.findViewById(R.id.guide_gallery_user_avatar);

		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(callback != null) {
					callback.onGalleryItemClick(galleryItem, position);
				}
			}
		});

		userAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A user that is null or has id 0 is not passed on, so the tap then does nothing.
				if(galleryItem.getUser() != null && galleryItem.getUser().getId() != 0) {
					if(callback != null) {
						callback.onUserClick(galleryItem.getUser());
					}
				}
			}
		});

		return root;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Only the parent fragment is checked; with any other host, callback stays null and taps
		// are ignored.
		if(getParentFragment() instanceof GuideGalleryCallback) {
			callback = (GuideGalleryCallback)getParentFragment();
		}
	}

	public interface GuideGalleryCallback {
		void onGalleryItemClick(GalleryItem galleryItem, int position);
		void onUserClick(UserInfo user);
	}
}
