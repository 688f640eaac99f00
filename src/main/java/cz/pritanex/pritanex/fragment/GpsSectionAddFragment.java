/*
 * Shows one GPS section as a tappable tile. newInstance packs the section's enum name, its
 * position and a selected flag into the arguments, and onCreate reads them back. onCreateView then
 * paints the title and circle image in either colored or dark form. Taps reach the parent fragment
 * only when that parent implements GpsAddCallback, which onAttach checks.
 */
package cz.pritanex.pritanex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.model.GpsSection;

public class GpsSectionAddFragment extends Fragment {
	private static final String ARG_GPS_ITEM = "gps_item";
	private static final String ARG_POSITION = "position";
	private static final String ARG_SELECTED = "selected";

	private GpsSection gpsItem;
	private int position;
	private boolean selected;

	private GpsAddCallback callback;

	public static GpsSectionAddFragment newInstance(GpsSection gpsItem, int position, boolean selected) {
		GpsSectionAddFragment fragment = new GpsSectionAddFragment();
		Bundle args = new Bundle();
		// The enum is stored by its name so it fits in the Bundle. onCreate turns it back with
		// valueOf, so the stored string must match a GpsSection constant exactly.
		args.putString(ARG_GPS_ITEM, gpsItem.name());
		args.putInt(ARG_POSITION, position);
		args.putBoolean(ARG_SELECTED, selected);
		fragment.setArguments(args);
		return fragment;
	}

	public GpsSectionAddFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			gpsItem = GpsSection.valueOf(getArguments().getString(ARG_GPS_ITEM));
			position = getArguments().getInt(ARG_POSITION);
			selected = getArguments().getBoolean(ARG_SELECTED);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_gps_pager, container, false);

		TextView title = view.findViewById(R.id.gps_add_section_grounds_text);
		title.setText(gpsItem.getTitleString());

		ImageView gpsImage = view.findViewById(R.id.gps_add_section_grounds_circle);

		// A selected tile gets the section's color on both the title and the image. An unselected
		// tile keeps the layout's default text color and uses the dark image.
		if(selected) {
			title.setTextColor(gpsItem.getColorInt());
			gpsImage.setImageResource(gpsItem.colorImageResource());
		} else {
			gpsImage.setImageResource(gpsItem.darkImageResource());
		}

		LinearLayout grounds = view.findViewById(R.id.gps_add_item);
		grounds.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// callback stays null when the parent fragment does not implement GpsAddCallback,
				// and the tap is then ignored.
				if(callback != null) {
					callback.onGpsItemClick(gpsItem, position);
				}
			}
		});

		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// Only the parent fragment is checked, not the activity, so a tile hosted directly by an
		// activity never gets a callback.
		if(getParentFragment() instanceof GpsAddCallback) {
			callback = (GpsAddCallback)getParentFragment();
		}
	}

	public interface GpsAddCallback {
		void onGpsItemClick(GpsSection gsp, int position);
	}
}
