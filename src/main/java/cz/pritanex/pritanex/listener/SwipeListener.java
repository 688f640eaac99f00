/*
 * Tap callbacks: doubleTap returns a boolean, while onSingleTap returns nothing.
 */
package cz.pritanex.pritanex.listener;

public interface SwipeListener {
    boolean doubleTap();
    void onSingleTap();
}
