// Stand-in for Crystal Range Seekbar's OnRangeSeekbarChangeListener (library not served here): hears both thumb values.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarChangeListener {

    void valueChanged(Number minValue, Number maxValue);
}
