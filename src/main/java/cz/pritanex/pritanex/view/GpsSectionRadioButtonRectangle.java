/*
 * A selectable card built from two stacked layers: a normal layer that is always shown and an
 * active layer, in the active colors, that is made visible or invisible to show the checked state.
 * The constructor reads colors, title, sizes and icon resources from styled attributes before init
 * builds both layers, and onMeasure then sizes each icon from the radius value or collapses it. A
 * click calls setChecked(true), which notifies the one registered listener. The nested
 * GpsRadioButtonsGroup is that listener: after a click it leaves only the clicked button checked
 * and reports its selected list onward, while chooseAll checks every button.
 */
package cz.pritanex.pritanex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.pritanex.pritanex.R;

import java.util.ArrayList;
import java.util.List;

public class GpsSectionRadioButtonRectangle extends RelativeLayout implements View.OnClickListener {

    private int bgColorNormal;
    private int bgColorActive;
    private int textColorNormal;
    private int textColorActive;
    private String text;
    private String desc;
    private float radius;
    private float space;
    private float titleSize;
    private float descSize;

    private boolean checked;
    private GpsRadioButtonCheckedChangeListener checkedListener;
    private int iconId;
    private int iconWId;

    private LinearLayout bg;
    private ImageView icon;
    private ImageView icon2;

    public GpsSectionRadioButtonRectangle(Context context) {
        this(context, null);
    }

    public GpsSectionRadioButtonRectangle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GpsSectionRadioButtonRectangle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Defaults are set before the attributes are read because they serve as the fallbacks
        // passed to getColor.
        bgColorNormal = Color.WHITE;
        bgColorActive = Color.RED;
        textColorNormal = Color.RED;
        textColorActive = Color.WHITE;

        checked = false;
        iconId = 0;
        iconWId = 0;

        // With the one-argument constructor attrs is null, so every read below returns its
        // fallback.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.GpsSectionRadioButton, 0, 0);

        try {
            bgColorNormal = a.getColor(2, bgColorNormal);
            bgColorActive = a.getColor(0, bgColorActive);
            textColorNormal = a.getColor(3, textColorNormal);
            textColorActive = a.getColor(1, textColorActive);
            text = a.getString(11);
            desc = a.getString(5);
            // The fallbacks are raw pixel values: the title is 14 px and the icons and spacing 0
            // px when the attributes are absent.
            titleSize = a.getDimensionPixelSize(12, 14);
            descSize = a.getDimensionPixelSize(4, 10);
            radius = a.getDimensionPixelSize(9, 0);
            space = a.getDimensionPixelSize(10, 0);
            iconId = a.getResourceId(6, 0);
            iconWId = a.getResourceId(8, 0);
        } finally {
            // Recycling in finally returns the TypedArray even when a read throws.
            a.recycle();
        }

