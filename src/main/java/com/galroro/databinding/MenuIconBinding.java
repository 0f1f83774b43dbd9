/*
 * Holds a single final ImageView reference for one inflated layout; the subclass sets it once and
 * passes the other arguments up to StaticBinding.
 */
package com.galroro.databinding;

import android.view.View;
import android.widget.ImageView;


public abstract class MenuIconBinding extends StaticBinding {
    public final ImageView menuIcon;

    protected MenuIconBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageView menuIcon) {
        super(_bindingComponent, _root, _localFieldCount);
        this.menuIcon = menuIcon;
    }
}
