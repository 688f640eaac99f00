/*
 * Connects the views of an inflated gallery-filter layout to a GalleryFilterFragment. The
 * constructor finds each required view under the given root, writes most of them into the
 * fragment's fields, and attaches click listeners that call the fragment's handler methods. Each
 * view that gets a listener is also kept in a private field here, so unbind can later detach
 * exactly those listeners. The constructor runs once and unbind may run at most once after it,
 * because a second unbind throws. While bound, the fragment fields set here point at live views,
 * and after unbind every one of them is null.
 */
package cz.pritanex.pritanex.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pritanex.pritanex.R;

/**
 * Implements Unbinder, so the fragment can keep this object and release the bindings through the
 * interface alone when its view goes away.
 */
public class GalleryFilterFragment_ViewBinding implements Unbinder
{
    /**
     * The fragment being bound. It is non-null from construction until unbind, and unbind uses
     * null here to detect a repeated call.
     */
    private GalleryFilterFragment target;

    /**
     * Each field holds one clicked view, so unbind can clear its listener. That includes views
     * that have no fragment field, such as the type, search, refresh and back buttons. These
     * fields are never reassigned after the constructor.
     */
    private View view7f0a03c2;
    private View view7f0a03c3;
    private View view7f0a03b7;
    private View view7f0a03b9;
    private View view7f0a03b5;
    private View view7f0a03ba;
    private View view7f0a03b8;
    private View view7f0a03a4;
    private View view7f0a03be;
    private View view7f0a03bf;
    private View view7f0a03c6;
    private View view7f0a03a7;
    private View view7f0a03a9;
    private View view7f0a03ab;
    private View view7f0a03ae;
    private View view7f0a03b0;
    private View view7f0a03b1;
    private View view7f0a0413;
    private View view7f0a0415;
    private View view7f0a0417;
    private View view7f0a03c1;
    private View view7f0a03c0;
    private View view7f0a00fa;

