/*
 * A panel that asks whether to refresh or edit, with a checkbox that remembers the choice. The
 * choice is saved in the "app" preferences and mirrored in a static field shared by all instances.
 * show either runs the remembered action through the callback right away or fades the panel in,
 * and show(true) forgets the remembered choice first.
 */
package cz.pritanex.pritanex.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cz.pritanex.pritanex.R;

public class ReallyRefreshLayout extends LinearLayout {

    private ImageButton cancel, refresh;
    private Button edit;
    private ImageView checkbox;

    private ReallyRefreshCallback callback;

    private static final String PREF_ACTION = "do_not_show_filters";

    private static final int ACTION_SHOW_DIALOG = 1;
    private static final int ACTION_REFRESH = 2;
    private static final int ACTION_EDIT = 3;

    /**
     * Being static, this value is shared by every instance for the life of the process; each init
     * reloads it from preferences.
     */
    private static int action = ACTION_SHOW_DIALOG;

    public ReallyRefreshLayout(Context context) {
        this(context, null);
    }

    public ReallyRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReallyRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.really_refresh_layout, this);

        SharedPreferences preferences = getContext().getSharedPreferences("app", Context.MODE_PRIVATE);
        // Without a stored value the panel is shown each time.
        action = preferences.getInt(PREF_ACTION, ACTION_SHOW_DIALOG);

        cancel = findViewById(R.id.really_refresh_cancel);
        refresh = findViewById(R.id.really_refresh_refresh);
        edit = findViewById(R.id.really_refresh_edit);
        checkbox = findViewById(R.id.really_refresh_more_img);

        LinearLayout checkboxLayout = findViewById(R.id.really_refresh_more);
        checkboxLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image's selected state is the checkbox value, read when refresh or edit is
                // pressed.
                checkbox.setSelected(!checkbox.isSelected());
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike refresh and edit, cancel hides the panel itself before notifying.
                hide();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        refresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onReallyRefresh();
                    // The choice is remembered only when a callback is set and after it runs.
                    // apply() writes in the background, while the static field changes at once so
                    // the next show uses it.
                    if (checkbox.isSelected()) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt(PREF_ACTION, ACTION_REFRESH);
                        editor.apply();
                        action = ACTION_REFRESH;
                    }
                }
            }
        });
        edit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onEdit();
                    if (checkbox.isSelected()) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt(PREF_ACTION, ACTION_EDIT);
                        editor.apply();
                        action = ACTION_EDIT;
                    }
                }
            }
        });
    }

    public void setCallback(ReallyRefreshCallback callback) {
        this.callback = callback;
    }

    /**
     * Trace: with reset true and ACTION_EDIT stored, the action resets to show-dialog, is saved
     * and the panel fades in. With reset false and ACTION_REFRESH stored, onReallyRefresh is
     * called and the panel's visibility is left unchanged.
     */
    public void show(boolean reset) {
        if (reset && action != ACTION_SHOW_DIALOG) {
            SharedPreferences preferences = getContext().getSharedPreferences("app", Context.MODE_PRIVATE);
            action = ACTION_SHOW_DIALOG;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(PREF_ACTION, action);
            editor.apply();
        }
        if (action == ACTION_REFRESH) {
            if (callback != null) {
                callback.onReallyRefresh();
            }
        } else if (action == ACTION_EDIT) {
            if (callback != null) {
                callback.onEdit();
            }
        } else {
            Fade fade = new Fade();
            fade.setDuration(200);
            // The transition must begin before the visibility changes so the change is animated as
            // a 200 ms fade.
            TransitionManager.beginDelayedTransition(this, fade);
            setVisibility(VISIBLE);
        }
    }

    public void hide() {
        Fade fade = new Fade();
        fade.setDuration(200);
        TransitionManager.beginDelayedTransition(this, fade);
        // INVISIBLE keeps the panel's layout space while hidden.
        setVisibility(INVISIBLE);
    }

    public interface ReallyRefreshCallback {
        void onReallyRefresh();
        void onEdit();
        void onCancel();
    }
}
