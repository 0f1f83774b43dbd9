package com.galroro.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/** my_anim is a merge layout: its root views come as an array, the first one tagged. */
public class MyAnimBindingImpl extends MyAnimBinding {

    public MyAnimBindingImpl(DataBindingComponent bindingComponent, View[] root) {
        super(bindingComponent, root[0]);
        root[0].setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
