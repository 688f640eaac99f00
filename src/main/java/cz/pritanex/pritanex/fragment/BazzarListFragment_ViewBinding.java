/*
 * Looks up four required views in the source view by id and assigns them to the fragment's fields,
 * then routes clicks on the add view to the fragment's addToBlog. The constructor runs once per
 * inflated layout. Unbind undoes both steps and may run only once for that construction.
 */
package cz.pritanex.pritanex.fragment;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pritanex.pritanex.R;

/**
 * Connects BazzarListFragment's fields and its add-button click to views in the given layout.
 */
public class BazzarListFragment_ViewBinding implements Unbinder {
  private BazzarListFragment target;

  /**
   * Kept so that unbind can remove the click listener from the same view it was set on.
   */
  private View view_add_to_blog;

  @UiThread
  public BazzarListFragment_ViewBinding(final BazzarListFragment target, View source) {
    this.target = target;

    View view;
    // Every view is required: a layout without one of these ids makes binding throw.
    target.headerLayout = Utils.findRequiredViewAsType(source, R.id.blog_list_header, "field 'headerLayout'", FrameLayout.class);
    target.toolBar = Utils.findRequiredViewAsType(source, R.id.bazzar_tool_bar, "field 'toolBar'", FrameLayout.class);
    target.root = Utils.findRequiredViewAsType(source, R.id.bazzar_list_root, "field 'root'", ConstraintLayout.class);
    target.noResults = Utils.findRequiredViewAsType(source, R.id.manage_bazzar_no_results, "field 'noResults'", View.class);
    view = Utils.findRequiredView(source, R.id.add_to_blog, "method 'addToBlog'");
    view_add_to_blog = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addToBlog();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BazzarListFragment target = this.target;
    // A second unbind throws, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so unbind also fails fast if the field clearing below throws part way
    // through.
    this.target = null;

    target.headerLayout = null;
    target.toolBar = null;
    target.root = null;
    target.noResults = null;

    // Removing the listener drops the anonymous listener's reference to the fragment, so the
    // detached view no longer holds it.
    view_add_to_blog.setOnClickListener(null);
    view_add_to_blog = null;
  }
}
