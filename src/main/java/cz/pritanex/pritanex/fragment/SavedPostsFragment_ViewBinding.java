/*
 * Finds the pager and the tab layout in the given view and assigns them to the fragment's fields,
 * failing if either is missing or has the wrong type. unbind clears both fields and drops the
 * target, so a second unbind throws IllegalStateException.
 */
package cz.pritanex.pritanex.fragment;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import cz.pritanex.pritanex.R;

public class SavedPostsFragment_ViewBinding implements Unbinder {
  private SavedPostsFragment target;

  public SavedPostsFragment_ViewBinding(SavedPostsFragment target, View source) {
    this.target = target;

    target.pager = Utils.findRequiredViewAsType(source, R.id.posts_pager, "field 'pager'", ViewPager.class);
    target.communityTabs = Utils.findRequiredViewAsType(source, R.id.communityTabs, "field 'communityTabs'", TabLayout.class);
  }

  @Override
  public void unbind() {
    SavedPostsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pager = null;
    target.communityTabs = null;
  }
}
