/*
 * Builds a radio-button-like widget from a GpsSectionCircle stacked above an upper-case label.
 * Both are tinted with the configured colour when checked and with a grey when unchecked. A click
 * always checks the button. Only a change to checked reaches the private listener, which
 * GpsRadioButtonsGroup installs on each button. The group then unchecks the other buttons, unless
 * it runs in the all-coloured mode, and forwards the event to its own public listener.
 */
package cz.pritanex.pritanex.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cz.pritanex.pritanex.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GpsSectionRadioButton extends RelativeLayout implements View.OnClickListener {

    private boolean checked = false;

    private GpsSectionCircle circle;
    private TextView textView;
    private int circleColor = Color.WHITE;
    private int unActiveColor = Color.parseColor("#bfbfbf");
    private String text;
    private float titleSize;

    private GpsRadioButtonCheckedChangeListener checkedListener;

    private interface GpsRadioButtonCheckedChangeListener {

        void onCheckedChange(GpsSectionRadioButton button);
    }

    public GpsSectionRadioButton(Context context) {
        this(context, null);
    }

    public GpsSectionRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GpsSectionRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.GpsSectionRadioButton, 0, 0);

        try {
            // indices into the GpsSectionRadioButton styleable: circle color, text, title size
            circleColor = a.getColor(2, Color.WHITE);
            text = a.getString(11);
            // The fallback of 14 is a pixel count, matching the COMPLEX_UNIT_PX size applied in
            // init.
            titleSize = a.getDimensionPixelSize(12, 14);
        } finally {
            a.recycle();
        }

        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The circle is given 1/3.5 of the width offered here, e.g. 100px of 350px. Since the
        // children were already measured by super, the new width takes effect on the next layout
        // pass. The circle then makes its height match.
        circle.getLayoutParams().width = (int) (MeasureSpec.getSize(widthMeasureSpec) / 3.5);
    }

    private void init() {

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(CENTER_IN_PARENT, -1);
        linearLayout.setLayoutParams(layoutParams);

        circle = new GpsSectionCircle(getContext());
        // checked is still false here, so the circle and the label start in the inactive colour
        // until setChecked runs.
        circle.setColor(checked ? circleColor : unActiveColor);
        linearLayout.addView(circle);

        textView = new TextView(getContext());
        textView.setTextColor(checked ? circleColor : unActiveColor);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setText(text);
        textView.setAllCaps(true);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);

        AssetManager am = getContext().getAssets();
        // The bold font is loaded from the assets folder again for every button that is created.
        Typeface typeface = Typeface.createFromAsset(am,
                String.format(Locale.US, "fonts/%s", "open_sans_bold.ttf"));
        textView.setTypeface(typeface);

        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 20 raw pixels of space between the circle and the label, not scaled to screen density.
        textLayoutParams.topMargin = 20;
        textView.setLayoutParams(textLayoutParams);

        linearLayout.addView(textView);

        setGravity(Gravity.CENTER);
        addView(linearLayout);

        setOnClickListener(this);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // Any listener passed in is discarded and the button keeps itself as click handler, so a
        // click always calls setChecked(true).
        super.setOnClickListener(this);
    }

    private void setCheckedListener(GpsRadioButtonCheckedChangeListener listener) {
        this.checkedListener = listener;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;

        circle.setColor(checked ? circleColor : unActiveColor);
        textView.setTextColor(checked ? circleColor : unActiveColor);

        // Unchecking never notifies. The group relies on this when it unchecks the other buttons
        // from inside its own callback, which would otherwise recurse.
        if (checked && checkedListener != null)
            checkedListener.onCheckedChange(this);
    }

    @Override
    public void onClick(View v) {
        // Clicking a button that is already checked still notifies the group again.
        setChecked(true);
    }

    public static class GpsRadioButtonsGroup implements GpsRadioButtonCheckedChangeListener {

        private List<GpsSectionRadioButton> buttons = new ArrayList<>();
        private GpsRadioButtonsGroupListener listener;
        private boolean colored;

        public interface GpsRadioButtonsGroupListener {

            void onCheckedChange(GpsSectionRadioButton button);
        }

        public GpsRadioButtonsGroup(List<GpsSectionRadioButton> buttons, boolean allColored) {
            // The caller's list is kept as is, so add also appends to that list.
            this.buttons = buttons;
            this.colored = allColored;

            for (GpsSectionRadioButton button : buttons) {
                // Initial states are set before this group becomes the listener, so building the
                // group fires no group callbacks.
                button.setChecked(allColored);
                button.setCheckedListener(this);
            }
        }

        public GpsRadioButtonsGroup(List<GpsSectionRadioButton> buttons) {
            this(buttons, false);
        }

        public GpsRadioButtonsGroup add(GpsSectionRadioButton button) {
            buttons.add(button);
            button.setCheckedListener(this);

            return this;
        }

        public void setCheckedChangeListener(GpsRadioButtonsGroupListener listener) {
            this.listener = listener;
        }

        @Override
        public void onCheckedChange(GpsSectionRadioButton button) {

            // In coloured mode every button stays checked and clicks are only forwarded. Otherwise
            // the clicked button becomes the only checked one.
            if (!colored) {
                for (GpsSectionRadioButton btn : buttons) {
                    if (btn != button)
                        btn.setChecked(false);
                }
            }

            // The outside listener runs after the other buttons have been unchecked, so it sees
            // the final state.
            if (listener != null)
                listener.onCheckedChange(button);
        }
    }
}
