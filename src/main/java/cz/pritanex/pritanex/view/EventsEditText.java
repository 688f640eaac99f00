/*
 * An AppCompatEditText that reports the start and end of editing to one listener, passing the
 * current text each time. Gaining focus calls onStart. Pressing Enter, or releasing Back before
 * the input method handles it, calls onFinish with the matching event constant. Default key and
 * focus handling always continues after the callback.
 */
package cz.pritanex.pritanex.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class EventsEditText extends AppCompatEditText {

    public static final int EVENT_ENTER = 1;
    public static final int EVENT_BACK = 2;

    /**
     * A single listener that the setter replaces. While it is null, no callbacks are made.
     */
    private EditFinishListener mOnImeBack;

    public EventsEditText(Context context) {
        super(context);
    }

    public EventsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventsEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The listener hears about Enter before the parent handles the key, so the text passed is
        // the content before any default Enter behaviour.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER){
            if (mOnImeBack != null) mOnImeBack.onFinish(this, getText().toString(), EVENT_ENTER);
        }
        // Returning the parent's result keeps Enter's usual effect, such as an editor action or a
        // new line.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyPreIme (int keyCode, KeyEvent event) {
        // onKeyPreIme sees Back before the input method closes the keyboard. Only ACTION_UP is
        // reported, so one press gives one EVENT_BACK.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            if (event.getAction() == KeyEvent.ACTION_UP){
                if (mOnImeBack != null) mOnImeBack.onFinish(this, getText().toString(), EVENT_BACK);
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnEditFinishListener (EditFinishListener listener){
        mOnImeBack = listener;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Only gaining focus is reported. Losing focus gives no callback here.
        if (focused){
            if (mOnImeBack != null) mOnImeBack.onStart(this, getText().toString());
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    public interface EditFinishListener{
        void onFinish(EventsEditText view, String text, int event);
        void onStart(EventsEditText view, String text);
    }

}
