/*
 * Holds one final ProgressBar reference for an inflated layout; the subclass resolves the view,
 * and this constructor stores it after passing the first three arguments to StaticBinding.
 */
package com.galroro.databinding;

import android.view.View;
import android.widget.ProgressBar;


public abstract class ProgressBarBinding extends StaticBinding {
    public final ProgressBar startProgressBar;

    protected ProgressBarBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ProgressBar startProgressBar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.startProgressBar = startProgressBar;
    }
}
