package com.galroro.databinding;

import android.view.View;

/** Binding of the layout time_layout; the code reads none of its views. */
public abstract class TimeLayoutBinding extends StaticBinding {
    protected TimeLayoutBinding(Object bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
