/*
 * Lists ranked profiles: each row shows a user's name, city and country, like, blog and gallery
 * counts, a rank such as "3.", an avatar and a country flag. The list and callback are given once
 * in the constructor and the adapter never changes them. A profile with no user gets a fully reset
 * row with no click handler, so a recycled view never keeps another profile's data. Tapping a row
 * with a user passes that user to the callback, looked up by the row's position at tap time.
 */
package cz.pritanex.pritanex.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.fragment.GuideProfilePagerFragment;
import cz.pritanex.pritanex.model.TopProfile;
import cz.pritanex.pritanex.util.GlideApp;

import java.util.ArrayList;
import java.util.Locale;

public class TopProfilesListAdapter extends RecyclerView.Adapter<TopProfilesListAdapter.ViewHolder>{

    /**
     * Kept by reference from the constructor; the adapter only reads it.
     */
    private ArrayList<TopProfile> profiles;
    private Context context;
    /**
     * May be null, in which case taps are ignored.
     */
    private GuideProfilePagerFragment.GuideProfilesCallback callback;

    public TopProfilesListAdapter(Context context, ArrayList<TopProfile> topProfiles,
                                  GuideProfilePagerFragment.GuideProfilesCallback callback){
        this.profiles = topProfiles;
        this.context = context;
        this.callback = callback;
        // Logs the list size at construction; getItemCount logs it again on every call.
        Log.d("Top profiles", String.valueOf(topProfiles.size()));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.top_profiles_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TopProfile topProfile = profiles.get(position);
        // Fields are set only when the profile has a user, and are cleared otherwise.
        if(topProfile.getUser()!=null){
            holder.name.setText(topProfile.getUser().getDisplayName());
            // The place string is formatted with the city first, then the country.
            holder.address.setText(context.getString(R.string.place_placeholder, topProfile.getUser().getCity(), topProfile.getUser().getCountry()));
            holder.likes.setText(String.valueOf(topProfile.getLikes()));
            holder.blogs.setText(String.valueOf(topProfile.getBlogCount()));
            holder.gallery.setText(String.valueOf(topProfile.getGalleryCount()));
            // The rank gets a trailing dot, so position 3 shows "3.".
            holder.position.setText(String.valueOf(topProfile.getPosition())+".");

            GlideApp.with(context)
                    .load(topProfile.getUser().getPhotoURL())
                    .placeholder(R.drawable.profile_avatar)
                    .into(holder.avatar);

            if (topProfile.getUser().getCountry() != null){
                GlideApp.with(context)
                        .load(Uri.parse("file:///android_asset/flags/" + topProfile.getUser().getCountry().toLowerCase(Locale.ROOT) + ".png"))
                        .dontAnimate()
                        .into(holder.flag);
            }else{
                // Resource id 0 clears the image, so a recycled row does not keep the previous
                // profile's flag.
                holder.flag.setImageResource(0);
            }

            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(callback != null){
                        // Read at tap time so later inserts or removals still select the right
                        // profile; NO_POSITION means the row is leaving the list.
                        int adapterPosition = holder.getAdapterPosition();
                        if (adapterPosition == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // The profile is re-read from the list rather than captured at bind time.
                        callback.onUserClick(profiles.get(adapterPosition).getUser());
                    }
                }
            });
        }else{
            // Every view is reset because the holder may be recycled from a row that had a user.
            holder.name.setText(null);
            holder.address.setText(null);
            holder.likes.setText(null);
            holder.blogs.setText(null);
            holder.gallery.setText(null);
            holder.position.setText(null);
            GlideApp.with(context).clear(holder.avatar);
            holder.avatar.setImageResource(R.drawable.profile_avatar);
            GlideApp.with(context).clear(holder.flag);
            holder.flag.setImageResource(0);
            // Removing the listener makes an empty row untappable.
            holder.root.setOnClickListener(null);
        }

    }

    @Override
    public int getItemCount() {
        Log.d("Top profiles", String.valueOf(profiles.size()));
        return profiles.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView avatar;
        private ImageView flag;
        private TextView name;
        private TextView address;
        private TextView likes;
        private TextView blogs;
        private TextView gallery;
        private TextView position;
        /**
         * The click target, found by id inside the inflated item layout.
         */
        private LinearLayout root;

        private ViewHolder(View view) {
            super(view);
            this.avatar = view.findViewById(R.id.guide_top_user_avatar);
            this.flag = view.findViewById(R.id.guide_top_user_country);
            this.name = view.findViewById(R.id.guide_top_user_name);
            this.address = view.findViewById(R.id.guide_top_user_address);
            this.likes = view.findViewById(R.id.guide_top_user_likes);
            this.blogs = view.findViewById(R.id.guide_top_user_blogs);
            this.gallery = view.findViewById(R.id.guide_top_user_gallery);
            this.position = view.findViewById(R.id.guide_top_user_position);
            this.root = view.findViewById(R.id.guide_top_user_root);
        }
    }
}
