package com.galroro.databinding;

import android.view.View;

/** Binding of the layout bottom_layout; the code reads none of its views. */
public abstract class BottomLayoutBinding extends StaticBinding {
    protected BottomLayoutBinding(Object bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
