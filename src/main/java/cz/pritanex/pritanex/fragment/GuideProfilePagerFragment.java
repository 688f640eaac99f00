/*
 * Renders one ranked user card from a TopProfile held in the arguments and passes taps on the card
 * up to the parent fragment. newInstance parcels the profile and onCreate unparcels it.
 * onCreateView fills in the name, blog and photo counts, avatar and country flag, then styles the
 * card by rank. The callback comes from the parent fragment in onAttach, so taps are dropped when
 * the parent does not implement GuideProfilesCallback.
 */
package cz.pritanex.pritanex.fragment;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.model.TopProfile;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.util.GlideApp;
import java.util.Locale;

public class GuideProfilePagerFragment extends Fragment {

    private GuideProfilesCallback callback;
    private TopProfile profile;

    /**
     * Receives the UserInfo of the profile shown on this card.
     */
    public interface GuideProfilesCallback {
        void onUserClick(UserInfo user);
    }

    public GuideProfilePagerFragment() {
    }

    public static GuideProfilePagerFragment newInstance(TopProfile tp) {
        GuideProfilePagerFragment fragment = new GuideProfilePagerFragment();
        Bundle args = new Bundle();
        args.putParcelable("profile", tp);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            profile = getArguments().getParcelable("profile");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_guide_profile_pager, container, false);

        ImageView avatar = v.findViewById(R.id.guide_top_user_avatar);
        ImageView country = v.findViewById(R.id.guide_top_user_country);
        TextView name = v.findViewById(R.id.guide_top_user_name);
        TextView blogs = v.findViewById(R.id.guide_top_user_blogs);
        TextView gallery = v.findViewById(R.id.guide_top_user_gallery);
        TextView position = v.findViewById(R.id.guide_top_user_position);
        FrameLayout positionContainer = v.findViewById(R.id.guide_top_user_position_container);
        CardView root = v.findViewById(R.id.guide_top_user_root);

        name.setText(profile.getUser().getDisplayName());
        // The count is passed twice, once to choose the plural form and once as the format
        // argument; a count of 1 picks the singular string and prints 1.
        blogs.setText(getContext().getResources().getQuantityString(R.plurals.guide_count_blogs, profile.getBlogCount(), profile.getBlogCount()));
        gallery.setText(getContext().getResources().getQuantityString(R.plurals.guide_count_photos, profile.getGalleryCount(), profile.getGalleryCount()));

        // Position 1 gets its own card color and white text, with the rank badge hidden. Every
        // other position uses a second fixed card color and gray text, and shows the number in the
        // badge, so position 3 displays "3".
        if (profile.getPosition() == 1) {
            positionContainer.setVisibility(View.GONE);
            root.setCardBackgroundColor(Color.parseColor("#0899ff"));
            name.setTextColor(getContext().getResources().getColor(android.R.color.white));
            gallery.setTextColor(getContext().getResources().getColor(android.R.color.white));
            blogs.setTextColor(getContext().getResources().getColor(android.R.color.white));
        } else {
            root.setCardBackgroundColor(Color.parseColor("#e4e8f1"));
            int colorGray = getContext().getResources().getColor(R.color.guide_top_profiles_gray);
            name.setTextColor(colorGray);
            gallery.setTextColor(colorGray);
            blogs.setTextColor(colorGray);
            positionContainer.setVisibility(View.VISIBLE);
            position.setText(String.valueOf(profile.getPosition()));
        }

        // The placeholder drawable fills the avatar view while the photo URL is loading.
        GlideApp.with(getContext())
                .load(profile.getUser().getPhotoURL())
                .placeholder(R.drawable.profile_avatar)
                .into(avatar);

        // The country code is lowercased with Locale.ROOT so that a code such as "CZ" maps to the
        // asset flags/cz.png whatever the device locale's casing rules are.
        if (profile.getUser().getCountry() != null) {
            GlideApp.with(getContext())
                    .load(Uri.parse("file:///android_asset/flags/" + profile.getUser().getCountry().toLowerCase(Locale.ROOT) + ".png"))
                    .dontAnimate()
                    .into(country);
        } else {
            // Resource id 0 sets no image, leaving the flag slot empty when the user has no
            // country.
            country.setImageResource(0);
        }

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onUserClick(profile.getUser());
                }
            }
        });

        return v;
    }

    /**
     * onAttach runs before onCreateView, so the callback is resolved before the click listener can
     * fire. Only the parent fragment is checked, never the activity.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof GuideProfilesCallback) {
            callback = (GuideProfilesCallback) getParentFragment();
        }
    }

}
