package com.galroro.databinding;

import android.view.View;

/** Binding of the layout list_layout; the code reads none of its views. */
public abstract class ListLayoutBinding extends StaticBinding {
    protected ListLayoutBinding(Object bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