        // init must run after the attributes are read, since it copies colors, text, sizes and
        // icon ids into the child views it creates.
        init();
    }

    /**
     * Icons are square, with a side of radius pixels; a radius of 48 gives 48×48. An icon with no
     * resource id is set to 0×0, and only its bottom margin still takes room.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (iconId != 0) {
            icon.getLayoutParams().height = (int) radius;
            icon.getLayoutParams().width = (int) radius;
        } else {
            icon.getLayoutParams().height = 0;
            icon.getLayoutParams().width = 0;
        }
        if (iconWId != 0) {
            icon2.getLayoutParams().height = (int) radius;
            icon2.getLayoutParams().width = (int) radius;
        } else {
            icon2.getLayoutParams().height = 0;
            icon2.getLayoutParams().width = 0;
        }
    }

    /**
     * The padding set on this view is moved onto both inner layers, so their card backgrounds
     * reach the view's edges while the content keeps its inset.
     */
    private void init() {
        int padL = getPaddingLeft();
        int padR = getPaddingRight();
        int padT = getPaddingTop();
        int padB = getPaddingBottom();

        setPadding(0, 0, 0, 0);

        LinearLayout b = new LinearLayout(getContext());
        b.setOrientation(LinearLayout.VERTICAL);
        b.setGravity(Gravity.CENTER);
        b.setPadding(padL, padT, padR, padB);
        LayoutParams bLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        bLp.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);
        b.setLayoutParams(bLp);
        b.setBackgroundColor(bgColorNormal);
        // mutate() gives this layer its own drawable state, so recoloring it leaves other users of
        // gps_section_card unchanged; the cast requires that resource to be a GradientDrawable.
        GradientDrawable background = (GradientDrawable) getResources().getDrawable(R.drawable.gps_section_card).mutate();
        background.setColor(bgColorNormal);
        b.setBackground(background);

        icon = new ImageView(getContext());
        icon.setImageResource(iconId);
        // addView gives the icon LinearLayout.LayoutParams, which the cast that sets the bottom
        // margin relies on, so the icon must be added before that margin is set.
        b.addView(icon);

        ((LinearLayout.LayoutParams) icon.getLayoutParams()).bottomMargin = (int) space;

        LinearLayout textBox = new LinearLayout(getContext());
        textBox.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        textBox.setOrientation(LinearLayout.VERTICAL);
        TextView t = new TextView(getContext());
        // checked is always false while init runs, so this title starts in textColorNormal and
        // setChecked never recolors it, because the active layer has its own title.
        t.setTextColor(checked ? textColorActive : textColorNormal);
        t.setGravity(Gravity.CENTER);
        t.setText(text);
        // An extra spacing of -6 px with multiplier 1 draws wrapped title lines closer together.
        t.setLineSpacing(-6, 1);
        t.setAllCaps(false);
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        // The bold typeface is loaded once and shared with the active layer's title.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/open_sans_bold.ttf");
        t.setTypeface(typeface);
        t.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        textBox.addView(t);

        Typeface.createFromAsset(getContext().getAssets(), "fonts/open_sans_regular.ttf");

        b.addView(textBox);

        setGravity(Gravity.CENTER);
        // The normal layer is added first; the active layer, added last, is drawn over it, so
        // making it visible covers the normal layer completely.
        addView(b);

        bg = new LinearLayout(getContext());
        bg.setOrientation(LinearLayout.VERTICAL);
        bg.setGravity(Gravity.CENTER);
        bg.setPadding(padL, padT, padR, padB);
        bLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        bLp.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);
        bg.setLayoutParams(bLp);
        bg.setBackgroundColor(bgColorActive);
        GradientDrawable background2 = (GradientDrawable) getResources().getDrawable(R.drawable.gps_section_card).mutate();
        background2.setColor(bgColorActive);
        bg.setBackground(background2);
        // The visibility is applied again by onAttachedToWindow and by setChecked.
        bg.setVisibility(checked ? VISIBLE : INVISIBLE);

        icon2 = new ImageView(getContext());
        icon2.setImageResource(iconWId);
        // The active icon is tinted plain white whatever textColorActive is.
        icon2.setColorFilter(Color.WHITE);
        bg.addView(icon2);

        ((LinearLayout.LayoutParams) icon2.getLayoutParams()).bottomMargin = (int) space;

        LinearLayout textBox2 = new LinearLayout(getContext());
        textBox2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        textBox2.setOrientation(LinearLayout.VERTICAL);
        TextView t2 = new TextView(getContext());
        t2.setTextColor(textColorActive);
        t2.setGravity(Gravity.CENTER);
        t2.setText(text);
        t2.setAllCaps(false);
        t2.setLineSpacing(-6, 1);
        t2.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        t2.setTypeface(typeface);
        t2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        textBox2.addView(t2);

        bg.addView(textBox2);

        addView(bg);

        setOnClickListener(this);
    }

    /**
     * Only one listener is held, so adding a button to a second group replaces the first group's
     * listener.
     */
    private void setCheckedListener(GpsRadioButtonCheckedChangeListener checkedListener) {
        this.checkedListener = checkedListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (checked) {
            bg.setVisibility(VISIBLE);
        } else if (!checked) {
            bg.setVisibility(INVISIBLE);
        }
    }

    /**
     * checked is stored before the listener runs, so the group reads the new state. With notify
     * false the group is not called, which it relies on to recheck a button without recursion.
     * Trace for a click on B while A is checked: the group clears A and B, silently rechecks B and
     * adds it to selected, and B's layer is then shown.
     */
    public void setChecked(boolean checked, boolean notify) {
        this.checked = checked;
        if (notify && checkedListener != null) {
            checkedListener.onCheckedChange(this);
        }
        if (checked) {
            bg.setVisibility(VISIBLE);
        } else if (!checked) {
            bg.setVisibility(INVISIBLE);
        }
    }

    public void setChecked(boolean checked) {
        setChecked(checked, true);
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public void onClick(View v) {
        setChecked(true);
    }

    private interface GpsRadioButtonCheckedChangeListener {
        void onCheckedChange(GpsSectionRadioButtonRectangle gpsSectionRadioButtonRectangle);
    }

    public static class GpsRadioButtonsGroup implements GpsRadioButtonCheckedChangeListener {

        private GpsRadioButtonsGroupListener listener;
        private List<GpsSectionRadioButtonRectangle> selected;
        private List<GpsSectionRadioButtonRectangle> buttons;

        /**
         * The lists are stored, not copied, so add and clearAll change the caller's lists. Each
         * preselected button is checked through the notifying setChecked, so the group handles it
         * as it would a click; no group listener is set yet, so nothing is reported.
         */
        public GpsRadioButtonsGroup(List<GpsSectionRadioButtonRectangle> buttons, List<GpsSectionRadioButtonRectangle> selected) {
            this.buttons = buttons;
            this.selected = selected;
            for (GpsSectionRadioButtonRectangle b : buttons) {
                b.setCheckedListener(this);
            }
            for (GpsSectionRadioButtonRectangle b : selected) {
                b.setChecked(true);
            }
        }

        /**
         * The button's current checked state is recorded as it is, without unchecking the others.
         * It returns this for chaining.
         */
        public GpsRadioButtonsGroup add(GpsSectionRadioButtonRectangle button) {
            buttons.add(button);
            if (button.checked) {
                selected.add(button);
            }
            button.setCheckedListener(this);
            return this;
        }

        public void setCheckedChangeListener(GpsRadioButtonsGroupListener listener) {
            this.listener = listener;
        }

        @Override
        public void onCheckedChange(GpsSectionRadioButtonRectangle gpsSectionRadioButtonRectangle) {
            if (!gpsSectionRadioButtonRectangle.checked) {
                selected.remove(gpsSectionRadioButtonRectangle);
            } else {
                clearAll();
                gpsSectionRadioButtonRectangle.setChecked(true, false);
                selected.add(gpsSectionRadioButtonRectangle);
            }
            if (listener != null) {
                listener.onCheckedChange(selected);
            }
        }

        /**
         * Unchecks every button and empties selected without notifying the buttons or the group
         * listener.
         */
        public void clearAll() {
            if (selected == null) {
                selected = new ArrayList<>();
            }
            selected.clear();
            for (GpsSectionRadioButtonRectangle b : buttons) {
                b.setChecked(false, false);
            }
        }

        /**
         * id is an index into buttons, not a view id. Checking goes through the notifying
         * setChecked, so the group listener receives the result.
         */
        public void select(int id) {
            buttons.get(id).setChecked(true);
        }

        /**
         * Checks every button silently and then reports the full list once.
         */
        public void chooseAll() {
            if (selected == null) {
                selected = new ArrayList<>();
            }
            selected.clear();
            for (GpsSectionRadioButtonRectangle b : buttons) {
                b.setChecked(true, false);
                selected.add(b);
            }
            if (listener != null) {
                listener.onCheckedChange(selected);
            }
        }

        public interface GpsRadioButtonsGroupListener {
            void onCheckedChange(List<GpsSectionRadioButtonRectangle> buttons);
        }
    }
}
