/*
 * Holds one final ScrollTextView reference for an inflated layout; the subclass finds it, and this
 * constructor stores it after forwarding the first three arguments to StaticBinding.
 */
package com.galroro.databinding;

import android.view.View;


import com.views.ScrollTextView;

public abstract class ScrollTextBinding extends StaticBinding {
    public final ScrollTextView scrollText;

    protected ScrollTextBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ScrollTextView scrollText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.scrollText = scrollText;
    }
}
