/*
 * Connects SimpleGalleryFilterFragment to its layout. The constructor looks up each view by id,
 * assigns the four order buttons to the fragment's fields, and routes clicks on them and on the
 * search button to the matching fragment methods. All five views are kept in fields so that unbind
 * can detach their listeners. unbind may run once; after it, the fragment's button fields are
 * null.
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

public class SimpleGalleryFilterFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null marks bindings that were already released.
   */
  private SimpleGalleryFilterFragment target;

  private View view2131362745;

  private View view2131362741;

  private View view2131362746;

  private View view2131362742;

  private View view2131362753;

  @UiThread
  public SimpleGalleryFilterFragment_ViewBinding(final SimpleGalleryFilterFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws, with the given description naming the field and method, when the id
    // is absent from source, so a layout missing any of these ids stops binding here.
    view = Utils.findRequiredView(source, R.id.gallery_filter_from_new, "field 'fromNew' and method 'doFromNew'");
    target.fromNew = Utils.castView(view, R.id.gallery_filter_from_new, "field 'fromNew'", Button.class);
    view2131362745 = view;
    // The debouncing listener ignores repeat clicks until the main thread has run again, so a
    // quick double tap runs doFromNew once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doFromNew();
      }
    });
    view = Utils.findRequiredView(source, R.id.gallery_filter_from_best, "field 'fromBest' and method 'doFromBest'");
    target.fromBest = Utils.castView(view, R.id.gallery_filter_from_best, "field 'fromBest'", Button.class);
    view2131362741 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doFromBest();
      }
    });
    view = Utils.findRequiredView(source, R.id.gallery_filter_from_visit, "field 'fromVisit' and method 'doFromVisit'");
    target.fromVisit = Utils.castView(view, R.id.gallery_filter_from_visit, "field 'fromVisit'", Button.class);
    view2131362746 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doFromVisit();
      }
    });
    view = Utils.findRequiredView(source, R.id.gallery_filter_from_dislikes, "field 'fromDislikes' and method 'doFromFav'");
    target.fromDislikes = Utils.castView(view, R.id.gallery_filter_from_dislikes, "field 'fromDislikes'", Button.class);
    view2131362742 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doFromFav();
      }
    });
    // The search button has no field in the fragment; only its click is bound, and the view is
    // kept just for unbind.
    view = Utils.findRequiredView(source, R.id.gallery_filter_search, "method 'search'");
    view2131362753 = view;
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
    SimpleGalleryFilterFragment target = this.target;
    // A second call throws instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fragment fields are cleared so the fragment keeps no reference to the views after unbinding.
    target.fromNew = null;
    target.fromBest = null;
    target.fromVisit = null;
    target.fromDislikes = null;

    // Each listener is removed so the views can no longer call into the fragment.
    view2131362745.setOnClickListener(null);
    view2131362745 = null;
    view2131362741.setOnClickListener(null);
    view2131362741 = null;
    view2131362746.setOnClickListener(null);
    view2131362746 = null;
    view2131362742.setOnClickListener(null);
    view2131362742 = null;
    view2131362753.setOnClickListener(null);
    view2131362753 = null;
  }
}
