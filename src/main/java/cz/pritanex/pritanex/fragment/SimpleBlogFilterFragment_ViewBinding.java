/*
 * Wires SimpleBlogFilterFragment's layout to the fragment. The constructor looks up each required
 * view by id, stores the four order buttons in the fragment's fields and attaches click listeners
 * that call its handlers. unbind later clears those fields and listeners. The source view must
 * already hold all five ids, and unbind works once.
 */
package cz.pritanex.pritanex.fragment;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pritanex.pritanex.R;

/**
 * Binds the four order buttons and the search button of SimpleBlogFilterFragment to its fields
 * and click handlers. unbind undoes all of it.
 */
public class SimpleBlogFilterFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, and that null is how a second unbind is detected.
   */
  private SimpleBlogFilterFragment target;

  /**
   * Each clickable view is kept so that unbind can detach its listener.
   */
  private View viewFromNew;

  private View viewFromBest;

  private View viewFromVisit;

  private View viewFromDislikes;

  private View viewSearch;

  @UiThread
  public SimpleBlogFilterFragment_ViewBinding(final SimpleBlogFilterFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an error built from this description when the id is missing from
    // the layout, naming the field and method bound to it.
    view = Utils.findRequiredView(source, R.id.blog_filter_from_new, "field 'fromNew' and method 'doFromNew'");
    // castView checks that the found view is a Button before it is stored in the fragment field.
    target.fromNew = Utils.castView(view, R.id.blog_filter_from_new, "field 'fromNew'", Button.class);
    viewFromNew = view;
    // The debouncing listener ignores a rapid repeat click, so a double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doFromNew();
      }
    });
    view = Utils.findRequiredView(source, R.id.blog_filter_from_best, "field 'fromBest' and method 'doFromBest'");
    target.fromBest = Utils.castView(view, R.id.blog_filter_from_best, "field 'fromBest'", Button.class);
    viewFromBest = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doFromBest();
      }
    });
    view = Utils.findRequiredView(source, R.id.blog_filter_from_visit, "field 'fromVisit' and method 'doFromVisit'");
    target.fromVisit = Utils.castView(view, R.id.blog_filter_from_visit, "field 'fromVisit'", Button.class);
    viewFromVisit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doFromVisit();
      }
    });
    view = Utils.findRequiredView(source, R.id.blog_filter_from_dislikes, "field 'fromDislikes' and method 'doFromDislikes'");
    target.fromDislikes = Utils.castView(view, R.id.blog_filter_from_dislikes, "field 'fromDislikes'", Button.class);
    viewFromDislikes = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doFromDislikes();
      }
    });
    // The search button has no field in the fragment, only a click method, so just its view is
    // kept.
    view = Utils.findRequiredView(source, R.id.blog_filter_search, "method 'search'");
    viewSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.search();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SimpleBlogFilterFragment target = this.target;
    // A second unbind throws instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are cleared so the fragment keeps no references to its old views after unbind.
    target.fromNew = null;
    target.fromBest = null;
    target.fromVisit = null;
    target.fromDislikes = null;

    // The listeners are removed so the views no longer call into the fragment.
    viewFromNew.setOnClickListener(null);
    viewFromNew = null;
    viewFromBest.setOnClickListener(null);
    viewFromBest = null;
    viewFromVisit.setOnClickListener(null);
    viewFromVisit = null;
    viewFromDislikes.setOnClickListener(null);
    viewFromDislikes = null;
    viewSearch.setOnClickListener(null);
    viewSearch = null;
  }
}
