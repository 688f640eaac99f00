/*
 * The constructor looks each view up in source once and casts it into the matching field on
 * target. For clickable views it also keeps the view in a private field and sets a debounced
 * listener that calls the target's handler. unbind reverses this: it nulls the target's fields,
 * removes every listener and drops the kept views. Construct the binding after the fragment's
 * layout is inflated and call unbind once; until then the binding holds target.
 */
package cz.pritanex.pritanex.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pritanex.pritanex.R;

/**
 * Binds BazzarFilterFragment's order, price and condition controls and its search, refresh, restart
 * and back buttons to its fields and click handlers. unbind undoes all of it.
 */
public class BazzarFilterFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses it to detect a second call.
   */
  private BazzarFilterFragment target;

  /**
   * Each clickable view is kept here, not only on target, because refresh, restart and
   * toolbar_back have no target field and unbind still has to clear their listeners.
   */
  private View view_bazzar_filter_from_new;

  private View view_bazzar_filter_from_cheap;

  private View view_bazzar_filter_from_expensive;

  private View view_bazzar_filter_state_all;

  private View view_bazzar_filter_state_0;

  private View view_bazzar_filter_state_1;

  private View view_bazzar_filter_state_2;

  private View view_bazzar_filter_search;

  private View view_bazzar_filter_refresh;

  private View view_restart;

  private View view_toolbar_back;

  /**
   * Must run on the main thread; source is the inflated root that holds every id looked up below.
   */
  @UiThread
  public BazzarFilterFragment_ViewBinding(final BazzarFilterFragment target, View source) {
    this.target = target;

    // Reused for each clickable view in turn before it is stored in its own field.
    View view;
    // Every view is required: a layout without one of these ids makes binding throw.
    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'emptyLayout'", ConstraintLayout.class);
    // One lookup serves both the field and the listener; the description names both, so a missing
    // id reports which member it broke.
    view = Utils.findRequiredView(source, R.id.bazzar_filter_from_new, "field 'fromNew' and method 'doFromNew'");
    // castView throws if the view is not a LinearLayout, naming field 'fromNew' in the message.
    target.fromNew = Utils.castView(view, R.id.bazzar_filter_from_new, "field 'fromNew'", LinearLayout.class);
    view_bazzar_filter_from_new = view;
    // butterknife's debouncing listener ignores further clicks on any such listener until the
    // re-enable step it posts after a click has run, so a double tap calls doFromNew once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doFromNew();
      }
    });
    view = Utils.findRequiredView(source, R.id.bazzar_filter_from_cheap, "field 'fromCheap' and method 'doFromCheap'");
    target.fromCheap = Utils.castView(view, R.id.bazzar_filter_from_cheap, "field 'fromCheap'", LinearLayout.class);
    view_bazzar_filter_from_cheap = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doFromCheap();
      }
    });
    view = Utils.findRequiredView(source, R.id.bazzar_filter_from_expensive, "field 'fromExpensive' and method 'doFromExpensive'");
    target.fromExpensive = Utils.castView(view, R.id.bazzar_filter_from_expensive, "field 'fromExpensive'", LinearLayout.class);
    view_bazzar_filter_from_expensive = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doFromExpensive();
      }
    });
    // The price fields get no listener, so no view field is kept for them.
    target.priceFrom = Utils.findRequiredViewAsType(source, R.id.bazzar_filter_price_from, "field 'priceFrom'", EditText.class);
    target.priceTo = Utils.findRequiredViewAsType(source, R.id.bazzar_filter_price_to, "field 'priceTo'", EditText.class);
    view = Utils.findRequiredView(source, R.id.bazzar_filter_state_all, "field 'stateAll' and method 'doStateAll'");
    target.stateAll = Utils.castView(view, R.id.bazzar_filter_state_all, "field 'stateAll'", LinearLayout.class);
    view_bazzar_filter_state_all = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doStateAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.bazzar_filter_state_0, "field 'state0' and method 'doState0'");
    target.state0 = Utils.castView(view, R.id.bazzar_filter_state_0, "field 'state0'", LinearLayout.class);
    view_bazzar_filter_state_0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doState0();
      }
    });
    view = Utils.findRequiredView(source, R.id.bazzar_filter_state_1, "field 'state1' and method 'doState1'");
    target.state1 = Utils.castView(view, R.id.bazzar_filter_state_1, "field 'state1'", LinearLayout.class);
    view_bazzar_filter_state_1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doState1();
      }
    });
    view = Utils.findRequiredView(source, R.id.bazzar_filter_state_2, "field 'state2' and method 'doState2'");
    target.state2 = Utils.castView(view, R.id.bazzar_filter_state_2, "field 'state2'", LinearLayout.class);
    view_bazzar_filter_state_2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doState2();
      }
    });
    // searchBtn is cast to Button, so the layout must have a Button or a subclass of it at this
    // id.
    view = Utils.findRequiredView(source, R.id.bazzar_filter_search, "field 'searchBtn' and method 'search'");
    target.searchBtn = Utils.castView(view, R.id.bazzar_filter_search, "field 'searchBtn'", Button.class);
    view_bazzar_filter_search = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.search();
      }
    });
    // Bound to a method only; target gets no field for this view.
    view = Utils.findRequiredView(source, R.id.bazzar_filter_refresh, "method 'refresh'");
    view_bazzar_filter_refresh = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.refresh();
      }
    });
    view = Utils.findRequiredView(source, R.id.restart, "method 'restart'");
    view_restart = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.restart();
      }
    });
    view = Utils.findRequiredView(source, R.id.toolbar_back, "method 'backClick'");
    view_toolbar_back = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backClick();
      }
    });
  }

  /**
   * Subclasses overriding unbind must call this one.
   */
  @Override
  @CallSuper
  public void unbind() {
    BazzarFilterFragment target = this.target;
    // A second call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so the check above fails on any later call.
    this.target = null;

    // Dropping the fragment's view references lets the views be freed while the fragment itself
    // lives on.
    target.emptyLayout = null;
    target.fromNew = null;
    target.fromCheap = null;
    target.fromExpensive = null;
    target.priceFrom = null;
    target.priceTo = null;
    target.stateAll = null;
    target.state0 = null;
    target.state1 = null;
    target.state2 = null;
    target.searchBtn = null;

    // Each listener is removed before its view is dropped, so a later click on a still-attached
    // view no longer calls into target.
    view_bazzar_filter_from_new.setOnClickListener(null);
    view_bazzar_filter_from_new = null;
    view_bazzar_filter_from_cheap.setOnClickListener(null);
    view_bazzar_filter_from_cheap = null;
    view_bazzar_filter_from_expensive.setOnClickListener(null);
    view_bazzar_filter_from_expensive = null;
    view_bazzar_filter_state_all.setOnClickListener(null);
    view_bazzar_filter_state_all = null;
    view_bazzar_filter_state_0.setOnClickListener(null);
    view_bazzar_filter_state_0 = null;
    view_bazzar_filter_state_1.setOnClickListener(null);
    view_bazzar_filter_state_1 = null;
    view_bazzar_filter_state_2.setOnClickListener(null);
    view_bazzar_filter_state_2 = null;
    view_bazzar_filter_search.setOnClickListener(null);
    view_bazzar_filter_search = null;
    view_bazzar_filter_refresh.setOnClickListener(null);
    view_bazzar_filter_refresh = null;
    view_restart.setOnClickListener(null);
    view_restart = null;
    view_toolbar_back.setOnClickListener(null);
    view_toolbar_back = null;
  }
}
