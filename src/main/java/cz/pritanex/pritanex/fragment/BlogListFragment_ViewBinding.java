/*
 * Connects a BlogListFragment to its inflated views. The constructor looks up six required views
 * by id and stores them in the fragment's fields, then routes debounced clicks on the add button
 * to addToBlog. unbind must be called once afterwards: it nulls those fields and removes the click
 * listener, and a second call throws.
 */
package cz.pritanex.pritanex.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.view.ReallyRefreshLayout;

public class BlogListFragment_ViewBinding implements Unbinder {
  private BlogListFragment target;

  /**
   * Kept so that unbind can remove the click listener from the same view.
   */
  private View view7f0a012c;

  @UiThread
  public BlogListFragment_ViewBinding(final BlogListFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws, naming the field in its message, when the id is missing or
    // the view has a different type.
    target.toolBar = Utils.findRequiredViewAsType(source, R.id.blog_tool_bar, "field 'toolBar'", FrameLayout.class);
    target.root = Utils.findRequiredViewAsType(source, R.id.blog_list_root, "field 'root'", RelativeLayout.class);
    target.reallyRefresh = Utils.findRequiredViewAsType(source, R.id.blog_really_refresh, "field 'reallyRefresh'", ReallyRefreshLayout.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.blog_list_app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
    target.headerLayout = Utils.findRequiredViewAsType(source, R.id.blog_list_header, "field 'headerLayout'", FrameLayout.class);
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.blog_list_coordinator_layout, "field 'coordinatorLayout'", CoordinatorLayout.class);
    view = Utils.findRequiredView(source, R.id.blog_add, "method 'addToBlog'");
    view7f0a012c = view;
    // Debouncing drops rapid repeat clicks before they reach addToBlog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.addToBlog();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BlogListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes a second unbind throw instead of running twice.
    this.target = null;

    target.toolBar = null;
    target.root = null;
    target.reallyRefresh = null;
    target.appBarLayout = null;
    target.headerLayout = null;
    target.coordinatorLayout = null;

    view7f0a012c.setOnClickListener(null);
    view7f0a012c = null;
  }
}
