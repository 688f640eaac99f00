/*
 * Single-method contract for back presses that returns a boolean to its caller.
 */
package cz.pritanex.pritanex.listener;

public interface BackPressListener {
    boolean backPressed();
}
