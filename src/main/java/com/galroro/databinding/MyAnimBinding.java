package com.galroro.databinding;

import android.view.View;

/** Binding of the merge layout my_anim; the code reads none of its views. */
public abstract class MyAnimBinding extends StaticBinding {
    protected MyAnimBinding(Object bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