    /**
     * The order of lookups has no effect on the result, but any failure stops construction
     * partway. Views found before the failure keep their listeners, and no Unbinder is returned to
     * remove them.
     */
    public GalleryFilterFragment_ViewBinding(final GalleryFilterFragment target, View source)
    {
        this.target = target;

        // One local variable is reused for every lookup. Each value is copied into its own field
        // before the next lookup overwrites it.
        View view;
        // findRequiredView throws IllegalStateException if the id is not under source. The quoted
        // text names the field and method so the error says which binding failed.
        view = Utils.findRequiredView(source, R.id.gallery_filter_span_2, "field 'span2' and method 'doSpan2'");
        // castView fails if the found view is not an ImageButton, so a layout change of the widget
        // type shows up here at bind time, not later in the fragment.
        target.span2 = Utils.castView(view, R.id.gallery_filter_span_2, "field 'span2'", ImageButton.class);
        // Kept so unbind can reach this view after the fragment field has been cleared.
        view7f0a03c2 = view;
        // DebouncingOnClickListener shares one enabled flag across all its instances and turns it
        // back on through a posted runnable. Two taps handled before that runnable runs reach only
        // the first handler, even if they land on different views bound here.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                // Called on the main thread, inside the debounced click, with no arguments.
                target.doSpan2();
            }
        });
        view = Utils.findRequiredView(source, R.id.gallery_filter_span_3, "field 'span3' and method 'doSpan3'");
        target.span3 = Utils.castView(view, R.id.gallery_filter_span_3, "field 'span3'", ImageButton.class);
        view7f0a03c3 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.doSpan3();
            }
        });
        // The field name differs from the id name, so renaming either one in the layout needs this
        // line changed to match.
        view = Utils.findRequiredView(source, R.id.gallery_filter_from_extra, "field 'fromRecommended' and method 'doFromRecommended'");
        target.fromRecommended = Utils.castView(view, R.id.gallery_filter_from_extra, "field 'fromRecommended'", LinearLayout.class);
        view7f0a03b7 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                // Unlike its sibling handlers, this one receives the clicked view.
                target.doFromRecommended(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.gallery_filter_from_new, "field 'fromNew' and method 'doFromNew'");
        target.fromNew = Utils.castView(view, R.id.gallery_filter_from_new, "field 'fromNew'", LinearLayout.class);
        view7f0a03b9 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.doFromNew();
            }
        });
        view = Utils.findRequiredView(source, R.id.gallery_filter_from_best, "field 'fromBest' and method 'doFromBest'");
        target.fromBest = Utils.castView(view, R.id.gallery_filter_from_best, "field 'fromBest'", LinearLayout.class);
        view7f0a03b5 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.doFromBest();
            }
        });
        view = Utils.findRequiredView(source, R.id.gallery_filter_from_visit, "field 'fromVisit' and method 'doFromVisit'");
        target.fromVisit = Utils.castView(view, R.id.gallery_filter_from_visit, "field 'fromVisit'", LinearLayout.class);
        view7f0a03ba = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.doFromVisit();
            }
        });
        view = Utils.findRequiredView(source, R.id.gallery_filter_from_fav, "field 'fromFav' and method 'doFromFav'");
        target.fromFav = Utils.castView(view, R.id.gallery_filter_from_fav, "field 'fromFav'", LinearLayout.class);
        view7f0a03b8 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.doFromFav();
            }
        });
        // Bound only as a field, with no listener, so unbind nulls the fragment field and has no
        // listener to clear.
        target.timeContainer = Utils.findRequiredViewAsType(source, R.id.time_container, "field 'timeContainer'", HorizontalScrollView.class);
        view = Utils.findRequiredView(source, R.id.gallery_filter_all, "field 'timeAll' and method 'doTimeAll'");
        target.timeAll = Utils.castView(view, R.id.gallery_filter_all, "field 'timeAll'", LinearLayout.class);
        view7f0a03a4 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.doTimeAll();
            }
        });
        view = Utils.findRequiredView(source, R.id.gallery_filter_month, "field 'timeMonth' and method 'doTimeMonth'");
        target.timeMonth = Utils.castView(view, R.id.gallery_filter_month, "field 'timeMonth'", LinearLayout.class);
        view7f0a03be = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.doTimeMonth();
            }
        });
        // The field is timeThreeM but the handler is doTimeThreeMonths. Both strings must match
        // the fragment's actual members for the error messages to be accurate.
        view = Utils.findRequiredView(source, R.id.gallery_filter_months, "field 'timeThreeM' and method 'doTimeThreeMonths'");
        target.timeThreeM = Utils.castView(view, R.id.gallery_filter_months, "field 'timeThreeM'", LinearLayout.class);
        view7f0a03bf = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.doTimeThreeMonths();
            }
        });
        view = Utils.findRequiredView(source, R.id.gallery_filter_year, "field 'timeYear' and method 'doTimeYear'");
        target.timeYear = Utils.castView(view, R.id.gallery_filter_year, "field 'timeYear'", LinearLayout.class);
        view7f0a03c6 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.doTimeYear();
            }
        });
        // These three TextViews get no listener. Clicks are handled by the separate
        // gallery_type_*_btn views bound further down.
        target.typeAll = Utils.findRequiredViewAsType(source, R.id.gallery_type_all, "field 'typeAll'", TextView.class);
        target.typePhoto = Utils.findRequiredViewAsType(source, R.id.gallery_type_photo, "field 'typePhoto'", TextView.class);
        target.typeVideo = Utils.findRequiredViewAsType(source, R.id.gallery_type_video, "field 'typeVideo'", TextView.class);
        // Each of the three choose buttons is paired with a container and a clear button bound
        // below. The fragment may show or hide them together, but nothing here links them.
        view = Utils.findRequiredView(source, R.id.gallery_filter_choose_countries, "field 'countriesBtn' and method 'selectCountries'");
        target.countriesBtn = Utils.castView(view, R.id.gallery_filter_choose_countries, "field 'countriesBtn'", Button.class);
        view7f0a03a7 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.selectCountries();
            }
        });
        view = Utils.findRequiredView(source, R.id.gallery_filter_choose_fishes, "field 'fishesBtn' and method 'selectFishes'");
        target.fishesBtn = Utils.castView(view, R.id.gallery_filter_choose_fishes, "field 'fishesBtn'", Button.class);
        view7f0a03a9 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.selectFishes();
            }
        });
        view = Utils.findRequiredView(source, R.id.gallery_filter_choose_fishings, "field 'fishingsBtn' and method 'selectFishings'");
        target.fishingsBtn = Utils.castView(view, R.id.gallery_filter_choose_fishings, "field 'fishingsBtn'", Button.class);
        view7f0a03ab = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.selectFishings();
            }
        });
        // The containers are only looked up as LinearLayout. A different widget type in the layout
        // would make this call throw.
        target.countriesBtnContainer = Utils.findRequiredViewAsType(source, R.id.gallery_filter_choose_countries_container, "field 'countriesBtnContainer'", LinearLayout.class);
        target.fishesBtnContainer = Utils.findRequiredViewAsType(source, R.id.gallery_filter_choose_fishes_container, "field 'fishesBtnContainer'", LinearLayout.class);
        target.fishingsBtnContainer = Utils.findRequiredViewAsType(source, R.id.gallery_filter_choose_fishings_container, "field 'fishingsBtnContainer'", LinearLayout.class);
        // The three text inputs get no listeners here, so any text handling must be set up by the
        // fragment itself.
        target.inputCity = Utils.findRequiredViewAsType(source, R.id.gallery_filter_item_city, "field 'inputCity'", EditText.class);
        target.sizeFrom = Utils.findRequiredViewAsType(source, R.id.gallery_filter_item_size_from, "field 'sizeFrom'", EditText.class);
        target.sizeTo = Utils.findRequiredViewAsType(source, R.id.gallery_filter_item_size_to, "field 'sizeTo'", EditText.class);
        // The field and the click method share the name clearCountries. The description string
        // lists both so a missing id reports both uses.
        view = Utils.findRequiredView(source, R.id.gallery_filter_item_clear_countries, "field 'clearCountries' and method 'clearCountries'");
        target.clearCountries = Utils.castView(view, R.id.gallery_filter_item_clear_countries, "field 'clearCountries'", ImageButton.class);
        view7f0a03ae = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.clearCountries();
            }
        });
        view = Utils.findRequiredView(source, R.id.gallery_filter_item_clear_fishes, "field 'clearFishes' and method 'clearFishes'");
        target.clearFishes = Utils.castView(view, R.id.gallery_filter_item_clear_fishes, "field 'clearFishes'", ImageButton.class);
        view7f0a03b0 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.clearFishes();
            }
        });
        view = Utils.findRequiredView(source, R.id.gallery_filter_item_clear_fishings, "field 'clearFishings' and method 'clearFishings'");
        target.clearFishings = Utils.castView(view, R.id.gallery_filter_item_clear_fishings, "field 'clearFishings'", ImageButton.class);
        view7f0a03b1 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.clearFishings();
            }
        });
        // Bound only for its click, with no fragment field. The view survives solely in the field
        // set next, which unbind relies on.
        view = Utils.findRequiredView(source, R.id.gallery_type_all_btn, "method 'changeType'");
        view7f0a0413 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                // All three type buttons call the same method with the clicked view. For example,
                // a tap on gallery_type_photo_btn passes that button, so changeType must tell the
                // cases apart by the view's id.
                target.changeType(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.gallery_type_photo_btn, "method 'changeType'");
        view7f0a0415 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.changeType(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.gallery_type_video_btn, "method 'changeType'");
        view7f0a0417 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.changeType(p0);
            }
        });
        // Like the type buttons, search, refresh and back are looked up only to attach a handler.
        view = Utils.findRequiredView(source, R.id.gallery_filter_search, "method 'search'");
        view7f0a03c1 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.search();
            }
        });
        view = Utils.findRequiredView(source, R.id.gallery_filter_refresh, "method 'refresh'");
        view7f0a03c0 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.refresh();
            }
        });
        view = Utils.findRequiredView(source, R.id.gallery_filter_back, "method 'backClick'");
        // This is the last clicked view to be stored. Its id lies outside the range of the others,
        // which does not matter, since only the reference is used.
        view7f0a00fa = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.backClick();
            }
        });
    }

    /**
     * Clears the fragment's view fields, then removes every click listener set in the constructor.
     * Each anonymous listener captures the fragment, so a listener left in place would still reach
     * a fragment whose view is gone.
     */
    @Override
    public void unbind()
    {
        // A local copy is used because the field is nulled before the fragment's members are
        // cleared.
        GalleryFilterFragment target = this.target;
        // A second call finds null and throws, so the caller must not unbind twice, for example
        // from both onDestroyView and another teardown path.
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared first, so even if a later step fails, the binding counts as released and another
        // call throws rather than repeating work.
        this.target = null;

        // These are the same fields the constructor set, including those without listeners such as
        // timeContainer and the type TextViews. Any new binding needs a matching line here.
        target.span2 = null;
        target.span3 = null;
        target.fromRecommended = null;
        target.fromNew = null;
        target.fromBest = null;
        target.fromVisit = null;
        target.fromFav = null;
        target.timeContainer = null;
        target.timeAll = null;
        target.timeMonth = null;
        target.timeThreeM = null;
        target.timeYear = null;
        target.typeAll = null;
        target.typePhoto = null;
        target.typeVideo = null;
        target.countriesBtn = null;
        target.fishesBtn = null;
        target.fishingsBtn = null;
        target.countriesBtnContainer = null;
        target.fishesBtnContainer = null;
        target.fishingsBtnContainer = null;
        target.inputCity = null;
        target.sizeFrom = null;
        target.sizeTo = null;
        target.clearCountries = null;
        target.clearFishes = null;
        target.clearFishings = null;

        // Setting the listener to null drops the reference back to the fragment, and the field is
        // nulled next. The pairs can run in any order, since each touches only its own view.
        view7f0a03c2.setOnClickListener(null);
        view7f0a03c2 = null;
        view7f0a03c3.setOnClickListener(null);
        view7f0a03c3 = null;
        view7f0a03b7.setOnClickListener(null);
        view7f0a03b7 = null;
        view7f0a03b9.setOnClickListener(null);
        view7f0a03b9 = null;
        view7f0a03b5.setOnClickListener(null);
        view7f0a03b5 = null;
        view7f0a03ba.setOnClickListener(null);
        view7f0a03ba = null;
        view7f0a03b8.setOnClickListener(null);
        view7f0a03b8 = null;
        view7f0a03a4.setOnClickListener(null);
        view7f0a03a4 = null;
        view7f0a03be.setOnClickListener(null);
        view7f0a03be = null;
        view7f0a03bf.setOnClickListener(null);
        view7f0a03bf = null;
        view7f0a03c6.setOnClickListener(null);
        view7f0a03c6 = null;
        view7f0a03a7.setOnClickListener(null);
        view7f0a03a7 = null;
        view7f0a03a9.setOnClickListener(null);
        view7f0a03a9 = null;
        view7f0a03ab.setOnClickListener(null);
        view7f0a03ab = null;
        view7f0a03ae.setOnClickListener(null);
        view7f0a03ae = null;
        view7f0a03b0.setOnClickListener(null);
        view7f0a03b0 = null;
        view7f0a03b1.setOnClickListener(null);
        view7f0a03b1 = null;
        // The three type buttons had no fragment field, so this is the only place their listeners
        // are removed.
        view7f0a0413.setOnClickListener(null);
        view7f0a0413 = null;
        view7f0a0415.setOnClickListener(null);
        view7f0a0415 = null;
        view7f0a0417.setOnClickListener(null);
        view7f0a0417 = null;
        view7f0a03c1.setOnClickListener(null);
        view7f0a03c1 = null;
        view7f0a03c0.setOnClickListener(null);
        view7f0a03c0 = null;
        // This is the final pair. After it, this object holds no views and no fragment, and it
        // cannot be used again.
        view7f0a00fa.setOnClickListener(null);
        view7f0a00fa = null;
    }
}
