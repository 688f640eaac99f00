/*
 * Supplies a fragment whose only view is the inflated loading layout, and which reports the
 * analytics screen name "gallery_detail".
 */
package cz.pritanex.pritanex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.pritanex.pritanex.R;

/**
 * Provide loading
 */
public class GalleryPagerLoadingFragment extends BaseFragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false: the container only supplies layout parameters, and the fragment
    // framework adds the returned view itself.
    return inflater.inflate(R.layout.gallery_pager_loading_fragment, container, false);
  }

  @Override
  protected String getAnalyticsScreenName() {
    return "gallery_detail";
  }

  public static GalleryPagerLoadingFragment newInstance() {
    return new GalleryPagerLoadingFragment();
  }
}
