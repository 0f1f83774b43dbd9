/*
 * Resolves the views of the layout into TimeShiftBinding and tracks one dirty flag. mapBindings
 * fills a seven-slot array, with the FrameLayout root at slot 0 and six id-mapped views at slots 1
 * to 6. The constructor stores the root privately, records it with setRootTag, then calls
 * markAllDirty, which sets the flag and requests a rebind through ViewDataBinding. executeBindings
 * clears the flag, and hasPendingBindings reports whether it is set.
 */
package com.galroro.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.galroro.R;
import com.views.TimeShiftView;
import com.wang.avi.AVLoadingIndicatorView;

public class TimeShiftBindingImpl extends TimeShiftBinding  {

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // The view with id bookloading fills slot 1, which becomes loadingIndicator.
        sViewsWithIds.put(R.id.bookloading, 1);
        sViewsWithIds.put(R.id.no_data, 2);
        sViewsWithIds.put(R.id.time_rv, 3);
        sViewsWithIds.put(R.id.time_shift_v, 4);
        sViewsWithIds.put(R.id.chal_name, 5);
        sViewsWithIds.put(R.id.play_tips, 6);
    }
    // dirty flags, all set until the first binding pass
    private long mDirtyFlags = -1L;
    // views
    private final FrameLayout root;

    public TimeShiftBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }
    private TimeShiftBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (AVLoadingIndicatorView) bindings[1]
            , (TextView) bindings[5]
            , (TextView) bindings[2]
            , (TextView) bindings[6]
            , (RecyclerView) bindings[3]
            , (TimeShiftView) bindings[4]
            );
        this.root = (FrameLayout) bindings[0];
        this.root.setTag(null);
        setRootTag(root);
        markAllDirty();
    }

    /**
     * Being public, this also lets callers set the flag back to pending and request another pass
     * after construction.
     */
    public void markAllDirty() {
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
            mDirtyFlags = 0L;
        }
    }

}
