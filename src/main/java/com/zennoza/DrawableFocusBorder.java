/*
 * Reports a fixed corner radius of zero and draws only through AbsFocusBorder's onDraw.
 */
package com.zennoza;

import android.graphics.Canvas;
import android.view.View;

/**
 * 使用Drawable的焦点边框的实现
 */

public class DrawableFocusBorder extends AbsFocusBorder {
    private View borderView;

    @Override
    public View getBorderView() {
        return borderView;
    }

    @Override
    public float getRoundRadius() {
        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
