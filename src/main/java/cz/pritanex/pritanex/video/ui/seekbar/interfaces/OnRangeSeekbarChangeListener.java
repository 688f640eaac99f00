/*
 * Single-method callback interface that receives a minimum and a maximum as Number.
 */
package cz.pritanex.pritanex.video.ui.seekbar.interfaces;

public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number minValue, Number maxValue);
}
