/*
 * Finds the views of the layout and tracks whether a binding pass is pending. The constructor has
 * mapBindings fill a four-slot array with the root and three id-mapped views, then casts each slot
 * into a base class field. It then calls invalidateAll, which sets the dirty flag and requests a
 * rebind. executeBindings only clears that flag, and hasPendingBindings reports whether it is
 * still set.
 */
package com.galroro.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.galroro.R;

public class LoadingBindingImpl extends LoadingBinding  {

    /**
     * Maps each view id to its slot in the bindings array. Slot 0 is read as the root, so the ids
     * start at 1.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.load_text, 1);
        sViewsWithIds.put(R.id.ceshi, 2);
        sViewsWithIds.put(R.id.start_progress_bar, 3);
    }
    // dirty flags, all set until the first binding pass
    private long mDirtyFlags = -1L;

    public LoadingBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The count of 4 is the root plus the three ids listed in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }
    private LoadingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // These casts need the layout's root to be a RelativeLayout and each id-mapped view to
        // match its type, or they throw ClassCastException. The view with id ceshi lands in
        // testText.
        super(bindingComponent, root, 0
            , (TextView) bindings[1]
            , (RelativeLayout) bindings[0]
            , (TextView) bindings[2]
            , (ProgressBar) bindings[3]
            );
        this.root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
            // With nothing to apply, a pass only clears the flags. hasPendingBindings then stays
            // false until invalidateAll runs again.
            mDirtyFlags = 0L;
        }
    }

}
