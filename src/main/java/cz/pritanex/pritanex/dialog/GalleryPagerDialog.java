/*
 * Shows gallery items full screen in a pager and applies likes, dislikes, reactions, favourites
 * and shares to them. onCreateView chooses the item source: with neither an item nor an id
 * argument the adapter reads the GalleryManager's list, otherwise a local list holding the given
 * item, or an item fetched by downloadDetail. onAttach finds the manager, a position listener and
 * a GalleryInteractor by looking at the parent and then the grandparent fragment, and the
 * MainActivityCallback from the activity. Each action changes the item locally, forwards the
 * request to the interactor, and asks the position listener to refresh that page. Orientation
 * follows the sensor while the dialog is open and goes back to portrait on dismiss or back.
 */
package cz.pritanex.pritanex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.adapter.GalleryPagerAdapter;
import cz.pritanex.pritanex.listener.DialogCloseListener;
import cz.pritanex.pritanex.listener.GalleryManager;
import cz.pritanex.pritanex.listener.GalleryPositionChangeListener;
import cz.pritanex.pritanex.listener.MainActivityCallback;
import cz.pritanex.pritanex.model.GalleryItem;
import cz.pritanex.pritanex.model.Section;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.GalleryDetailEndpoint;
import cz.pritanex.pritanex.rest.ReactionsEndpoint;
import cz.pritanex.pritanex.rest.RestCallback;
import cz.pritanex.pritanex.util.AnalyticsUtils;
import cz.pritanex.pritanex.util.ShareHelper;

import java.util.ArrayList;
import java.util.List;

public class GalleryPagerDialog extends DialogFragment implements ShareMenuDialogFragment.ShareMenuListener {

	private static final String ARG_POSITION = "position";
	/**
	 * Non-null only when the id argument was given; it then switches onCreateView to single item
	 * mode and starts the detail download.
	 */
	private Long id = null;
	/**
	 * Defaults used when the arguments omit the key: the footer is shown and the menu hidden, as
	 * with newInstance(GalleryItem).
	 */
	private boolean footer = true;
	private boolean menu = false;
	/**
	 * The page shown; it starts from the position argument and is updated on every page selection.
	 */
	private int position;
	/**
	 * The single item from the arguments or from the download; getItem returns it for position 0.
	 */
	private GalleryItem item;
	private GalleryManager galleryManager;
	private GalleryPositionChangeListener positionChangeListener;
	private ViewPager pager;
	private GalleryPagerAdapter adapter;
	private MainActivityCallback callback;
	/**
	 * Final so the adapter built over it keeps seeing the same list after the later clear and add.
	 */
	private final List<GalleryItem> list = new ArrayList<>();
	/**
	 * Remembered by share so the share menu's callbacks know which item to send.
	 */
	private GalleryItem shareItem;

