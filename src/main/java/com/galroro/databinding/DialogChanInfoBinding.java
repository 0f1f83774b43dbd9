package com.galroro.databinding;

import android.view.View;

/** Binding of the layout dialog_chan_info; the code reads none of its views. */
public abstract class DialogChanInfoBinding extends StaticBinding {
    protected DialogChanInfoBinding(Object bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
