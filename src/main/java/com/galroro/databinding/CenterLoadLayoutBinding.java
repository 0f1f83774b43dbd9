package com.galroro.databinding;

import android.view.View;

/** Binding of the layout center_load_layout; the code reads none of its views. */
public abstract class CenterLoadLayoutBinding extends StaticBinding {
    protected CenterLoadLayoutBinding(Object bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