	/**
	 * Pages through the manager's items starting at the given position, with menu and footer
	 * shown.
	 */
	public static GalleryPagerDialog newInstance(int position) {
		GalleryPagerDialog fragment = new GalleryPagerDialog();
		Bundle args = new Bundle();
		args.putInt(ARG_POSITION, position);
		args.putBoolean("menu", true);
		args.putBoolean("footer", true);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Opens one item known only by id; the pager stays empty until downloadDetail delivers it.
	 */
	public static GalleryPagerDialog newInstanceId(long id) {
		GalleryPagerDialog fragment = new GalleryPagerDialog();
		Bundle args = new Bundle();
		args.putLong("id", id);
		args.putBoolean("menu", true);
		args.putBoolean("footer", true);
		fragment.setArguments(args);
		return fragment;
	}

	public static GalleryPagerDialog newInstance(GalleryItem item) {
		GalleryPagerDialog fragment = new GalleryPagerDialog();
		Bundle args = new Bundle();
		args.putParcelable("item", item);
		fragment.setArguments(args);
		return fragment;
	}

	public static GalleryPagerDialog newInstance(GalleryItem item, boolean showFooter) {
		GalleryPagerDialog fragment = new GalleryPagerDialog();
		Bundle args = new Bundle();
		args.putParcelable("item", item);
		args.putBoolean("footer", showFooter);
		fragment.setArguments(args);
		return fragment;
	}

	public static GalleryPagerDialog newInstance(GalleryItem item, boolean showFooter, boolean showMenu) {
		GalleryPagerDialog fragment = new GalleryPagerDialog();
		Bundle args = new Bundle();
		args.putParcelable("item", item);
		args.putBoolean("footer", showFooter);
		args.putBoolean("menu", showMenu);
		fragment.setArguments(args);
		return fragment;
	}

	public GalleryPagerDialog() {
		// Empty public constructor, required by the system
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// A full window Holo theme without an action bar gives the pager the whole screen.
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_NoActionBar);

		if (getArguments() != null) {
			// getInt returns 0 when the key is absent, so the item and id variants start on the
			// first page.
			position = getArguments().getInt(ARG_POSITION);
			if (getArguments().containsKey("item")) {
				item = getArguments().getParcelable("item");
			}
			if (getArguments().containsKey("footer")) {
				footer = getArguments().getBoolean("footer");
			}
			if (getArguments().containsKey("menu")) {
				menu = getArguments().getBoolean("menu");
			}
			if (getArguments().containsKey("id")) {
				id = getArguments().getLong("id");
			}
		}
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

		// Back presses are routed through onBackPressed, which resets the orientation to portrait
		// and always returns true, so back still closes the dialog.
		Dialog dialog = new Dialog(getActivity(), getTheme()) {
			@Override
			public void onBackPressed() {
				if (GalleryPagerDialog.this.onBackPressed()) {
					super.onBackPressed();
				}
			}
		};

		if (dialog.getWindow() != null) {
			dialog.getWindow().addFlags(0);
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		return dialog;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.fragment_gallery_pager, container, false);

		pager = root.findViewById(R.id.gallery_pager_pager);

		// This branch dereferences galleryManager, so the position and no-argument variants need a
		// GalleryManager among the parent fragments.
		if (item == null && id == null) {
			adapter = new GalleryPagerAdapter(galleryManager.getItems(), getChildFragmentManager(), footer, menu);
		} else {
			list.clear();
			// With only an id the list starts empty and is filled when the download succeeds.
			if (item != null) {
				list.add(item);
			}
			adapter = new GalleryPagerAdapter(list, getChildFragmentManager(), footer, menu);
			if (id != null) {
				downloadDetail();
			}
		}

		// Both listeners are set only when a manager exists; the refresh listener is cleared again
		// in onDestroyView.
		if (galleryManager != null) {
			galleryManager.setRefreshListener(new cz.pritanex.pritanex.listener.GalleryRefreshListener() {
				@Override
				public void onRefresh(List<GalleryItem> items) {
					Log.d("timeline", "notifydataset " + (items != null ? items.size() : 0));
					adapter.notifyDataSetChanged();
				}
			});

			pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
					GalleryPagerDialog.this.position = position;
					// Reports the selected page to the manager with a callback that refreshes the
					// adapter when the manager's items change.
					galleryManager.setCurrentPosition(position, true, new cz.pritanex.pritanex.listener.GalleryRefreshListener() {
						@Override
						public void onRefresh(List<GalleryItem> items) {
							Log.d("timeline", "notifydataset " + (items != null ? items.size() : 0));
							adapter.notifyDataSetChanged();
						}
					});

					if (positionChangeListener != null) {
						positionChangeListener.onPositionChange(position);
					}

					// Each selected page logs a gallery_swipe analytics event with place set to
					// gallery.
					Bundle params = new Bundle();
					params.putString("place", "gallery");
					AnalyticsUtils.logEvent(getContext(), "gallery_swipe", params);
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
		}

		pager.setAdapter(adapter);
		// The current item is set after the adapter so the requested page exists.
		pager.setCurrentItem(position);

		//fix position
		new Handler().postDelayed(() -> {
			// Runs 300 ms after the view is created and reports the position field, which by then
			// may already hold a page selected by swiping.
			if (positionChangeListener != null) {
				positionChangeListener.onPositionChange(position);
			}
		}, 300);

		return root;
	}

	@Override
	public void onDestroyView() {
		if (galleryManager != null) {
			// Stops the manager from refreshing an adapter whose pager view is being destroyed.
			galleryManager.setRefreshListener(null);
		}
		super.onDestroyView();
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);

		// The parent fragment is checked first, then the grandparent; the first that implements
		// the interface wins.
		if (getParentFragment() instanceof GalleryManager) {
			galleryManager = (GalleryManager) getParentFragment();
		} else if (getParentFragment() != null && getParentFragment().getParentFragment() instanceof GalleryManager) {
			galleryManager = (GalleryManager) getParentFragment().getParentFragment();
		}

		if (getParentFragment() instanceof GalleryPositionChangeListener) {
			positionChangeListener = (GalleryPositionChangeListener) getParentFragment();
		} else if (getParentFragment() != null && getParentFragment().getParentFragment() instanceof GalleryPositionChangeListener) {
			positionChangeListener = (GalleryPositionChangeListener) getParentFragment().getParentFragment();
		}

