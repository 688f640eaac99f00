/*
 * Extends the gallery adapter with a one-column blog layout: setLayoutManager lets the superclass
 * configure itself, then forces a span count of 1 and turns off the superclass's default image
 * load flag. In that mode each position holding a non-null item becomes a blog row showing the
 * title, a category label, the author's avatar and country flag, and one flag per language, while
 * null entries and positions past the list become loading rows. Binding always runs the superclass
 * first, then loads the square cropped image and fills the blog-only views. Taps on the avatar
 * area go to the inherited listener with the item at the current position.
 */
package cz.pritanex.pritanex.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.model.GalleryItem;
import cz.pritanex.pritanex.model.Language;
import cz.pritanex.pritanex.util.GlideApp;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Locale;

public class TimelineBlogAdapter extends GalleryAdapter {

    public TimelineBlogAdapter(List<GalleryItem> items, Context context) {
        super(items, context);
    }

    @Override
    public int getItemViewType(int position) {
        // Any span count other than 1 defers to the superclass's view types.
        if(spanCount == 1){
            return getItemViewTypeSpan1(position);
        }else{
            return super.getItemViewType(position);
        }
    }

    // VIEW_TYPE_ITEM or VIEW_TYPE_LOADING
    private int getItemViewTypeSpan1(int position) {
        // The size check lets positions past the end report a loading row instead of throwing.
        // With three items where the last is null, positions 0 and 1 are items and 2 is loading.
        if(items.size()>position && items.get(position)!= null){
            return VIEW_TYPE_ITEM;
        }else {
            return VIEW_TYPE_LOADING;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only VIEW_TYPE_ITEM in one-column mode gets the blog row. Loading rows and all
        // multi-column types come from the superclass.
        if(viewType == VIEW_TYPE_ITEM && spanCount == 1){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_grid_item_1_blog, parent, false);
            return new ItemViewHolder1(view);
        }else{
            return super.onCreateViewHolder(parent, viewType);
         }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The superclass binds its shared views first; the code below adds to or overrides that
        // result.
        super.onBindViewHolder(holder, position);
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder typedHolder = (ItemViewHolder) holder;
            // Skips the image load for loading rows and positions past the list.
            if(position<items.size() && items.get(position) != null){
                GlideApp.with(context)
                        .asBitmap()
                        .load(items.get(position).getImage())
                        .centerCrop()
                        .override(maxWidth, maxWidth)
                        .into((ImageView) typedHolder.imageView);
            }


            if (holder instanceof ItemViewHolder1){
                GalleryItem item = items.get(position);
                ItemViewHolder1 h = (ItemViewHolder1) holder;
                h.name.setText(item.getName());
                h.label.setText(getCategoryById(context, item.getCategoryId()));

                // Clearing both targets first keeps a recycled row from showing the previous
                // author's avatar or flag when this item has no user or no country.
                GlideApp.with(context).clear(h.avatar);
                GlideApp.with(context).clear(h.avatarFlag);
                if(item.getUser() != null){
                    GlideApp.with(context)
                            .load(item.getUser().getPhotoURL())
                            .placeholder(R.drawable.profile_avatar)
                            .into(h.avatar);
                    // Without a country the flag view stays cleared.
                    if(item.getUser().getCountry() != null)
                        GlideApp.with(context)
                            .load(Uri.parse("file:///android_asset/flags/" + item.getUser().getCountry().toLowerCase(Locale.ROOT) + ".png"))
                            .dontAnimate()
                            .into(h.avatarFlag);
                }

                LinearLayout container = h.flagsContainer;
                // The flag row is rebuilt on every bind; without removeAllViews a recycled row
                // would pile up flags from earlier items.
                container.removeAllViews();
                Resources resources = context.getResources();
                // Each language flag is a 20 dp circle with a 14 dp right margin, converted to
                // pixels for the current density.
                int imgSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, resources.getDisplayMetrics());
                int imgMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, resources.getDisplayMetrics());
                if(item.getLanguages()!=null){
                    for(Language language: item.getLanguages()){

                        CircleImageView img = new CircleImageView(context);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imgSize, imgSize);
                        layoutParams.setMargins(0, 0, imgMargin, 0);
                        img.setLayoutParams(layoutParams);

                        GlideApp.with(context)
                                .load(Uri.parse("file:///android_asset/flags/" + language.getIso().toLowerCase(Locale.ROOT) + ".png"))
                                .dontAnimate()
                                .into(img);
                        container.addView(img);
                    }
                }
                h.avatarHolder.setOnClickListener(view -> {
                    // Uses the position at click time; a row being removed reports NO_POSITION and
                    // the tap is dropped.
                    int clickPosition = h.getAdapterPosition();
                    if (clickPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    listener.userClick(items.get(clickPosition));
                });
            }
        }
    }

    @Override
    public void setLayoutManager(GridLayoutManager gridLayoutManager, int columns) {
        // The superclass sets itself up first; the two fields are then overwritten, so this
        // adapter always runs in one-column mode with the superclass's default image load off.
        super.setLayoutManager(gridLayoutManager, columns);
        spanCount = 1;
        defaultImgLoad = false;
    }


    /**
     * Maps a blog category id to its localized label. Ids 1 to 12 each have their own string; any
     * other id, including 0 and negatives, returns the ads label.
     */
    public static String getCategoryById(Context context, int id){
        switch (id){
            case 1:
                return context.getString(R.string.blog_type_stories);
            case 2:
                return context.getString(R.string.blog_type_news);
            case 3:
                return context.getString(R.string.blog_type_techniques);
            case 4:
                return context.getString(R.string.blog_type_reviews);
            case 5:
                return context.getString(R.string.blog_type_jokes);
            case 6:
                return context.getString(R.string.blog_type_recipes);
            case 7:
                return context.getString(R.string.blog_type_other);
            case 8:
                return  context.getString(R.string.blog_type_private);
            case 9:
                return context.getString(R.string.blog_type_competitions);
            case 10:
                return context.getString(R.string.blog_type_fish);
            case 11:
                return context.getString(R.string.blog_type_lures);
            case 12:
                return context.getString(R.string.blog_type_interviews);
            default:
                return context.getString(R.string.blog_type_ads);
        }
    }





    /**
     * Adds the blog-only views to the superclass row holder; as an inner class, each instance also
     * holds a reference to the adapter.
     */
    protected class ItemViewHolder1 extends ItemViewHolder{

        private RelativeLayout avatarHolder;
        private ImageView avatar;
        private ImageView avatarFlag;
        private TextView label;
        private TextView name;
        private LinearLayout flagsContainer;

        public ItemViewHolder1(View itemView) {
            super(itemView);
            avatarHolder = itemView.findViewById(R.id.blog_list_profile_thumb);
            avatar = itemView.findViewById(R.id.blog_list_profile_avatar);
            avatarFlag = itemView.findViewById(R.id.blog_list_user_country);
            label = itemView.findViewById(R.id.blog_list_item_label);
            name = itemView.findViewById(R.id.blog_list_item_name);
            flagsContainer = itemView.findViewById(R.id.blog_list_item_flags_container);
        }
    }
}
