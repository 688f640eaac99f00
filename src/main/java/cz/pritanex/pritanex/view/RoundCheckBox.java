/*
 * Round check box made by inflating a layout that holds an image and a label. Each constructor
 * resolves text and colour and then calls init, which inflates the layout and applies them. The
 * colour sets both the label colour and which of three check drawables is shown. A click flips the
 * checked flag, mirrors it into the image's selected state and reports the new state to the
 * listener.
 */
package cz.pritanex.pritanex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cz.pritanex.pritanex.R;

public class RoundCheckBox extends FrameLayout implements View.OnClickListener {
    /**
     * COLOR_WHITE and COLOR_BLUE are small codes that setColor translates, not ARGB values, while
     * COLOR_GRAY is a real ARGB colour.
     */
    public static final int COLOR_WHITE = 1;
    public static final int COLOR_BLUE = 2;
    public static final int COLOR_GRAY = Color.parseColor("#aebacd");
    private CheckedChangeListener changeListener;
    /**
     * Holds an ARGB value; init and setColor compare it with Color.WHITE and COLOR_GRAY to pick
     * the drawable.
     */
    private int color = Color.WHITE;
    private String text;
    private boolean checked = false;
    private ImageView img;
    private TextView tv;

    public RoundCheckBox(Context context) {
        this(context, null);
    }

    public RoundCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCheckBox(Context context, boolean finishedLoading) {
        super(context, null, 0);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                null,
                R.styleable.RoundCheckBox, 0, 0);

        try {
            // Raw styleable indices: 1 is the label text, 0 is the colour.
            text = a.getString(1);
            color = a.getColor(0, Color.WHITE);
        } finally {
            a.recycle();
        }

        // Overrides any colour read from attributes: gray when finishedLoading is true, white
        // otherwise.
        this.color = finishedLoading ? COLOR_GRAY : Color.WHITE;

        init();

        setOnClickListener(this);
    }


    public RoundCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.RoundCheckBox, 0, 0);

        try {
            text = a.getString(1);
            color = a.getColor(0, Color.WHITE);
        } finally {
            a.recycle();
        }

        init();

        setOnClickListener(this);
    }

    private void init() {
        // Must run before the findViewById calls; every constructor reaches it, so tv and img are
        // set once construction ends.
        inflate(getContext(), R.layout.round_checkbox_layout, this);

        img = findViewById(R.id.round_checkbox_img);
        tv = findViewById(R.id.round_checkbox_text);

        tv.setTextColor(color);
        // White gets the plain drawable, COLOR_GRAY the gray one, and any other colour, for
        // example #1B589B, the blue one.
        if (color == Color.WHITE) {
            img.setImageResource(R.drawable.round_check_box);
        } else if (color == COLOR_GRAY) {
            img.setImageResource(R.drawable.round_check_box_gray);
        } else {
            img.setImageResource(R.drawable.round_check_box_blue);
        }
        tv.setText(text);

        img.setSelected(checked);
    }

    /**
     * COLOR_WHITE maps to white and COLOR_BLUE to a fixed blue. Any other value is taken as an ARGB
     * colour.
     * Before init has run, only the field is updated.
     */
    public void setColor(int color) {
        switch (color) {
            case COLOR_WHITE:
                this.color = Color.WHITE;
                break;
            case COLOR_BLUE:
                this.color = Color.parseColor("#1B589B");
                break;
            default:
                this.color = color;
                break;
        }

        if (tv != null) {
            tv.setTextColor(this.color);
            if (this.color == Color.WHITE) {
                img.setImageResource(R.drawable.round_check_box);
            } else if (color == COLOR_BLUE || color == Color.BLUE) {
                img.setImageResource(R.drawable.round_check_box_blue);
            } else {
                img.setImageResource(R.drawable.round_check_box_gray);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Flips the flag before notifying, so the listener receives the new state.
        checked = !checked;
        if (img != null) {
            img.setSelected(checked);
        }
        if (changeListener != null) {
            changeListener.onCheckedChange(RoundCheckBox.this, checked);
        }
    }

    public void setCheckedChangeListener(CheckedChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void setText(String text) {
        this.text = text;

        if (tv != null) {
            tv.setText(text);
        }
    }

    /**
     * Updates the state silently; the listener is not called.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        if (img != null) {
            img.setSelected(this.checked);
        }
    }

    public void setChecked(boolean checked, boolean fireEvent) {
        this.checked = checked;
        if (img != null) {
            img.setSelected(this.checked);
        }
        // The listener runs only when fireEvent is true, even if the state did not change.
        if (fireEvent && changeListener != null) {
            changeListener.onCheckedChange(RoundCheckBox.this, checked);
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public interface CheckedChangeListener {
        void onCheckedChange(RoundCheckBox roundCheckBox, boolean checked);
    }
}
