/*
 * Single-method callback interface whose valueChanged receives one value as a Number.
 */
package cz.pritanex.pritanex.video.ui.seekbar.interfaces;

public interface OnSeekbarChangeListener {
    void valueChanged(Number value);
}
