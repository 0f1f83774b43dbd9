/*
 * Stores a corner radius and hands it with the border view to AbsFocusBorder, asking for a redraw
 * on the next animation frame only when the radius actually changes.
 */
package com.zennoza;

import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * 使用颜色的焦点边框的实现
 */

public class ColorFocusBorder extends AbsFocusBorder {
    private float roundRadius;
    private View borderView;

    protected void setRoundRadius(float roundRadius) {
        if(this.roundRadius != roundRadius){
            this.roundRadius = roundRadius;
            ViewCompat.postInvalidateOnAnimation(borderView);
        }
    }

    @Override
    public View getBorderView() {
        return borderView;
    }

    @Override
    public float getRoundRadius() {
        return roundRadius;
    }
}
