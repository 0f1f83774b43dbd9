package com.galroro.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Base of the bindings whose layouts have no variables: nothing to set, no field to observe, and
 * a binding pass only clears the dirty flag.
 */
public abstract class StaticBinding extends ViewDataBinding {
    // dirty flags, all set until the first binding pass
    private long mDirtyFlags = -1L;

    protected StaticBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0L;
        }
    }
}
