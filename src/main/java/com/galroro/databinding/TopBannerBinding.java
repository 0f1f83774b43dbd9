package com.galroro.databinding;

import android.view.View;

/** Binding of the layout top_banner; the code reads none of its views. */
public abstract class TopBannerBinding extends StaticBinding {
    protected TopBannerBinding(Object bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
