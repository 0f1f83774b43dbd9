/*
 * Concrete binding of login_layout: clears the root's tag, records itself on the root, then asks
 * for a first binding pass.
 */
package com.galroro.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class LoginLayoutBindingImpl extends LoginLayoutBinding {

    public LoginLayoutBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
