/*
 * Connects NotificationsFragment to its layout by finding the required refresh layout and putting
 * it into target.refreshLayout, and by wiring the read_all button to onReadAll through a
 * debouncing click listener. unbind undoes both and throws if it is called a second time.
 */
package cz.pritanex.pritanex.fragment;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pritanex.pritanex.R;

public class NotificationsFragment_ViewBinding implements Unbinder
{
	private NotificationsFragment target;

	private View readAllView;

	public NotificationsFragment_ViewBinding(final NotificationsFragment target, View source)
	{
		this.target = target;

		View view;
		target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.notifications_refresh, "field 'refreshLayout'", SwipeRefreshLayout.class);
		view = Utils.findRequiredView(source, R.id.read_all, "method 'onReadAll'");
		readAllView = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View clicked)
			{
				target.onReadAll();
			}
		});
	}

	@Override
	public void unbind()
	{
		NotificationsFragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.refreshLayout = null;

		// Removing the listener keeps the button from holding a reference to the fragment.
		readAllView.setOnClickListener(null);
		readAllView = null;
	}
}