		// callback is set only when hosted by MainActivity; the fallback reaction request and
		// downloadDetail read from it.
		if (getActivity() instanceof MainActivity) {
			callback = (MainActivityCallback) getActivity();
		}
	}

	/**
	 * Changes the item's reaction locally, then sends it through a GalleryInteractor or, if none
	 * is found, through a direct ReactionsEndpoint request built from the logged user's id and
	 * hash. The page refresh is requested in every case where an item exists.
	 */
	public void reaction(Long id, int position, int type) {

		GalleryItem item = getItem(position);

		// A position with no item found makes the action a no-op, with nothing sent or refreshed.
		if (item == null) {
			return;
		}

		item.changeStatusReaction(type);

		if (getParentFragment() instanceof GalleryInteractor) {
			((GalleryInteractor) getParentFragment()).sendReaction(type, id);
		} else if (getParentFragment() != null && getParentFragment().getParentFragment() instanceof GalleryInteractor) {
			((GalleryInteractor) getParentFragment().getParentFragment()).sendReaction(type, id);
		} else if (callback != null) {
			Bundle parameters = new Bundle();
			parameters.putString("lang", callback.getLanguage());
			parameters.putLong("id", id);
			parameters.putLong("id_user", callback.getLoggedUser().getId());
			parameters.putString("hash", callback.getLoggedUser().getHash());
			parameters.putString("section", Section.GALLERY.getName());
			parameters.putInt("type", type);
			new DownloadTask(getContext()).setData(parameters).execute(new ReactionsEndpoint());
		}

		if (positionChangeListener != null) {
			positionChangeListener.onPositionRefresh(position);
		}
	}

	public void favUser(int position) {
		if (positionChangeListener != null) {
			positionChangeListener.onPositionRefresh(position);
		}
	}

	/**
	 * Toggles the like and clears any dislike so the two stay exclusive: likes 10 and dislikes 4
	 * with a dislike set become likes 11, dislikes 3. Unlike reaction, there is no direct request
	 * when no interactor is found.
	 */
	public void like(Long id, int position) {

		GalleryItem item = getItem(position);

		if (item == null) {
			return;
		}

		if (item.getStatusLike() == 1) {
			item.setStatusLike(0);
			item.setLikes(item.getLikes() - 1);
		} else {
			item.setStatusLike(1);
			item.setLikes(item.getLikes() + 1);
		}

		if (item.getStatusDislike() == 1) {
			item.setStatusDislike(0);
			item.setDislikes(item.getDislikes() - 1);
		}

		if (getParentFragment() instanceof GalleryInteractor) {
			((GalleryInteractor) getParentFragment()).sendLike(id);
		} else if (getParentFragment() != null && getParentFragment().getParentFragment() instanceof GalleryInteractor) {
			((GalleryInteractor) getParentFragment().getParentFragment()).sendLike(id);
		}

		if (positionChangeListener != null) {
			positionChangeListener.onPositionRefresh(position);
		}
	}

	/**
	 * Mirror of like: toggles the dislike and removes any like, adjusting both counters by one.
	 */
	public void dislike(Long id, int position) {

		GalleryItem item = getItem(position);

		if (item == null) {
			return;
		}

		if (item.getStatusDislike() == 1) {
			item.setStatusDislike(0);
			item.setDislikes(item.getDislikes() - 1);
		} else {
			item.setStatusDislike(1);
			item.setDislikes(item.getDislikes() + 1);
		}

		if (item.getStatusLike() == 1) {
			item.setStatusLike(0);
			item.setLikes(item.getLikes() - 1);
		}

		if (getParentFragment() instanceof GalleryInteractor) {
			((GalleryInteractor) getParentFragment()).sendDislike(id);
		} else if (getParentFragment() != null && getParentFragment().getParentFragment() instanceof GalleryInteractor) {
			((GalleryInteractor) getParentFragment().getParentFragment()).sendDislike(id);
		}

		if (positionChangeListener != null) {
			positionChangeListener.onPositionRefresh(position);
		}
	}

	@Override
	public void onShareInApp() {
		// Uses the item stored by share just before the menu was shown.
		ShareHelper.INSTANCE.shareGallery(shareItem, requireContext(), true);
	}

	@Override
	public void onShareOutApp() {
		ShareHelper.INSTANCE.shareGallery(shareItem, requireContext(), false);
	}

	/**
	 * Returns false only when no item exists at the position; otherwise the item goes to the
	 * interactor or to the share menu.
	 */
	public boolean share(Long id, int position) {

		GalleryItem item = getItem(position);

		if (item == null) {
			return false;
		}

		if (getParentFragment() instanceof GalleryInteractor) {
			((GalleryInteractor) getParentFragment()).share(item);
		} else if (getParentFragment() != null && getParentFragment().getParentFragment() instanceof GalleryInteractor) {
			((GalleryInteractor) getParentFragment().getParentFragment()).share(item);
		} else {
			shareItem = item;
			// The menu is shown as a child dialog, and its choice comes back through onShareInApp
			// or onShareOutApp.
			ShareMenuDialogFragment.Companion.newInstance().show(getChildFragmentManager(),ShareMenuDialogFragment .class.getSimpleName());
		}
		return true;
	}

	/**
	 * Unlike the position variant, this has no share menu fallback when no interactor is found.
	 */
	public void share(GalleryItem item) {

		if (item == null) {
			return;
		}

		if (getParentFragment() instanceof GalleryInteractor) {
			((GalleryInteractor) getParentFragment()).share(item);
		} else if (getParentFragment() != null && getParentFragment().getParentFragment() instanceof GalleryInteractor) {
			((GalleryInteractor) getParentFragment().getParentFragment()).share(item);
		}
	}

	/**
	 * Toggles the favourite flag between 0 and 1 without any counter.
	 */
	public void fav(Long id, int position) {

		GalleryItem item = getItem(position);

		if (item == null) {
			return;
		}

		if (item.getStatusFav() == 1) {
			item.setStatusFav(0);
		} else {
			item.setStatusFav(1);
		}

		if (getParentFragment() instanceof GalleryInteractor) {
			((GalleryInteractor) getParentFragment()).sendFav(id);
		} else if (getParentFragment() != null && getParentFragment().getParentFragment() instanceof GalleryInteractor) {
			((GalleryInteractor) getParentFragment().getParentFragment()).sendFav(id);
		}

		if (positionChangeListener != null) {
			positionChangeListener.onPositionRefresh(position);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		Log.d("OnDismissDialog", "#a");
		super.onDismiss(dialog);
		// The parent is told only after the dismissal itself has run.
		if (getParentFragment() != null && getParentFragment() instanceof DialogCloseListener) {
			Log.d("OnDismissDialog", "#b");
			((DialogCloseListener) getParentFragment()).onDismissDialog(this);
		}
		Log.d("OnDismissDialog", "#c");
	}

	@Override
	public void dismiss() {
		if (getActivity() != null) {
			// Portrait is restored before the dialog goes away, undoing the sensor orientation set
			// in onCreate.
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		try {
			super.dismiss();
		} catch (Exception e) {
		}
	}

	private boolean onBackPressed() {
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		return true;
	}

	/**
	 * Needs callback to be set, since the language, user credentials and the endpoint's lookup
	 * lists all come from it.
	 */
	private void downloadDetail() {
		Bundle parameters = new Bundle();
		parameters.putString("lang", callback.getLanguage());
		parameters.putLong("id_user", callback.getLoggedUser().getId());
		parameters.putString("hash", callback.getLoggedUser().getHash());
		parameters.putLong("id", id);

		new DownloadTask(getContext()).setParameters(parameters).setCallback(new RestCallback<GalleryItem>() {
			@Override
			public void onSuccess(GalleryItem item) {
				// The item field is updated even when the dialog is detached; the list and adapter
				// are touched only while an activity and adapter exist.
				GalleryPagerDialog.this.item = item;
				if (getActivity() != null && adapter != null) {
					list.clear();
					list.add(item);
					adapter.notifyDataSetChanged();
				}
			}

			// Errors are ignored, leaving the pager as it was.
			@Override
			public void onError(String error) {

			}
		}).executeParallel(new GalleryDetailEndpoint(callback.getCountries(), callback.getLanguages(), callback.getFishes(), callback.getFishings()));
	}

	/**
	 * Position 0 maps to the single item when there is one; any other position goes to the
	 * manager, and null comes back when there is no manager.
	 */
	private GalleryItem getItem(int position) {
		if (item != null && position == 0) {
			return item;
		} else if (galleryManager == null) {
			return null;
		}

		return galleryManager.getItem(position);
	}

	/**
	 * Implemented by a parent or grandparent fragment to send the user's actions on an item.
	 */
	public interface GalleryInteractor {
		void sendReaction(int reaction, Long id);

		void sendLike(Long id);

		void sendDislike(Long id);

		void sendFav(Long id);

		void share(GalleryItem item);
	}
}
