package com.galroro.databinding;

import android.view.View;

/** Binding of the layout login_layout; the code reads none of its views. */
public abstract class LoginLayoutBinding extends StaticBinding {
    protected LoginLayoutBinding(Object bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
