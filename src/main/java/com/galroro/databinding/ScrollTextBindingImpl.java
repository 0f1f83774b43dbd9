/*
 * Resolves a ScrollTextView and the layout's LinearLayout root into a two-slot array, storing the
 * root privately because ScrollTextBinding has no root field. invalidateAll sets the dirty flag to
 * 1 and requests a rebind. executeBindings clears the flag, so hasPendingBindings turns false
 * after each pass until the next invalidation.
 */
package com.galroro.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;

import com.galroro.R;
import com.views.ScrollTextView;

public class ScrollTextBindingImpl extends ScrollTextBinding  {

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.scroll_text, 1);
    }
    // dirty flags, all set until the first binding pass
    private long mDirtyFlags = -1L;
    // views
    private final LinearLayout root;

    public ScrollTextBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
    }
    private ScrollTextBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ScrollTextView) bindings[1]
            );
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // The lock guards only the flag; requestRebind runs after the lock is released.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Resetting the flag to 0 here is what lets hasPendingBindings return false.
            mDirtyFlags = 0L;
        }
    }

}
