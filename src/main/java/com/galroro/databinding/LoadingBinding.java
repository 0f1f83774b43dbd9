/*
 * Holds final, typed references to two text views, a relative layout and a progress bar from one
 * inflated layout. A subclass finds the views and passes them in, and the constructor hands its
 * first three arguments on to StaticBinding.
 */
package com.galroro.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;


public abstract class LoadingBinding extends StaticBinding {
    public final TextView loadText;
    public final RelativeLayout root;
    public final TextView testText;
    public final ProgressBar startProgressBar;

    /**
     * The subclass casts the views before passing them in. Each one is stored once, and the final
     * fields never change afterwards.
     */
    protected LoadingBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextView loadText, RelativeLayout root, TextView testText, ProgressBar startProgressBar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.loadText = loadText;
        this.root = root;
        this.testText = testText;
        this.startProgressBar = startProgressBar;
    }
}
