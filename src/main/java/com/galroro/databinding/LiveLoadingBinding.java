package com.galroro.databinding;

import android.view.View;

/** Binding of the layout live_loading; the code reads none of its views. */
public abstract class LiveLoadingBinding extends StaticBinding {
    protected LiveLoadingBinding(Object bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
