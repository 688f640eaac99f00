/*
 * Single-method callback interface whose finalValue receives one value as a Number.
 */
package cz.pritanex.pritanex.video.ui.seekbar.interfaces;

public interface OnSeekbarFinalValueListener {
    void finalValue(Number value);
}
