/*
 * Single-method callback interface whose finalValue receives a minimum and a maximum as Number.
 */
package cz.pritanex.pritanex.video.ui.seekbar.interfaces;

public interface OnRangeSeekbarFinalValueListener {
    void finalValue(Number minValue, Number maxValue);
}
