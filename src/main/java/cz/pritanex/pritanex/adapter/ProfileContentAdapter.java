/*
 * Feeds one RecyclerView that shows a profile screen: fixed rows (header, feature buttons, follow
 * and chat actions, tabs, stats) followed by the content of the selected tab, which is a gallery
 * grid, a blog list or an about section. The field position holds the selected tab, one of the
 * POSITION_ constants. Together with me, it decides getItemCount and how getItemViewType and
 * getCalcPos turn an adapter position into a row kind or a list index, so those three methods must
 * change together. Data arrives through setProfile, setStats and setAbout, and each one redraws
 * every row; setStats may also switch the tab, and the tabs row switches it when the user picks a
 * tab. Null entries in the gallery and blog lists are loading placeholders managed by
 * loading(boolean), and user actions are forwarded to the ProfileContentListener.
 */
package cz.pritanex.pritanex.adapter;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.tabs.TabLayout;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.model.AboutUser;
import cz.pritanex.pritanex.model.BlogItem;
import cz.pritanex.pritanex.model.GalleryItem;
import cz.pritanex.pritanex.model.Language;
import cz.pritanex.pritanex.model.Stats;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.util.CountFormater;
import cz.pritanex.pritanex.util.GlideApp;
import cz.pritanex.pritanex.util.WebExternUrlHelper;
import cz.pritanex.pritanex.view.GalleryGridItem;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ProfileContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row kinds returned by getItemViewType and switched on in onCreateViewHolder. GALLERY_EMPTY
     * and GALLERY_LOADING inflate the same loading layout and differ only in how the span lookup
     * from setLayoutManager sizes them: one tile wide versus the full row.
     */
    private final int VIEW_TYPE_HEADER = 0;
    private final int VIEW_TYPE_ACTIONS = 1;
    private final int VIEW_TYPE_BUTTONS = 2;
    private final int VIEW_TYPE_TABS = 3;
    private final int VIEW_TYPE_STATS = 4;
    private final int VIEW_TYPE_GALLERY_ITEM = 5;
    private final int VIEW_TYPE_BLOG_ITEM = 6;
    private final int VIEW_TYPE_ABOUT_GALLERY = 7;
    private final int VIEW_TYPE_ABOUT_TEXT = 8;
    private final int VIEW_TYPE_ABOUT_EDIT = 9;
    private final int VIEW_TYPE_GALLERY_ADD = 10;
    private final int VIEW_TYPE_BLOG_ADD = 11;
    private final int VIEW_TYPE_GALLERY_EMPTY = 100;
    private final int VIEW_TYPE_GALLERY_LOADING = 101;

    /**
     * Tab identifiers. They are stored in position, set as the tag of each tab in TabsViewHolder
     * and read back from the tag when a tab is selected.
     */
    public static final int POSITION_GALLERY = 0;
    public static final int POSITION_BLOG = 1;
    public static final int POSITION_ABOUT = 2;

    public UserInfo profile;
    protected AboutUser about;
    private final ProfileContentListener profileContentListener;
    /**
     * When true, the actions row is left out, an add tile or add row precedes the gallery and blog
     * lists, the about tab gets a stats row and an edit prompt when it is empty, and the header
     * shows the photo controls.
     */
    protected boolean me = false;
    /**
     * Both lists may contain null entries. A null is a loading placeholder inserted by
     * addGalleryLoadings or addBlogLoadings and removed by removeLoadings.
     */
    protected List<GalleryItem> galleryItems;
    protected List<BlogItem> blogItems;
    protected Context context;
    protected FragmentManager manager;
    /**
     * Selected tab. getItemViewType takes a parameter with the same name, so inside it
     * this.position is the tab and position is the adapter position.
     */
    private int position;
    /**
     * 270dp converted to pixels in the constructor; used as the height bound for blog images.
     */
    private int maxHeight;
    /**
     * Page last shown in the about gallery pager. The pager's page listener writes it, and
     * AboutGalleryViewHolder.bind restores it.
     */
    private int galleryPosition = 0;
    /**
     * When true, each gallery tile shows its reactions and views overlay; it is changed through
     * showStats.
     */
    public boolean galleryStats = false;
    /**
     * Tiles per gallery row, replaced by setLayoutManager. It drives the column, first-row and
     * last-row tests and the number of padding placeholders.
     */
    protected int spanCount = 3;
    /**
     * Read through fixed slots across this adapter: 0 for the gallery tab and 1 for the blog tab,
     * slots 2, 6 and 7 for the feature buttons, and slot 8 for the follow counts. It is null until
     * setStats is called.
     */
    protected List<Stats> stats;
    /**
     * Screen width in pixels, set in the constructor; it stays 0 if no WindowManager is returned.
     * Blog images use it as their size bound, and gallery tiles use a third of it.
     */
    protected int maxWidth;
    /**
     * When false, ItemViewHolder.bind leaves the tile image untouched.
     */
    protected boolean defaultImgLoad = true;

    /**
     * Last state passed to loading(boolean), so a repeated call with the same value does nothing.
     */
    private boolean loading = false;

    /**
     * The lists are kept by reference, so placeholder inserts and removals made here also change
     * the caller's lists. The last argument is the initially selected tab.
     */
    public ProfileContentAdapter(List<GalleryItem> galleryItems, List<BlogItem> blogItems, ProfileContentListener profileContentListener, Context context, FragmentManager manager, int position) {
        this.galleryItems = galleryItems;
        this.blogItems = blogItems;
        this.context = context;
        this.manager = manager;
        this.position = position;

        this.profileContentListener = profileContentListener;

        WindowManager mngr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (mngr != null) {
            Display display = mngr.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            maxWidth = size.x;
        }

        // Converted for the current screen density; for example, 270dp at density 2.0 gives 540
        // pixels.
        float dp = 270;
        Resources r = context.getResources();
        maxHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    /**
     * Until a profile is set, onBindViewHolder returns early and no row is filled. Changing me
     * also changes the row count, hence the full refresh.
     */
    public void setProfile(UserInfo profile, boolean me) {
        this.profile = profile;
        this.me = me;

        notifyDataSetChanged();
    }

    /**
     * May move the selection away from an empty tab before the refresh. With a gallery total of 0
     * and a blog total of 3, the tab becomes POSITION_BLOG; with both at 0, it becomes
     * POSITION_ABOUT; otherwise the current tab is kept. The listener is told the resulting tab
     * even when it did not change.
     */
    public void setStats(List<Stats> stats) {
        this.stats = stats;

        if (stats != null) {
            // A non-null list must contain at least slots 0 and 1.
            boolean hasGallery = stats.get(0).getTotal() > 0;
            boolean hasBlog = stats.get(1).getTotal() > 0;
            if (!hasGallery && hasBlog) {
                this.position = POSITION_BLOG;
            } else if (!hasGallery && !hasBlog) {
                this.position = POSITION_ABOUT;
            }
        }

        if (profileContentListener != null) {
            profileContentListener.onChangePosition(position);
        }

        notifyDataSetChanged();
    }

    /**
     * The about tab's row count depends on about, so every row is redone.
     */
    public void setAbout(AboutUser about) {
        this.about = about;

        notifyDataSetChanged();
    }

    /**
     * Rows for an adapter position p: 0 is the header and 1 the buttons. Without me, 2 is actions,
     * 3 tabs and 4 stats (no stats row in the about tab). With me, p is shifted up by one to skip
     * the actions row, so 2 is tabs and 3 stats. Example with me in the gallery tab: p 7 becomes
     * 8, getCalcPos(8) gives 3, and the extra minus one below gives index 2, the same index
     * ItemViewHolder gets from getCalcPos(7).
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEW_TYPE_HEADER;
        } else if (position == 1) {
            return VIEW_TYPE_BUTTONS;
        }

        if (me) {
            position = position + 1;
        }

        if (position == 2) {
            return VIEW_TYPE_ACTIONS;
        } else if (position == 3) {
            return VIEW_TYPE_TABS;
        } else if (this.position != POSITION_ABOUT && position == 4) {
            return VIEW_TYPE_STATS;
        }

        if (me && this.position == POSITION_ABOUT && position == 4) {
            return VIEW_TYPE_STATS;
        }

        // getCalcPos expects the unshifted adapter position, so the shift added above is taken
        // back here.
        int calcPos = getCalcPos(position);
        if (me) {
            calcPos = calcPos - 1;
        }

        if (this.position == POSITION_GALLERY) {
            // With me, p 4 (shifted to 5) is the add tile at the head of the grid, and list items
            // begin at p 5.
            if (me && position == 5) {
                return VIEW_TYPE_GALLERY_ADD;
            }

            // The add tile takes the first cell, so with me the column is computed one index
            // later. With spanCount 3, index 2 becomes 3, which is column 1.
            int pos = getPositionInRow(me ? calcPos + 1 : calcPos);

            // Out-of-range indexes and null placeholders fall back to EMPTY, except a placeholder
            // in column 1, which becomes the full-width LOADING row.
            if (calcPos < 0 || calcPos >= galleryItems.size()) {
            } else if (galleryItems.get(calcPos) == null) {
                if (pos == 1) {
                    return VIEW_TYPE_GALLERY_LOADING;
                } else {
                    return VIEW_TYPE_GALLERY_EMPTY;
                }
            } else {
                return VIEW_TYPE_GALLERY_ITEM;
            }

            return VIEW_TYPE_GALLERY_EMPTY;
        } else if (this.position == POSITION_BLOG){
            if (me && position == 5) {
                return VIEW_TYPE_BLOG_ADD;
            }

            // calcPos must be a valid blogItems index here. A blog placeholder always uses the
            // full-width loading row.
            if (blogItems.get(calcPos) == null) {
                return VIEW_TYPE_GALLERY_LOADING;
            } else {
                return VIEW_TYPE_BLOG_ITEM;
            }
        } else if (this.position == POSITION_ABOUT) {
            // Reached only for positions that getItemCount counted as about rows, which it does
            // only when about is set.
            boolean hasGallery = about.getGalleryItems() != null && !about.getGalleryItems().isEmpty();
            boolean hasText = !about.getAbout().trim().isEmpty();

            // Takes back the shift so about rows are matched on the plain adapter position: the
            // gallery at 4, the text at 5 after a gallery or at 4 without one.
            if (me) {
                position--;
            }

            if (hasGallery && position == 4) {
                return VIEW_TYPE_ABOUT_GALLERY;
            }

            if ((hasGallery && hasText && position == 5) || (!hasGallery && hasText && position == 4)) {
                return VIEW_TYPE_ABOUT_TEXT;
            }

            // With nothing to show and me set, the remaining row is the edit prompt that
            // getItemCount added.
            if (!hasGallery && !hasText && me) {
                return VIEW_TYPE_ABOUT_EDIT;
            }
        }

        return -1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Each row kind inflates its own layout without attaching it to the parent, since
        // RecyclerView attaches the view itself.
        if (viewType == VIEW_TYPE_HEADER) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.profile_content_header, viewGroup, false);

            return new HeaderViewHolder(view);
        } else if (viewType == VIEW_TYPE_ACTIONS) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.profile_content_actions, viewGroup, false);

            return new ActionsViewHolder(view);
        } else if (viewType == VIEW_TYPE_BUTTONS) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.profile_content_buttons, viewGroup, false);

            return new ButtonsViewHolder(view);
        } else if (viewType == VIEW_TYPE_TABS) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.profile_content_tabs, viewGroup, false);

            return new TabsViewHolder(view);
        } else if (viewType == VIEW_TYPE_STATS) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.profile_content_stats, viewGroup, false);

            return new StatsViewHolder(view);
        } else if (viewType == VIEW_TYPE_GALLERY_ITEM) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.profile_gallery_grid_item, viewGroup, false);

            return new ItemViewHolder(view);
        } else if (viewType == VIEW_TYPE_GALLERY_ADD) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.profile_gallery_grid_item_add, viewGroup, false);

            return new AddItemViewHolder(view);
        } else if (viewType == VIEW_TYPE_BLOG_ITEM) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.profile_blog_list_item, viewGroup, false);

            return new BlogItemViewHolder(view);
        } else if (viewType == VIEW_TYPE_BLOG_ADD) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.profile_blog_list_item_add, viewGroup, false);

            return new AddBlogItemViewHolder(view);
        } else if (viewType == VIEW_TYPE_ABOUT_GALLERY) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.profile_content_gallery, viewGroup, false);

            return new AboutGalleryViewHolder(view);
        } else if (viewType == VIEW_TYPE_ABOUT_TEXT) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.profile_content_text, viewGroup, false);

            return new AboutTextViewHolder(view);
        } else if (viewType == VIEW_TYPE_ABOUT_EDIT) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.profile_content_empty, viewGroup, false);

            return new AboutEmptyViewHolder(view);
        } else if (viewType == VIEW_TYPE_GALLERY_EMPTY || viewType == VIEW_TYPE_GALLERY_LOADING) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.gallery_item_loading, viewGroup, false);

            return new LoadingViewHolder(view);
        }

        return null;
    }

    /**
     * Returns the 1-based column for a grid index: remainder 0 gives 1, remainder 1 gives 2, and
     * any other remainder gives spanCount. With spanCount 3, index 7 has remainder 1 and lands in
     * column 2.
     */
    private int getPositionInRow(int position) {
        int pos;
        if (position % spanCount == 0) {
            pos = 1;
        } else if (position % spanCount == 1) {
            pos = 2;
        } else {
            pos = spanCount;
        }
        return pos;
    }

    // Maps an adapter position to an index in the list of the selected tab.
    private int getCalcPos(int position) {
        // Offset between adapter position and list index, 5 by default. me removes the actions row
        // (-1), the gallery and blog tabs add the add tile back with me (+1), and the about tab
        // has one fixed row fewer (-1). For example, me in the blog tab gives 5 - 1 + 1 = 5, so
        // adapter position 5 is blogItems index 0.
        int dif = 5;
        if (me) {
            dif--;
        }
        if (this.position == POSITION_ABOUT) {
            dif--;
        }
        if (me && this.position == POSITION_GALLERY) {
            dif++;
        }
        if (me && this.position == POSITION_BLOG) {
            dif++;
        }
        return position - dif;
    }

    /**
     * Dispatches on the holder class rather than the view type. Gallery and blog rows receive the
     * adapter position and convert it with getCalcPos themselves.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Rows created before setProfile stay empty until the next refresh.
        if (profile == null) {
            return;
        }

        if (viewHolder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) viewHolder).bind();
        } else if (viewHolder instanceof ActionsViewHolder) {
            ((ActionsViewHolder) viewHolder).bind();
        } else if (viewHolder instanceof ButtonsViewHolder) {
            // The buttons and stats rows index into stats, so they are skipped until setStats
            // supplies it.
            if (stats == null) {
                return;
            }
            ((ButtonsViewHolder) viewHolder).bind();
        } else if (viewHolder instanceof TabsViewHolder) {
            ((TabsViewHolder) viewHolder).bind();
        } else if (viewHolder instanceof StatsViewHolder) {
            if (stats == null) {
                return;
            }
            ((StatsViewHolder) viewHolder).bind();
        } else if (viewHolder instanceof ItemViewHolder) {
            ((ItemViewHolder) viewHolder).bind(position);
        } else if (viewHolder instanceof BlogItemViewHolder) {
            ((BlogItemViewHolder) viewHolder).bind(position);
        } else if (viewHolder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) viewHolder).progressBar.setVisibility(View.VISIBLE);
        } else if (viewHolder instanceof AboutGalleryViewHolder) {
            ((AboutGalleryViewHolder) viewHolder).bind();
        } else if (viewHolder instanceof AboutTextViewHolder) {
            ((AboutTextViewHolder) viewHolder).bind();
        } else if (viewHolder instanceof AboutEmptyViewHolder) {
            ((AboutEmptyViewHolder) viewHolder).bind();
        }
    }


    /**
     * Shared by the EMPTY and LOADING kinds; binding only makes its spinner visible.
     */
    private static class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        private LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.gallery_list_item_loading);
        }
    }

    /**
     * When loading starts, placeholders are added to the current tab's list. When it stops,
     * placeholders are removed from both lists. The about tab gets nothing. The add is skipped
     * when the list is empty or already ends in a placeholder.
     */
    public void loading(boolean loading) {
        if (this.loading == loading) {
            return;
        }
        this.loading = loading;

        if (position == POSITION_GALLERY) {
            if (loading && galleryItems.size() > 0 && galleryItems.get(galleryItems.size() - 1) != null) {
                addGalleryLoadings();
            } else if (!loading){
                removeLoadings();
            }
        } else if (position == POSITION_BLOG) {
            if (loading && blogItems.size() > 0 && blogItems.get(blogItems.size() - 1) != null) {
                addBlogLoadings();
            } else if (!loading) {
                removeLoadings();
            }
        }
    }

    /**
     * Deletes every null entry through Iterator.remove, which allows removal during iteration
     * without a ConcurrentModificationException. It sends no change notification itself.
     */
    private void removeLoadings() {
        Iterator<GalleryItem> iterator = galleryItems.iterator();
        while (iterator.hasNext()) {
            GalleryItem item = iterator.next();
            if (item == null) {
                iterator.remove();
            }
        }

        Iterator<BlogItem> blogIterator = blogItems.iterator();
        while (blogIterator.hasNext()) {
            BlogItem item = blogIterator.next();
            if (item == null) {
                blogIterator.remove();
            }
        }
    }

    /**
     * Pads the last grid row with placeholders and then puts one placeholder in column 1 of a new
     * row, where getItemViewType turns it into the full-width LOADING row. gapSize counts the
     * occupied cells, including the add tile with me. With spanCount 3 and 7 items, the remainder
     * is 1, so 3 nulls are added: two fill the row and the third becomes the spinner.
     */
    private void addGalleryLoadings() {
        // Read before adding, so the insert notification starts at the first new row.
        int oldSize = getItemCount();

        int gapSize = galleryItems.size();

        if (me) {
            gapSize += 1;
        }

        // The branches cover remainders 0, 1 and 2 only.
        if (gapSize % spanCount == 0) {
            galleryItems.add(null);

            notifyItemRangeInserted(oldSize, 1);
        } else if (gapSize % spanCount == 1) {
            for (int i = 0; i < spanCount; i++) {
                galleryItems.add(null);
            }
            notifyItemRangeInserted(oldSize, spanCount);
        } else if (gapSize % spanCount == 2) {
            for (int i = 0; i < spanCount - 1; i++) {
                galleryItems.add(null);
            }
            notifyItemRangeInserted(oldSize, spanCount - 1);
        }
    }

    /**
     * Adds a single placeholder at the end, shown as the full-width loading row. The count is read
     * after the add, so getItemCount() - 1 is the placeholder's position.
     */
    private void addBlogLoadings() {
        blogItems.add(null);

        notifyItemRangeInserted(getItemCount() - 1, 1);
    }

    /**
     * Wraps the about text, placed unchanged between the body tags, in a full HTML page. Its style
     * block names a font file under the assets fonts folder and sets padding, colours, size and
     * word breaking.
     */
    private static class AboutHtml {
        private static final String FONT_NAME = "open_sans_regular.ttf";
        private static final String FONT_SIZE = "14px";

        private static String create(String html) {
            return "<html><head>" +
                    "<style type=\"text/css\">" +
                    "@font-face {" +
                    "    font-family: mfont;" +
                    "    src: url(\"file:///android_asset/fonts/" + FONT_NAME + "\");" +
                    "}" +
                    "body {" +
                    "    font-family: mfont;" +
                    "    padding: 9px 9px 0 9px;" +
                    "    background: #f5f5f5;" +
                    "    color: black;" +
                    "    font-size: " + FONT_SIZE + ";" +
                    "    -webkit-user-select: none;" +
                    "    overflow-wrap: break-word;" +
                    "    word-wrap: break-word;" +
                    "}" +
                    "</style></head>" +
                    "<body>" +
                    html +
                    "</body></html>";
        }
    }

    /**
     * Fixed rows first: 5, minus the actions row with me, minus the stats row in the about tab
     * without me. Gallery and blog add one row for the add tile with me, plus one per list entry,
     * placeholders included. About adds a row each for a non-empty gallery and non-blank text, or
     * one for the edit prompt with me when both are missing. Example: me in the gallery tab with 7
     * items gives 4 + 1 + 7 = 12.
     */
    @Override
    public int getItemCount() {
        int count = 5;
        if (me) {
            count--;
        }
        if (this.position == POSITION_ABOUT && !me) {
            count--;
        }

        if (this.position == POSITION_GALLERY) {
            if (me) {
                count = count + 1;
            }
            return count + galleryItems.size();
        } else if (this.position == POSITION_BLOG) {
            if (me) {
                count = count + 1;
            }
            return count + blogItems.size();
        } else if (this.position == POSITION_ABOUT && about != null) {
            boolean hasGallery = false;
            boolean hasText = false;
            if (about.getGalleryItems() != null && !about.getGalleryItems().isEmpty()) {
                count++;
                hasGallery = true;
            }
            if (!about.getAbout().trim().isEmpty()) {
                count++;
                hasText = true;
            }
            if (!hasGallery && !hasText && me) {
                count++;
            }
        }

        return count;
    }

    /**
     * Gallery tiles, the add tile and EMPTY placeholders take manager.getSpanCount() / spanCount
     * cells; every other row takes the full width. For example, a 6-span grid with spanCount 3
     * makes each tile 2 cells wide, three per row.
     */
    public void setLayoutManager(final GridLayoutManager manager, final int spanCount) {
        this.spanCount = spanCount;
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (getItemViewType(position) == VIEW_TYPE_GALLERY_ITEM || getItemViewType(position) == VIEW_TYPE_GALLERY_ADD
                || getItemViewType(position) == VIEW_TYPE_GALLERY_EMPTY) {
                    return manager.getSpanCount() / spanCount;
                } else {
                    return manager.getSpanCount();
                }
            }
        });
    }

    public int getGalleryPosition() {
        return galleryPosition;
    }

    /**
     * Rebinds so the about pager shows the new page on its next bind.
     */
    public void setGalleryPosition(int galleryPosition) {
        this.galleryPosition = galleryPosition;

        notifyDataSetChanged();
    }

    /**
     * Full refresh so every visible tile shows or hides its overlay.
     */
    public void showStats(boolean statsOn) {
        this.galleryStats = statsOn;

        notifyDataSetChanged();
    }

    /**
     * Gallery and blog positions passed to these callbacks are list indexes from getCalcPos, not
     * adapter positions. onChangePosition receives a POSITION_ constant, and onFeatureClick
     * receives a code from 1 to 4.
     */
    public interface ProfileContentListener {
        void onGalleryClick(View v, int position);
        void onGalleryAdd();
        void onBlogClick(BlogItem blogItem, List<View> view, int position);
        void onBlogAdd();
        void onFollowClick();
        void onMessageClick();
        void changePhoto();
        void onChangePosition(int position);
        void onFeatureClick(int position);
        void showFollowing();
        void showFollowers();
        void onPhotoClick();
        void onEdit();
    }

    /**
     * One blog entry as a card: image or video thumbnail, name, category label and one flag per
     * language.
     */
    protected class BlogItemViewHolder extends RecyclerView.ViewHolder {
        private final CardView itemContainer;
        private final TextView label;
        private final TextView name;
        private final ImageView image;
        private final LinearLayout flagsContainer;

        BlogItemViewHolder(@NonNull View itemView) {
            super(itemView);

            itemContainer = itemView.findViewById(R.id.blog_list_item_container);
            image = itemView.findViewById(R.id.blog_list_item_image);
            label = itemView.findViewById(R.id.blog_list_item_label);
            name = itemView.findViewById(R.id.blog_list_item_name);
            flagsContainer = itemView.findViewById(R.id.blog_list_item_flags_container);
        }

        private void bind(int position) {
            // Converts the adapter position to a blogItems index; the transition name below uses
            // this index.
            position = getCalcPos(position);

            BlogItem item = blogItems.get(position);

            name.setText(item.getSingleName());
            label.setText(BlogAdapter.getCategoryById(context, item.getCategoryId()));

            ViewCompat.setTransitionName(image, "blog_" + position);

            // The first type decides the picture. Type 1 loads the first image; otherwise, the
            // first video id builds a YouTube thumbnail URL. getTypes() must be non-empty.
            if (item.getTypes().get(0) == 1) {
                GlideApp.with(context).load(item.getImages().get(0)).override(maxWidth, maxHeight).into(image);
            } else if (item.getVideoIds().size() > 0) {
                String url = "https://img.youtube.com/vi/" + item.getVideoIds().get(0) + "/hqdefault.jpg";
                GlideApp.with(context).load(url).override(maxWidth, maxHeight).into(image);
            }

            // Flags are rebuilt on each bind because the holder may be reused for another entry.
            // Each flag is a 20dp circle with a 14dp right margin, loaded from the assets flags
            // folder by its lowercase ISO code.
            flagsContainer.removeAllViews();
            Resources resources = context.getResources();
            int size = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, resources.getDisplayMetrics());
            int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, resources.getDisplayMetrics());
            for (Language language: item.getLanguages()) {
                CircleImageView layout = new CircleImageView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size,size);
                params.setMargins(0,0,margin,0);
                layout.setLayoutParams(params);
                GlideApp.with(context).load(Uri.parse("file:///android_asset/flags/" + language.getIso().toLowerCase(Locale.ROOT) + ".png")).dontAnimate().into(layout);
                flagsContainer.addView(layout);
            }

            // Entries with adv 1 get the ad label colour; all others get white.
            label.setTextColor(ContextCompat.getColor(context, item.getAdv() == 1 ? R.color.blog_label_ad : android.R.color.white));

            // Reads the adapter position at click time, because rows can move after binding, for
            // example when placeholders are inserted. The image is passed as the shared view.
            itemContainer.setOnClickListener(view -> {
                List<View> views = new ArrayList<>();
                views.add(image);
                profileContentListener.onBlogClick(blogItems.get(getCalcPos(getAdapterPosition())), views, getCalcPos(getAdapterPosition()));
            });
        }
    }

    /**
     * The add row needs no position, so its click is set once at creation.
     */
    protected class AddBlogItemViewHolder extends RecyclerView.ViewHolder {
        AddBlogItemViewHolder(@NonNull View itemView) {
            super(itemView);
            CardView itemContainer = itemView.findViewById(R.id.blog_list_item_container);
            itemContainer.setOnClickListener(view -> profileContentListener.onBlogAdd());
        }
    }

    /**
     * One gallery tile. The click listener is set once and reads the current adapter position when
     * tapped.
     */
    protected class ItemViewHolder extends RecyclerView.ViewHolder {
        private final View rootView;
        private final View imageView;
        private final ImageView play;
        private final TextView reactions;
        private final TextView views;
        private final ConstraintLayout stats;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            rootView = itemView.findViewById(R.id.root_view);
            imageView = itemView.findViewById(R.id.gallery_grid_image);
            play = itemView.findViewById(R.id.gallery_grid_play);

            reactions = itemView.findViewById(R.id.reactions);
            views = itemView.findViewById(R.id.views);
            stats = itemView.findViewById(R.id.gallery_stats_overlay);

            rootView.setOnClickListener(view -> {
                int position = getAdapterPosition();
                profileContentListener.onGalleryClick(imageView, getCalcPos(position));
            });
        }

        private void bind(int position) {
            // The transition name uses the adapter position, whereas blog rows use the list index.
            ViewCompat.setTransitionName(imageView, "item_" + position);

            int pos = getCalcPos(position);

            // Column for this tile, shifted by one with me because the add tile occupies the first
            // cell.
            int inRow = getPositionInRow(me ? pos + 1 : pos);

            // Values passed to GalleryGridItem.setPosition. firstRow covers the first spanCount
            // indexes, lastRow compares against the row count, and exist and existLeft tell
            // whether this index and its left neighbour fall within the list.
            boolean firstRow = pos < spanCount;
            boolean lastRow = getItemCount() - spanCount <= pos;
            boolean exist = pos < galleryItems.size();
            boolean existLeft = pos == 0 || (pos - 1) < galleryItems.size();
            // Stops before the list lookup for indexes before the grid.
            if (pos < 0) {
                return;
            }
            GalleryItem item = galleryItems.get(pos);
            if (rootView instanceof GalleryGridItem) {
                ((GalleryGridItem)rootView).setSpan(spanCount);
                ((GalleryGridItem)rootView).setPosition(inRow, firstRow, lastRow, exist, existLeft, false);
            }

            // Each bind sets the overlay one way or the other, because holders are reused between
            // tiles.
            if (galleryStats) {
                reactions.setText(CountFormater.INSTANCE.format(item.totalReactions()));
                views.setText(CountFormater.INSTANCE.format(item.getViews()));
                stats.setVisibility(View.VISIBLE);
            } else {
                stats.setVisibility(View.GONE);
            }

            // The play marker is shown only for video items.
            if (pos >= galleryItems.size() || item == null) {
                play.setVisibility(View.GONE);
            } else {
                play.setVisibility(item.getType() == GalleryItem.TYPE_VIDEO ? View.VISIBLE : View.GONE);
            }

            if (defaultImgLoad && imageView instanceof ImageView) {
                if (pos >= galleryItems.size() || item == null) {
                    ((ImageView)imageView).setImageResource(0);
                } else {
                    // Loads the image as a centre-cropped square a third of the screen width. The
                    // listener returns false in both callbacks, so Glide still sets the result or
                    // the error on the view itself.
                    GlideApp.with(context).load(item.getImage()).centerCrop().override(maxWidth / 3, maxWidth / 3).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    }).into((ImageView) imageView);
                }
            }
        }
    }

    /**
     * The add tile always sits in the first cell of the first row, so its grid position is fixed
     * at creation.
     */
    protected class AddItemViewHolder extends RecyclerView.ViewHolder {
        AddItemViewHolder(@NonNull View itemView) {
            super(itemView);

            View rootView = itemView.findViewById(R.id.root_view);

            rootView.setOnClickListener(view -> profileContentListener.onGalleryAdd());

            if (rootView instanceof GalleryGridItem) {
                ((GalleryGridItem)rootView).setSpan(spanCount);
                ((GalleryGridItem)rootView).setPosition(1, true, false, true, false, false);
            }
        }
    }

    /**
     * Each bind builds a new pager adapter from the about gallery items and restores
     * galleryPosition. The page listener keeps that value current, so the page survives rebinds.
     */
    protected class AboutGalleryViewHolder extends RecyclerView.ViewHolder {
        private final ViewPager pager;

        AboutGalleryViewHolder(@NonNull View itemView) {
            super(itemView);

            pager = itemView.findViewById(R.id.profile_about_pager);
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

                @Override
                public void onPageSelected(int position) {
                    galleryPosition = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {}
            });
        }

        private void bind() {
            GuideGalleryAdapter galleryAdapter = new GuideGalleryAdapter(about.getGalleryItems(), manager);
            pager.setAdapter(galleryAdapter);
            pager.setCurrentItem(galleryPosition);
        }
    }

    /**
     * Shows the about text in a WebView that is created on the first bind and reused by later
     * binds of the same holder; blank text empties the container.
     */
    protected class AboutTextViewHolder extends RecyclerView.ViewHolder {
        private final FrameLayout webViewContainer;
        private WebView webView;

        AboutTextViewHolder(@NonNull View itemView) {
            super(itemView);

            webViewContainer = itemView.findViewById(R.id.profile_about_web_container);
        }

        private void bind() {
            if (about != null && about.getAbout() != null && !about.getAbout().trim().isEmpty()) {
                if (webView == null) {
                    webView = new WebView(context);
                    webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

                    webView.getSettings().setAllowFileAccess(true);
                    webView.getSettings().setAllowFileAccessFromFileURLs(false);
                    webView.getSettings().setJavaScriptEnabled(false);
                    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

                    // Every link tap is handed to another app with an ACTION_VIEW intent after
                    // passing through WebExternUrlHelper.checkExternUrl, and returning true keeps
                    // the WebView on the about page. The API 24 overload forwards to the string
                    // overload, so both paths behave alike.
                    webView.setWebViewClient(new WebViewClient() {
                        @TargetApi(Build.VERSION_CODES.N)
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                            return shouldOverrideUrlLoading(view, request.getUrl().toString());
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            url = WebExternUrlHelper.INSTANCE.checkExternUrl(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            try {
                                context.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // No app can open the link
                            }
                            return true;
                        }
                    });
                    webView.setWebChromeClient(new WebChromeClient());
                    // Keeps the WebView out of nested scrolling inside the list; the call is
                    // available from Lollipop on.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        webView.setNestedScrollingEnabled(false);
                    }

                    webViewContainer.removeAllViews();
                    webViewContainer.addView(webView);
                }

                // With the assets folder as base URL, the relative asset paths in the page resolve
                // there. The content is reloaded on every bind.
                String htmlData = AboutHtml.create(about.getAbout());
                webView.loadDataWithBaseURL("file:///android_asset/", htmlData, "text/html; charset=utf-8", "UTF-8", null);
            } else {
                webViewContainer.removeAllViews();
            }
        }
    }

    /**
     * Shown only with me when the about tab has neither gallery nor text; a tap anywhere calls
     * onEdit.
     */
    protected class AboutEmptyViewHolder extends RecyclerView.ViewHolder {
        AboutEmptyViewHolder(@NonNull View itemView) {
            super(itemView);

            itemView.setOnClickListener(view -> profileContentListener.onEdit());
        }

        private void bind() {
        }
    }

    /**
     * Shows totals for the selected tab from stats slot 0 in the gallery tab or slot 1 in the blog
     * tab. The gallery shows the reactions caption and the blog the likes caption. In the about
     * tab, the numbers are hidden and a message is shown instead.
     */
    protected class StatsViewHolder extends RecyclerView.ViewHolder {
        private final TextView count;
        private final TextView likes;
        private final TextView views;
        private final LinearLayout likesC;
        private final LinearLayout viewsC;
        private final TextView msg;
        private final TextView likesT;
        private final ConstraintLayout reactionsT;

        StatsViewHolder(@NonNull View itemView) {
            super(itemView);

            count = itemView.findViewById(R.id.count);
            likes = itemView.findViewById(R.id.likes);
            views = itemView.findViewById(R.id.views);
            likesC = itemView.findViewById(R.id.likes_c);
            viewsC = itemView.findViewById(R.id.views_c);
            msg = itemView.findViewById(R.id.info_msg);

            likesT = itemView.findViewById(R.id.likes_t);
            reactionsT = itemView.findViewById(R.id.reactions_t);
        }

        private void bind() {
            if (position == POSITION_GALLERY) {
                count.setText(CountFormater.INSTANCE.format(stats.get(0).getTotal()));
                likes.setText(CountFormater.INSTANCE.format(stats.get(0).getLikes()));
                views.setText(CountFormater.INSTANCE.format(stats.get(0).getViews()));
                viewsC.setVisibility(View.VISIBLE);
                likesC.setVisibility(View.VISIBLE);
                count.setVisibility(View.VISIBLE);
                msg.setVisibility(View.GONE);
                likesT.setVisibility(View.GONE);
                reactionsT.setVisibility(View.VISIBLE);
            } else if (position == POSITION_BLOG) {
                count.setText(CountFormater.INSTANCE.format(stats.get(1).getTotal()));
                likes.setText(CountFormater.INSTANCE.format(stats.get(1).getLikes()));
                views.setText(CountFormater.INSTANCE.format(stats.get(1).getViews()));
                viewsC.setVisibility(View.VISIBLE);
                likesC.setVisibility(View.VISIBLE);
                count.setVisibility(View.VISIBLE);
                msg.setVisibility(View.GONE);
                likesT.setVisibility(View.VISIBLE);
                reactionsT.setVisibility(View.GONE);
            } else if (position == POSITION_ABOUT) {
                viewsC.setVisibility(View.GONE);
                likesC.setVisibility(View.GONE);
                count.setVisibility(View.GONE);
                msg.setVisibility(View.VISIBLE);
            }
        }
    }

    protected class TabsViewHolder extends RecyclerView.ViewHolder {
        private final TabLayout tabLayout;

        /**
         * Selecting a tab stores its tag as the current tab, tells the listener and redraws every
         * row, since the row count and row kinds depend on the tab.
         */
        private final TabLayout.OnTabSelectedListener listener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                position = (int)tab.getTag();
                profileContentListener.onChangePosition(position);
                notifyDataSetChanged();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };

        TabsViewHolder(@NonNull View itemView) {
            super(itemView);

            tabLayout = itemView.findViewById(R.id.profile_tabs);
            tabLayout.addOnTabSelectedListener(listener);
        }

        /**
         * The listener is detached while the tabs are rebuilt and the current one is reselected.
         * This keeps these programmatic changes from calling onTabSelected, which would start
         * another full refresh from inside a bind.
         */
        private void bind() {
            tabLayout.removeOnTabSelectedListener(listener);
            tabLayout.removeAllTabs();
            // With me, all three tabs exist. Otherwise, a tab appears only when its stats total is
            // above 0 or, for about, when there is a gallery or text.
            if (me) {
                tabLayout.addTab(tabLayout.newTab().setText(R.string.profile_gallery).setTag(POSITION_GALLERY));
                tabLayout.addTab(tabLayout.newTab().setText(R.string.section_blog).setTag(POSITION_BLOG));
                tabLayout.addTab(tabLayout.newTab().setText(R.string.profile_about).setTag(POSITION_ABOUT));
            } else {
                if (stats != null && stats.get(0).getTotal() > 0) {
                    tabLayout.addTab(tabLayout.newTab().setText(R.string.profile_gallery).setTag(POSITION_GALLERY));
                }
                if (stats != null && stats.get(1).getTotal() > 0) {
                    tabLayout.addTab(tabLayout.newTab().setText(R.string.section_blog).setTag(POSITION_BLOG));
                }
                if (about != null && (!about.getGalleryItems().isEmpty() || !about.getAbout().trim().isEmpty())) {
                    tabLayout.addTab(tabLayout.newTab().setText(R.string.profile_about).setTag(POSITION_ABOUT));
                }
            }
            // Selects the tab whose tag equals the current tab; if none matches, no tab is
            // selected here.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                if ((int)tabLayout.getTabAt(i).getTag() == position) {
                    tabLayout.getTabAt(i).select();
                    break;
                }
            }
            tabLayout.addOnTabSelectedListener(listener);
        }
    }

    /**
     * Feature shortcuts; each click reports a fixed code from 1 to 4 to onFeatureClick.
     */
    protected class ButtonsViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout guide;
        private final LinearLayout ambassador;
        private final LinearLayout accommodation;
        private final LinearLayout grounds;

        ButtonsViewHolder(@NonNull View itemView) {
            super(itemView);

            guide = itemView.findViewById(R.id.profile_add_guide);
            ambassador = itemView.findViewById(R.id.profile_ambassador);
            accommodation = itemView.findViewById(R.id.profile_add_accommodation);
            grounds = itemView.findViewById(R.id.profile_add_ground);

            guide.setOnClickListener(view -> profileContentListener.onFeatureClick(1));
            ambassador.setOnClickListener(view -> profileContentListener.onFeatureClick(2));
            accommodation.setOnClickListener(view -> profileContentListener.onFeatureClick(3));
            grounds.setOnClickListener(view -> profileContentListener.onFeatureClick(4));
        }

        /**
         * Each shortcut is shown only when its stats slot total is above 0 (slots 2, 6 and 7), and
         * the ambassador shortcut only when the profile reports it. stats must be non-null, which
         * onBindViewHolder checks first.
         */
        private void bind() {
            if (guide != null) {
                boolean hasGuide = stats.get(2).getTotal() > 0;

                if (hasGuide) {
                    guide.setVisibility(View.VISIBLE);
                } else {
                    guide.setVisibility(View.GONE);
                }
            }

            if (grounds != null) {
                boolean hasGrounds = stats.get(6).getTotal() > 0;

                if (hasGrounds) {
                    grounds.setVisibility(View.VISIBLE);
                } else {
                    grounds.setVisibility(View.GONE);
                }
            }

            if (accommodation != null) {
                boolean hasAccommodation = stats.get(7).getTotal() > 0;

                if (hasAccommodation) {
                    accommodation.setVisibility(View.VISIBLE);
                } else {
                    accommodation.setVisibility(View.GONE);
                }
            }

            if (ambassador != null && profile != null) {
                if (profile.isAmbassador()) {
                    ambassador.setVisibility(View.VISIBLE);
                } else {
                    ambassador.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Follow and following both call onFollowClick, and chat calls onMessageClick.
     */
    protected class ActionsViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout follow;
        private final LinearLayout following;

        ActionsViewHolder(@NonNull View itemView) {
            super(itemView);

            follow = itemView.findViewById(R.id.profile_follow);

            following = itemView.findViewById(R.id.profile_following);
            LinearLayout chat = itemView.findViewById(R.id.profile_chat_btn);

            follow.setOnClickListener(view -> profileContentListener.onFollowClick());
            following.setOnClickListener(view -> profileContentListener.onFollowClick());
            chat.setOnClickListener(view -> profileContentListener.onMessageClick());
        }

        private void bind() {
            showHideFollow(profile);
        }

        /**
         * INVISIBLE rather than GONE keeps the hidden button's space in the layout.
         */
        private void showHideFollow(UserInfo user) {
            if (user.isFavourite()) {
                following.setVisibility(View.VISIBLE);
                follow.setVisibility(View.INVISIBLE);
            } else {
                following.setVisibility(View.INVISIBLE);
                follow.setVisibility(View.VISIBLE);
            }
        }
    }

    protected class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final View circle;
        private final View storyPlay;
        private final ImageView avatar;
        private final ImageView country;
        private final TextView name;
        private final TextView address;
        private final ImageButton changePhoto;
        private final TextView following;
        private final TextView followers;
        private final LinearLayout followingContainer;
        private final LinearLayout followersContainer;
        private final ProgressBar avatarProgress;

        HeaderViewHolder(@NonNull View itemView) {
            super(itemView);

            circle = itemView.findViewById(R.id.circle);
            storyPlay = itemView.findViewById(R.id.story_play);
            avatar = itemView.findViewById(R.id.profile_profile_photo);
            country = itemView.findViewById(R.id.profile_flag);

            name = itemView.findViewById(R.id.profile_name);
            address = itemView.findViewById(R.id.profile_address);
            changePhoto = itemView.findViewById(R.id.home_photo_over);

            followingContainer = itemView.findViewById(R.id.following_container);
            followersContainer = itemView.findViewById(R.id.followers_container);

            following = itemView.findViewById(R.id.following);
            followers = itemView.findViewById(R.id.followers);

            avatarProgress = itemView.findViewById(R.id.avatar_progress);

            avatar.setOnClickListener(view -> profileContentListener.onPhotoClick());
            changePhoto.setOnClickListener(view -> profileContentListener.changePhoto());

            followingContainer.setOnClickListener(view -> profileContentListener.showFollowing());
            followersContainer.setOnClickListener(view -> profileContentListener.showFollowers());
        }

        private void bind() {
            GlideApp.with(context).load(profile.getPhotoURL()).placeholder(R.drawable.profile_avatar).into(avatar);

            name.setText(profile.getDisplayName());

            // The city counts as missing when null, blank or the literal text "null"; in that case
            // only the country name is shown.
            if (profile.getCity() == null || profile.getCity().trim().isEmpty() || profile.getCity().equals("null")) {
                address.setText(profile.getCountryName());
            } else {
                String countryName = profile.getCountryName();
                address.setText(context.getString(R.string.address, profile.getCity(), countryName));
            }

            // The flag is an asset named after the lowercase country code.
            Uri uri = Uri.parse("file:///android_asset/flags/" + profile.getCountry().toLowerCase(Locale.ROOT) + ".png");
            GlideApp.with(context).load(uri).dontAnimate().into(country);

            // Slot 8 holds the follow counts: its dislikes feed the following number and its likes
            // the followers number. Both are hidden until stats arrive.
            if (stats != null) {
                following.setText(CountFormater.INSTANCE.format(stats.get(8).getDislikes()));
                followers.setText(CountFormater.INSTANCE.format(stats.get(8).getLikes()));
                followingContainer.setVisibility(View.VISIBLE);
                followersContainer.setVisibility(View.VISIBLE);
            } else {
                followingContainer.setVisibility(View.GONE);
                followersContainer.setVisibility(View.GONE);
            }

            // The photo change button appears only with me, and in that case the avatar spinner
            // follows profile.avatarLoading.
            if (me) {
                if (profile.avatarLoading) {
                    avatarProgress.setVisibility(View.VISIBLE);
                } else {
                    avatarProgress.setVisibility(View.GONE);
                }
                changePhoto.setVisibility(View.VISIBLE);
            } else {
                changePhoto.setVisibility(View.GONE);
                avatarProgress.setVisibility(View.GONE);
            }

            // The ring uses a different drawable for played and unplayed stories.
            if (profile.isHasStory()) {
                storyPlay.setVisibility(View.VISIBLE);

                if (profile.isPlayedStory()) {
                    circle.setBackgroundResource(R.drawable.story_round_old_white_big);
                } else {
                    circle.setBackgroundResource(R.drawable.story_round_new_white_big);
                }

                circle.setVisibility(View.VISIBLE);
            } else {
                storyPlay.setVisibility(View.GONE);
                circle.setVisibility(View.GONE);
            }
        }
    }
}
