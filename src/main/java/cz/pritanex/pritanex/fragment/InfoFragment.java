/*
 * Info screen that inflates a static layout, passes both email text views through
 * NoUnderlineSpan.stripUnderlines, and opens the profile of a fixed user when the avatar is
 * tapped. The tap reaches ceoAvatarClick through the @OnClick annotation, which
 * InfoFragment_ViewBinding attaches to the avatar view.
 */
package cz.pritanex.pritanex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.OnClick;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.util.NoUnderlineSpan;

public class InfoFragment extends BaseFragment {

    /**
     * Sent as the "id" value in the bundle that MainActivity receives for the profile start point.
     */
    private static final long CEO_USER_ID = 4;

    public static InfoFragment newInstance() {
        return new InfoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_info, container, false);

        NoUnderlineSpan.stripUnderlines((TextView) v.findViewById(R.id.info_support_email));
        NoUnderlineSpan.stripUnderlines((TextView) v.findViewById(R.id.info_ceo_email));

        return v;
    }

    @OnClick({R.id.info_ceo_avatar})
    protected void ceoAvatarClick() {
        Bundle b = new Bundle();
        b.putLong("id", CEO_USER_ID);
        // Started from the activity rather than the fragment, so the result for MAIN_REQUEST_CODE
        // is delivered to the host activity's onActivityResult.
        getActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_PROFILE, b), MainActivity.MAIN_REQUEST_CODE);
    }

}
