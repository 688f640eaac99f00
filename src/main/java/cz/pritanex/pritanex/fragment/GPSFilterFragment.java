/*
 * Shows the fragment_gps_filter layout with no behaviour of its own. newInstance takes no
 * arguments, and onCreate and onViewCreated only defer to BaseFragment. Any filtering logic
 * therefore lives in the layout or in BaseFragment.
 */
package cz.pritanex.pritanex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.pritanex.pritanex.R;

public class GPSFilterFragment extends BaseFragment {

    public static GPSFilterFragment newInstance() {
        return new GPSFilterFragment();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached to the container here, because the fragment manager adds the returned view
        // itself.
        return inflater.inflate(R.layout.fragment_gps_filter, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
