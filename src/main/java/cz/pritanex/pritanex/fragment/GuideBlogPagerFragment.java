/*
 * Renders one blog entry as a pager page. newInstance stores the BlogItem as a Parcelable together
 * with its list position, and onCreate reads both back. onCreateView fills the name, category,
 * date, language flags, rank badge, main image, author avatar and author country, loading images
 * through Glide. Taps on the image and on the avatar are passed to the parent fragment when it
 * implements GuideBlogCallback, as set up in onAttach.
 */
package cz.pritanex.pritanex.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.model.BlogItem;
import cz.pritanex.pritanex.model.Language;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.util.BlogCategory;
import cz.pritanex.pritanex.util.GlideApp;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class GuideBlogPagerFragment extends Fragment {
	private static final String ARG_BLOG_ITEM = "blog_item";
	private static final String ARG_POSITION = "position";

	private BlogItem blogItem;
	private int position;

	private GuideBlogCallback callback;

	public static GuideBlogPagerFragment newInstance(BlogItem blogItem, int position) {
		GuideBlogPagerFragment fragment = new GuideBlogPagerFragment();
		Bundle args = new Bundle();
		args.putParcelable(ARG_BLOG_ITEM, blogItem);
		args.putInt(ARG_POSITION, position);
		fragment.setArguments(args);
		return fragment;
	}

	public GuideBlogPagerFragment() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			blogItem = getArguments().getParcelable(ARG_BLOG_ITEM);
			position = getArguments().getInt(ARG_POSITION);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_guide_blog_pager, container, false);

		TextView name = root.findViewById(R.id.guide_blog_name);
		name.setText(blogItem.getName());

		TextView category = root.findViewById(R.id.guide_blog_category);
		// BlogCategory turns the numeric category id into a display name, which is shown with a
		// leading slash.
		category.setText("/" + BlogCategory.getCategoryById(getContext(), blogItem.getCategoryId()));

		TextView datetime = root.findViewById(R.id.guide_blog_date);
		// Timestamp text in the form yyyy-MM-dd HH:mm:ss is printed again as day.month.year,
		// dropping the time part.
		SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		SimpleDateFormat outFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
		String date = blogItem.getDatetime();
		try {
			date = outFormat.format(inFormat.parse(date));
		} catch (ParseException e) {}
		datetime.setText(date);

		LinearLayout flagsContainer = root.findViewById(R.id.guide_blog_flags_container);
		// Clearing first stops flags from piling up on top of any children the layout already
		// holds.
		flagsContainer.removeAllViews();
		Resources resources = getContext().getResources();
		// The flag size (18 dp) and right margin (14 dp) are converted to pixels for this screen's
		// density. The int cast truncates the fraction.
		int size = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, resources.getDisplayMetrics());
		int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, resources.getDisplayMetrics());

		for(Language language : blogItem.getLanguages()) {
			CircleImageView flagImage = new CircleImageView(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(0, 0, margin, 0);
			flagImage.setLayoutParams(params);

			// Flags come from the assets folder, named by the language's ISO code. The code is
			// lowercased with Locale.ROOT so the device locale cannot change the letters.
			GlideApp.with(getContext()).load(Uri.parse("file:///android_asset/flags/" + language.getIso().toLowerCase(Locale.ROOT) + ".png")).dontAnimate().into(flagImage);
			flagsContainer.addView(flagImage);
		}

		TextView positionTextView = root.findViewById(R.id.guide_blog_position);
		FrameLayout positionContainer = root.findViewById(R.id.guide_blog_position_container);
		ImageView trophy = root.findViewById(R.id.guide_blog_trophy);

		// position is zero-based. The first entry shows a trophy instead of a number, and any
		// other entry shows position + 1, so position 2 reads "3".
		if(position == 0) {
			trophy.setVisibility(View.VISIBLE);
			positionContainer.setVisibility(View.GONE);
		} else {
			trophy.setVisibility(View.GONE);
			positionContainer.setVisibility(View.VISIBLE);
			positionTextView.setText(String.valueOf(position + 1));
		}

		ImageView image = root.findViewById(R.id.guide_blog_image);
		// Only the first image of the entry is shown.
		GlideApp.with(getContext()).load(blogItem.getImages().get(0)).into(image);

		ImageView userAvatar = root.findViewById(R.id.guide_blog_user_avatar);
		GlideApp.with(getContext()).load(blogItem.getUserInfo().getPhotoURL()).placeholder(R.drawable.profile_avatar).into(userAvatar);

		ImageView countryFlag = root.findViewById(R.id.guide_blog_user_country);
		// Without a country, resource 0 empties the flag view.
		if(blogItem.getUserInfo().getCountry() != null) {
			GlideApp.with(getContext()).load(Uri.parse("file:///android_asset/flags/" + blogItem.getUserInfo().getCountry().toLowerCase(Locale.ROOT) + ".png")).dontAnimate().into(countryFlag);
		} else {
			countryFlag.setImageResource(0);
		}

		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(callback != null) {
					callback.onBlogItemClick(blogItem, position);
				}
			}
		});

		userAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An author with id 0 is not passed on, so in that case the avatar tap does
				// nothing.
				if(blogItem.getUserInfo() != null && blogItem.getUserInfo().getId() != 0) {
					if(callback != null) {
						callback.onUserClick(blogItem.getUserInfo());
					}
				}
			}
		});

		return root;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Only the parent fragment can receive taps; with any other parent, callback stays null.
		if(getParentFragment() instanceof GuideBlogCallback) {
			callback = (GuideBlogCallback)getParentFragment();
		}
	}

	public interface GuideBlogCallback {
		void onBlogItemClick(BlogItem blogItem, int position);
		void onUserClick(UserInfo user);
	}
}
