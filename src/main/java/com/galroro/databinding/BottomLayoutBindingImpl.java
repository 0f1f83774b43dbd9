/*
 * Concrete binding of bottom_layout: clears the root's view tag, stores itself on the root, then
 * requests a first binding pass.
 */
package com.galroro.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class BottomLayoutBindingImpl extends BottomLayoutBinding {

    public BottomLayoutBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
