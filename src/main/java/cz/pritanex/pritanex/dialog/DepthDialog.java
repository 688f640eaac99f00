/*
 * Shows a small dialog for entering a depth as an integer, limited by an input filter built with 0
 * and 999, with a preview icon redrawn from the typed text, and reports the value to a
 * DepthListener. onCreateDialog removes the title, onStart sizes the window to its content on a
 * transparent background, and onCreateView inflates the layout, opens the keyboard and wires the
 * button and preview. onAttach picks the listener, with the parent fragment taking precedence over
 * the activity. Fitting the window to the system bars is turned off when the view is created and
 * turned back on when it is destroyed.
 */
package cz.pritanex.pritanex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.DialogFragment;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.util.InputFilterMinMax;
import cz.pritanex.pritanex.view.GpsSectionCircle;

/**
 * Dialog input depth.
 */
public class DepthDialog extends DialogFragment {

	/**
	 * Set from the icon's measured width once layout has run; until then it stays 0 and the
	 * preview bitmaps are requested with that width.
	 */
	int iconWidth = 0;
	/**
	 * May stay null when neither the activity nor the parent fragment implements DepthListener;
	 * the button then only closes the dialog.
	 */
	private DepthListener listener;

	public static DepthDialog newInstance() {
		return new DepthDialog();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = super.onCreateDialog(savedInstanceState);
		Window window = dialog.getWindow();
		// Requesting a window feature has to happen before content is added, which is why it sits
		// here rather than in onCreateView.
		window.requestFeature(Window.FEATURE_NO_TITLE);

		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null) {
			int width = WindowManager.LayoutParams.WRAP_CONTENT;
			int height = WindowManager.LayoutParams.WRAP_CONTENT;
			dialog.getWindow().setLayout(width, height);
			// The transparent background lets only the inflated layout's own drawing show around
			// the wrapped content.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (getDialog() != null && getDialog().getWindow() != null) {
			// Restores the default that onCreateView switched off, so the window fits the system
			// bars again.
			WindowCompat.setDecorFitsSystemWindows(getDialog().getWindow(), true);
		}
	}

	@Override
	public @NonNull
	View onCreateView(final @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		final View root = inflater.inflate(R.layout.dialog_depth, container, false);

		// The IME inset type exists from API 30; a keyboard 800 px tall gives the root a bottom
		// padding of 800, and the insets are returned unconsumed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			// keep the content above the soft keyboard
			root.setOnApplyWindowInsetsListener((view, windowInsets) -> {
				Insets imeInsets = windowInsets.getInsets(WindowInsets.Type.ime());

				view.setPadding(0, 0,
								0, imeInsets.bottom);
				return windowInsets;
			});
		}

		if (getDialog() != null && getDialog().getWindow() != null) {
			// Drawing behind the system bars lets the insets listener above receive the keyboard
			// inset and apply it itself.
			WindowCompat.setDecorFitsSystemWindows(getDialog().getWindow(), false);
		}

		final EditText input = root.findViewById(R.id.input);

		final Button button = root.findViewById(R.id.button);

		// Posted so focus and the keyboard request run after the view is attached to the window.
		input.post(new Runnable() {
			public void run() {
				input.requestFocus();
				((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
		});

		// setFilters replaces any filters already on the field, including ones set in the layout.
		input.setFilters(new InputFilter[]{new InputFilterMinMax(0, 999)});

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blank field makes the button do nothing, so the dialog stays open until a
				// value is typed.
				if (!input.getText().toString().trim().isEmpty()) {
					if (listener != null) {
						listener.onInputDepth(Integer.parseInt(input.getText().toString()));
					}
					// The keyboard is hidden before dismissing so it does not stay up over the
					// underlying screen.
					InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

					dismiss();
				}
			}
		});


		ImageView depth = root.findViewById(R.id.icon);
		// The icon's width is only known after layout, so measuring and the first square preview
		// with the XX placeholder are posted.
		depth.post(new Runnable() {
			public void run() {
				iconWidth = depth.getWidth();
				depth.setImageBitmap(GpsSectionCircle.toDepthBitmap(iconWidth, iconWidth, "XX", getContext()));
			}
		});

		input.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = s.toString().trim();
				// Clearing the field brings the preview back to the XX placeholder instead of an
				// empty label.
				if (text.isEmpty()) {
					text = "XX";
				}
				depth.setImageBitmap(GpsSectionCircle.toDepthBitmap(iconWidth, iconWidth, text, getContext()));
			}
		});

		return root;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		if (context instanceof DepthListener) {
			listener = (DepthListener) context;
		}

		// Checked after the activity, so a parent fragment that implements DepthListener replaces
		// the activity as listener.
		if (getParentFragment() instanceof DepthListener) {
			listener = (DepthListener) getParentFragment();
		}
	}

	// region interface DepthListener

	public interface DepthListener {
		void onInputDepth(int depth);
	}
	// endregion
}
