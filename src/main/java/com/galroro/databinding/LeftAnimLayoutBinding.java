package com.galroro.databinding;

import android.view.View;

/** Binding of the layout left_anim_layout; the code reads none of its views. */
public abstract class LeftAnimLayoutBinding extends StaticBinding {
    protected LeftAnimLayoutBinding(Object bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
